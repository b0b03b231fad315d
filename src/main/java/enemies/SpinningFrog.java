/*
 * Makes a fast chasing frog that switches to SpinAttack once within 6 units of the player. The
 * attack stops it, turns it toward the player, plays the spin animation and fires up to ten
 * jittered projectiles, then returns to chasing when the animation ends. The chase and the attack
 * refer to each other, so the cycle repeats while the frog lives.
 */
package enemies;

import animation.SkeletonRenderer;

import assets.Assets;

import projectile.Controller;

import skeleton.Skeleton;

public class SpinningFrog extends Enemy {
    Actor.ChaseAction walkAction;
    SpinAttack spinAction;

    public SpinningFrog(game.GameWorld world) {
        super(world);
        skeleton = new Skeleton( Assets.instance.frogModel, "Armature", "frog2" );
        skeleton.root.follow( collider.position );
        animator = new SkeletonRenderer(skeleton);

        walkAction = new Actor.ChaseAction( "walk", 10f);
        // A speed of 10 gives a minimum of 4.
        walkAction.minSpeed = walkAction.speed / 2.5f;
        walkAction.target = world.player;
        walkAction.canAttack = true;
        walkAction.attackRange = 6f;

        // Create spin behavior
        spinAction = new SpinAttack();
        spinAction.target = world.player;
        walkAction.attack = spinAction;
        spinAction.next = walkAction;

        deathAnimation = "dive";
        emergeAction = new Actor.EmergeAction( "emerge", walkAction );
        emergeAction.duration = 2f;
    }

    class SpinAttack extends Behavior {
        Behavior next;
        Body target;
        float elapsed;
        int shotsLeft;

        @Override
        public void enter() {
            faceTowards( target.collider.position, 0f);
            // Zeroing movement stops step from moving the frog while it spins.
            movement.setZero();
            animator.playAtSpeed("spin", -1, 1f, animationListener);
            elapsed = 0.5f; // Small delay before first shot
            shotsLeft = 10;
        }

        @Override
        boolean update(float dt) {
            if(super.update(dt)) return true;
            elapsed -= dt;

            // Fire every 0.1 seconds, 10 times in total
            if (shotsLeft > 0 && elapsed <= 0) {
                fireSpit();
                shotsLeft--;
                // Resetting rather than adding drops leftover time, so shots come at least 0.1 s
                // apart. The tenth shot needs at least 0.5 + 0.9 = 1.4 s.
                elapsed = 0.1f;
            }

            // An animation that ends early ends the attack even if shots remain.
            if(animationFinished) { 
                setBehavior(next);
                return true;
            }
            return false;
        }

        private void fireSpit() {
            // Take a projectile from the pool
            Controller c = world.projectilePool.obtain();
            c.owner = SpinningFrog.this;
            // The projectile starts 0.25 ahead along forward and 0.5 up. It aims 1.2 above the
            // player's position, and the jitter is added after normalizing, so the speed is only
            // roughly 15 and differs per shot.
            c.position.set(collider.position).mulAdd(SpinningFrog.this.forward, 0.25f).add(0f, 0.5f, 0f);

            // Vary the direction slightly for each shot
            c.velocity.set(world.player.collider.position).add(0f, 1.2f, 0f).sub(c.position).nor().add( com.badlogic.gdx.math.MathUtils.random(-0.1f, 0.1f), com.badlogic.gdx.math.MathUtils.random(-0.1f, 0.1f), com.badlogic.gdx.math.MathUtils.random(-0.1f, 0.1f)).scl(15f);
            c.launch();
            world.entities.addObject(c);
        }
    }
}
