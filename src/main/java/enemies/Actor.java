/*
 * Base for enemy bodies that animate a skeleton and act through one Behavior at a time. Each step
 * runs the current behavior, then advances the animation, then steps the body. Behaviors set
 * movement and forward, and they hand over to each other through setBehavior. The shared listener
 * marks the end or loop of any animation. That mark is how a dead actor waits for its death
 * animation before it leaves the world and respawns.
 */
package enemies;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationDesc;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import animation.SkeletonRenderer;

import skeleton.Skeleton;

/**
 * A body with an animated skeleton, driven by one behavior at a time.
 */
public abstract class Actor extends Body implements game.Labeler {
    public Skeleton skeleton;
    public SkeletonRenderer animator;
    public String deathAnimation;
    /** Set when the current animation ends or loops; cleared by setBehavior. */
    public boolean animationFinished = false;
    /**
     * One listener serves every animation this actor plays, so the end or loop of any of them sets
     * the flag.
     */
    public final AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onEnd(AnimationDesc animation) {
            animationFinished = true;
        }

        @Override
        public void onLoop(AnimationDesc animation) {
            // A looping animation also counts as finished each time it loops.
            animationFinished = true;
        }
    };
    /**
     * Null before the first setBehavior and after reinitialize; step then only animates and moves
     * the body.
     */
    Behavior behavior = null;

    public Actor(game.GameWorld world, float radius, float height) {
        super(world, radius, height);
    }

    /** Restores what a hit took. */
    public abstract void reset();

    /** Brings the actor back into the world. */
    public abstract void respawn();

    /** Forgets the behavior and animation state of the last life. */
    public void reinitialize() {
        // Clearing the flag here also discards an end left over from the last behavior's
        // animation.
        behavior = null;
        animationFinished = false;
    }

    public void setBehavior(Behavior next) {
        // The flag is cleared before enter, so only an animation ending after this point is what
        // the new behavior sees.
        behavior = next;
        animationFinished = false;
        next.enter();
    }

    /** Turns forward toward the point on the ground, then by angle degrees. */
    public void faceTowards(Vector3 point, float angle) {
        // Only the horizontal direction is kept, so forward stays level; a point straight above or
        // below leaves forward as zero, since nor leaves a zero vector unchanged.
        forward.set(point).sub(collider.position);
        forward.y = 0f;
        // An angle of 90 turns the facing a quarter turn about the up axis.
        forward.nor().rotate(Vector3.Y, angle);
    }

    public void stopMoving() {
        movement.setZero();
    }

    @Override
    public String format(float value) {
        // For a Frog, a value of 12.6 reads Frog 13 m.
        return getClass().getSimpleName() + " " + Math.round(value) + " m";
    }

    @Override
    public void step(float dt) {
        if (dead && behavior != null) {
            // The death animation has just started: stop behaving and wait for its end.
            reinitialize();
            stopMoving();
        }
        if (behavior != null) behavior.update(dt);
        animator.update(dt);
        super.step(dt);
        // The actor is removed and respawned only after an animation ends or loops while it is
        // dead.
        if (dead && animationFinished) {
            world.entities.removeBody(this);
            respawn();
        }
    }

    @Override
    public void render(game.GameWorld game) {
        // The skeleton's transform is rebuilt from forward at draw time, so it follows the latest
        // facing.
        skeleton.place(forward);
        animator.draw(game);
    }

    /** Horizontal distance between the two bodies' centres. */
    float distanceTo(Body other) {
        // Height is ignored, so a body on a slope above still counts as near.
        float dx = other.collider.position.x - collider.position.x;
        float dz = other.collider.position.z - collider.position.z;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Base behavior: it does nothing and counts as ended once the actor is dead.
     */
    public class Behavior {
        public void enter() {
        }

        /** Returns true once this behavior has ended. */
        boolean update(float dt) {
            // Subclasses call this first and stop at once when it returns true.
            return dead;
        }
    }

    /** Hops toward its target at random intervals and hits it on contact. */
    public class TimedAction extends Behavior {
        public final String animation;
        public float speed;
        public float minSpeed;
        /**
         * Each gap between hops is drawn uniformly from this range, in seconds.
         */
        public float minInterval = 0.5f;
        public float maxInterval = 1f;
        public float damage = 5f;
        public String hitAnimation;
        Body target;
        float timer;
        boolean struck;

        public TimedAction(String animation, float speed) {
            this.animation = animation;
            this.speed = speed;
            // By default each hop uses a speed between half of speed and the full speed.
            minSpeed = speed / 2f;
        }

        public void setTarget(Body target) {
            this.target = target;
        }

        /** Called at the start of each hop. */
        public void onTick() {
        }

        @Override
        public void enter() {
            // A timer of zero makes the first update start a hop at once.
            timer = 0f;
        }

        @Override
        boolean update(float dt) {
            if (super.update(dt)) return true;
            // Each tick draws a new interval, turns to face the target, picks a random speed and
            // plays the hop animation once.
            if ((timer -= dt) <= 0f) {
                timer = MathUtils.random(minInterval, maxInterval);
                struck = false;
                faceTowards(target.collider.position, 0f);
                movement.set(forward).scl(MathUtils.random(minSpeed, speed));
                animator.playOnce(animation, animationListener);
                onTick();
            }
            // One hit per hop; the hop ends where the two bodies touch.
            if (!struck && distanceTo(target) < collider.radius + target.collider.radius + 0.25f) {
                // Reach is the two radii plus 0.25, so two bodies of radius 0.5 hit when their
                // centres are under 1.25 apart; struck keeps it to one hit per hop.
                struck = true;
                stopMoving();
                target.handleHit(damage, Team.NPC, DamageSource.Melee);
                // The hit animation replaces the hop animation, and its end also sets
                // animationFinished.
                animator.playOnce(hitAnimation, animationListener);
            }
            // This behavior never ends on its own; only death ends it.
            return false;
        }
    }

    /** Runs at its target and hands over to attack once in range. */
    public class ChaseAction extends Behavior {
        public final String animation;
        public float speed;
        public float minSpeed;
        public Body target;
        public boolean canAttack = false;
        public float attackRange = 0f;
        public Behavior attack;
        float runSpeed;

        public ChaseAction(String animation, float speed) {
            this.animation = animation;
            this.speed = speed;
            // minSpeed equals speed unless it is changed, so by default the run speed is fixed.
            minSpeed = speed;
        }

        @Override
        public void enter() {
            // The run speed is drawn once on each entry and kept until the next entry; the run
            // animation loops until something replaces it.
            runSpeed = MathUtils.random(minSpeed, speed);
            animator.play(animation, -1, animationListener);
        }

        @Override
        boolean update(float dt) {
            if (super.update(dt)) return true;
            // The actor turns to face the target every frame, including the frame it starts to
            // attack.
            faceTowards(target.collider.position, 0f);
            // With attackRange 0, the hand-over happens only when the centres coincide
            // horizontally.
            if (canAttack && distanceTo(target) <= attackRange) {
                // setBehavior enters the attack immediately, and true tells the caller that this
                // behavior has ended.
                setBehavior(attack);
                return true;
            }
            // Movement is set only while chasing; on hand-over it keeps its last value until the
            // attack changes it.
            movement.set(forward).scl(runSpeed);
            return false;
        }
    }

    /** Plays animation for duration seconds, then hands over to next. */
    public class EmergeAction extends Behavior {
        public final String animation;
        public final Behavior next;
        /**
         * In seconds; the hand-over follows this time, not the end of the animation.
         */
        public float duration = 1f;
        float elapsed;

        public EmergeAction(String animation, Behavior next) {
            this.animation = animation;
            this.next = next;
        }

        @Override
        public void enter() {
            elapsed = 0f;
            animator.playOnce(animation, animationListener);
        }

        @Override
        boolean update(float dt) {
            if (super.update(dt)) return true;
            // With duration 1 and frames of 0.4 seconds, the hand-over comes on the third update,
            // when elapsed reaches 1.2.
            if ((elapsed += dt) >= duration) {
                setBehavior(next);
                return true;
            }
            return false;
        }
    }
}
