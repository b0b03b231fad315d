/*
 * Base weapon that holds an owner, a factor the Player scales its walk speed by, and a model drawn
 * in the world or at the camera.
 */
package app.combat;

import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

import game.GameWorld;

public abstract class Weapon {
	public ModelInstance model;
	public float speedFactor = 1;
	public Player owner;

	public Weapon(Player owner) {
		this.owner = owner;
	}

	public abstract void update(float dt);

	public void render(GameWorld world) {
		world.renderer.render(model, world.environment);
	}

	public void renderFirstPerson(Camera camera) {
		if (model != null) {
			// Inverting the view matrix places the model in camera space; it is then scaled to a
			// third and offset right, below and ahead of the eye.
			model.transform.set(camera.view).inv().scale(0.33f, 0.33f,
					0.33f).translate(0.5f, -0.75f, -0.5f);
		}
	}

	public abstract void onEquip();

	public abstract void describe(StringBuilder sb);

}
