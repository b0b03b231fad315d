/*
 * Records the nearest hit of a ray cast: a distance plus at most one of entity or body. Every
 * setter clears both references through setDistance, so a record never names both.
 */
package targeting;

import enemies.Body;
import game.Entity;

/**
 * What a ray hit first: an entity or a body, or only the terrain when both are null.
 */
public class Target {
	public Entity entity = null;
	public Body body = null;
	/** Positive infinity while nothing was hit. */
	public float distance = Float.POSITIVE_INFINITY;

	public void clear() {
		setDistance(Float.POSITIVE_INFINITY);
	}

	public void setDistance(float d) {
		// Clears both references, so each set call leaves exactly one of them, or none.
		distance = d;
		entity = null;
		body = null;
	}

	public void set(float d, Entity e) {
		setDistance(d);
		entity = e;
	}

	public void set(float d, Body b) {
		setDistance(d);
		body = b;
	}

	/** Copies another record, since World.closestHit is shared and overwritten by the next cast. */
	public void set(Target other) {
		distance = other.distance;
		entity = other.entity;
		body = other.body;
	}
}
