/*
 * Builds the basic frog: the frog skin, a walk action at speed 2.5 that deals 10 damage to the
 * player with footstep sounds from FrogWalkAction, entered through a two-second emerge action.
 */
package enemies;

import animation.SkeletonRenderer;

import assets.Assets;

import skeleton.Skeleton;

public class Frog extends Enemy {
    Actor.TimedAction walkAction;
    public Frog(game.GameWorld world) {
        super(world);
        skeleton = new Skeleton( Assets.instance.frogModel, "Armature", "frog" );
        skeleton.root.follow( collider.position );
        animator = new SkeletonRenderer(skeleton);

        walkAction = new FrogWalkAction( this, "walk", 2.5f, world);
        walkAction.hitAnimation = "hit";
        // Both intervals are scaled by 1.75, so their ratio is kept.
        walkAction.minInterval *= 1.75f;
        walkAction.maxInterval *= 1.75f;
        walkAction.damage = 10f;
        deathAnimation = "dive";
        walkAction.setTarget( world.player );
        emergeAction = new Actor.EmergeAction( "emerge", walkAction );
        emergeAction.duration = 2f;
    }
}
