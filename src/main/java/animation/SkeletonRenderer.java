/*
 * Plays animations on one skeleton through a libGDX AnimationController and draws the posed
 * skeleton. The play methods choose the current animation, update moves it forward by dt, and draw
 * renders the skeleton with the world's renderer and environment. update must run each frame for
 * the pose to change between draws.
 */
package animation;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationListener;

import game.GameWorld;
import skeleton.Skeleton;

/**
 * Plays a skeleton's animations and draws it.
 */
public class SkeletonRenderer {
	public final Skeleton skeleton;
	public final AnimationController controller;

	public SkeletonRenderer(Skeleton skeleton) {
		this.skeleton = skeleton;
		controller = new AnimationController(skeleton);
	}

	/** loops -1 plays until another animation replaces it. */
	public void play(String name, int loops, AnimationListener listener) {
		controller.setAnimation(name, loops, listener);
	}

	public void playOnce(String name, AnimationListener listener) {
		// A loop count of 1 plays the animation once, and the listener's onEnd then fires.
		controller.setAnimation(name, 1, listener);
	}

	public void playAtSpeed(String name, int loops, float speed, AnimationListener listener) {
		// speed scales the playback rate, so 2 plays the animation twice as fast.
		controller.setAnimation(name, loops, speed, listener);
	}

	public void update(float dt) {
		controller.update(dt);
	}

	public void draw(GameWorld world) {
		world.renderer.render(skeleton, world.environment);
	}
}
