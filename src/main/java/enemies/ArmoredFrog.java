/*
 * Builds a faster, harder-hitting frog with the frog2 skin that walks after the player through
 * ArmoredWalkAction, which plays a random footstep sound on each tick. It starts in a two-second
 * emerge action that then hands over to the walk.
 */
package enemies;

import animation.SkeletonRenderer;

import assets.Assets;

import skeleton.Skeleton;

public class ArmoredFrog extends Enemy {
    Actor.TimedAction walkAction;
    public ArmoredFrog(game.GameWorld world) {
        super(world);
        skeleton = new Skeleton( Assets.instance.frogModel, "Armature", "frog2" );
        skeleton.root.follow( collider.position );
        animator = new SkeletonRenderer(skeleton);

        walkAction = new ArmoredWalkAction( this, "walk", 5f, world);
        // With a speed of 5 the floor is 5 / 2.5 = 2.
        walkAction.minSpeed = walkAction.speed / 2.5f;
        walkAction.damage = 20f;
        walkAction.hitAnimation = "hit";
        walkAction.minInterval *= 1.75f;
        walkAction.maxInterval *= 1.75f;

        deathAnimation = "dive";
        walkAction.setTarget( world.player );
        emergeAction = new Actor.EmergeAction( "emerge", walkAction );
        emergeAction.duration = 2f;
    }
}
