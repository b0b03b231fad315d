/*
 * Makes a slower chasing frog (speed 4) that stops within 6 units of the player. It then faces the
 * player, plays the spit animation and fires a single projectile after half a second. It returns
 * to chasing when the animation finishes. The chase and the attack refer to each other, so the
 * loop repeats while the frog lives.
 */
package enemies;

import animation.SkeletonRenderer;

import assets.Assets;

import projectile.Controller;

import skeleton.Skeleton;

public class SpitFrog extends Enemy {
    Actor.ChaseAction walkAction;
    SpitAttack spitAction;

    public SpitFrog(game.GameWorld world) {
        super(world);
        skeleton = new Skeleton( Assets.instance.frogModel, "Armature", "frog" );
        skeleton.root.follow( collider.position );
        animator = new SkeletonRenderer(skeleton);

        walkAction = new Actor.ChaseAction( "walk", 4f);
        // 4 / 2.5 gives a minimum speed of 1.6.
        walkAction.minSpeed = walkAction.speed / 2.5f;
        walkAction.target = world.player;
        walkAction.canAttack = true;
        walkAction.attackRange = 6f;

        // Create spit behavior
        spitAction = new SpitAttack();
        spitAction.target = world.player;
        walkAction.attack = spitAction;
        spitAction.next = walkAction;

        deathAnimation = "dive";
        emergeAction = new Actor.EmergeAction( "emerge", walkAction );
        emergeAction.duration = 2f;
    }

    class SpitAttack extends Behavior {
        Behavior next;
        Body target;
        float elapsed;
        boolean fired;

        @Override
        public void enter() {
            faceTowards( target.collider.position, 0f);
            // step moves the collider by movement times dt, so zeroing movement stops the frog
            // while it spits.
            movement.setZero();
            animator.play("spit",-1,animationListener);
            elapsed = 0f;
            fired = false;
        }

        @Override
        boolean update(float dt) {
            if(super.update(dt)) return true;
            elapsed += dt;

            // Fire spit once 0.5 seconds have passed
            if (!fired && elapsed >= 0.5f) {
                // fired keeps this to one shot per attack even though elapsed keeps rising.
                fireSpit();
                fired = true;
            }

            // If the animation ends before 0.5 s, no spit is fired at all.
            if(animationFinished) { 
                setBehavior(next);
                return true;
            }
            return false;
        }

        private void fireSpit() {
            // Take a projectile from the pool
            Controller c = world.projectilePool.obtain();
            c.owner = SpitFrog.this;
            
            // The projectile starts 0.25 ahead along forward and 0.5 up.
            c.position.set(collider.position).mulAdd(SpitFrog.this.forward, 0.25f).add(0f, 0.5f, 0f);
            // Aims 1.2 above the player's position and normalizes before scaling, so the speed is
            // exactly 10 whatever the distance.
            c.velocity.set(world.player.collider.position).add(0f, 1.2f, 0f).sub(c.position).nor().scl(10f);
            c.launch();
            world.entities.addObject(c);
        }
    }
}
