/*
 * Makes a fast chasing frog (speed 10) that stops within 6 units of the player. It plays the spit
 * animation at double speed and fires one quick projectile after a quarter second, then returns to
 * chasing when the animation ends. The chase and the burst refer to each other, so the loop
 * repeats.
 */
package enemies;

import animation.SkeletonRenderer;

import assets.Assets;

import projectile.Controller;

import skeleton.Skeleton;

public class SpittingFrog extends Enemy {
    Actor.ChaseAction walkAction;
    SpitBurst spitAction;

    public SpittingFrog(game.GameWorld world) {
        super(world);
        skeleton = new Skeleton( Assets.instance.frogModel, "Armature", "frog2" );
        skeleton.root.follow( collider.position );
        animator = new SkeletonRenderer(skeleton);

        walkAction = new Actor.ChaseAction( "walk", 10f);
        // 10 / 2.5 gives a minimum speed of 4.
        walkAction.minSpeed = walkAction.speed / 2.5f;
        walkAction.target = world.player;
        walkAction.canAttack = true;
        walkAction.attackRange = 6f;

        // Create spit burst behavior
        spitAction = new SpitBurst();
        spitAction.target = world.player;
        walkAction.attack = spitAction;
        spitAction.next = walkAction;

        deathAnimation = "dive";
        emergeAction = new Actor.EmergeAction( "emerge", walkAction );
        emergeAction.duration = 2f;
    }

    class SpitBurst extends Behavior {
        Behavior next;
        Body target;
        float elapsed;
        boolean fired;

        @Override
        public void enter() {
            faceTowards( target.collider.position, 0f);
            // step moves the collider by movement times dt, so zeroing movement halts the frog
            // during the burst.
            movement.setZero();
            // At speed 2 the animation runs in half its normal time, which shortens the pause
            // before chasing resumes.
            animator.playAtSpeed("spit",-1, 2f,animationListener);
            elapsed = 0f;
            fired = false;
        }

        @Override
        boolean update(float dt) {
            if(super.update(dt)) return true;
            elapsed += dt;

            // Fire spit once 0.25 seconds have passed
            if (!fired && elapsed >= 0.25f) {
                // fired allows only one shot per burst. If the animation ends before 0.25 s,
                // nothing is fired.
                fireSpit();
                fired = true;
            }

            if(animationFinished) { 
                setBehavior(next);
                return true;
            }
            return false;
        }

        private void fireSpit() {
            // Take a projectile from the pool
            Controller c = world.projectilePool.obtain();
            c.owner = SpittingFrog.this;
            c.position.set(collider.position).mulAdd(SpittingFrog.this.forward, 0.25f).add(0f, 0.5f, 0f);
            // Aims 1.2 above the player's position and normalizes before scaling by 20, so it
            // flies twice as fast as SpitFrog's spit.
            c.velocity.set(world.player.collider.position).add(0f, 1.2f, 0f).sub(c.position).nor().scl(20f);
            c.launch();
            world.entities.addObject(c);
        }
    }
}
