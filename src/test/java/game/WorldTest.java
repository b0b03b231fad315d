/*
 * Checks World's ray casting, octree reach and clearing. It uses the shared GameWorld and fresh
 * 64-unit Worlds, placing props and bodies on the z = 5.5 line and around x -40, z 40.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import assets.Assets;
import enemies.Body;
import objects.Prop;
import targeting.Target;

class WorldTest {
	final GameWorld g = TestWorld.get();

	// castRay returns the nearest of terrain, prop and body, and a Target copy outlives the next cast.
	@Test
	void castRayReturnsNearestHit() {
		// From x -7 at height 0.8 and sinking 0.1 per unit, the ray meets the flat ground about 8
		// units on; no prop or body is in the way yet.
		Ray ray = new Ray(new Vector3(-7, 0.8f, 5.5f), new Vector3(1, -0.1f, 0).nor());
		float ground = g.terrain.rayDistance(ray);
		Target t = g.castRay(ray, TestWorld.p);
		assertTrue(ground < Float.POSITIVE_INFINITY);
		assertEquals(ground, t.distance);
		assertNull(t.entity);
		assertNull(t.body);

		// The body at x -1 lies beyond the prop at x -3 along the ray, so the prop is the nearer
		// hit.
		g.entities.addBody(body(-1)); // behind the prop
		Prop prop = put(g.entities, Assets.factory.createProp(), -3, 5.5f);
		Target saved = new Target();
		saved.set(g.castRay(ray, TestWorld.p));
		assertSame(prop, saved.entity);
		assertTrue(saved.distance < ground);

		// A body at x -5 lies before the prop, so it becomes the nearest hit.
		Body near = body(-5);
		g.entities.addBody(near);
		t = g.castRay(ray, TestWorld.p);
		assertSame(near, t.body);
		assertTrue(t.distance < saved.distance);
		assertSame(prop, saved.entity);
		assertNull(saved.body);
	}

	// Octree nodes are reached by distance: renderObjects draws the props of the nodes within
	// viewDistance (25) of the camera, and a body's move reaches a prop in a node within its radius.
	@Test
	void nodesWithinReachAreVisited() {
		World w = new World(g, new Vector3(), 64f);
		// spy wraps the props so their render calls can be verified.
		Prop near = put(w, spy(Assets.factory.createProp()), -40, 40);
		for (int i = 1; i < 4; i++) put(w, Assets.factory.createProp(), -40 - i, 40);
		Prop far = put(w, spy(Assets.factory.createProp()), 40, -40); // its node is 56 from the camera
		g.camera.position.set(-40, 1, 40);
		w.renderObjects(g);
		verify(near).render(g);
		verify(far, never()).render(g);

		put(w, Assets.factory.createProp(), 0.8f, 5.5f); // the node x >= 0, 0.4 from the body
		Body b = body(-0.4f);
		w.reposition(b);
		assertEquals(-0.5f, b.collider.position.x, 1e-5f);
	}

	// Clearing the props keeps the bodies in child nodes, and clearing the bodies keeps the props.
	@Test
	void clearingPropsOrBodiesKeepsTheOther() {
		World w = new World(g, new Vector3(), 64f);
		for (int i = 0; i < 5; i++) put(w, Assets.factory.createProp(), -40 - 2 * i, 40);
		Body b = body(5);
		w.addBody(b);
		w.clearObjects();
		// closestHit is static and shared between casts, so it is cleared before each raycast.
		World.closestHit.clear();
		assertSame(b, w.raycast(new Ray(new Vector3(5, 0.5f, 0), Vector3.Z)).body);

		Prop prop = put(w, Assets.factory.createProp(), -40, 40);
		w.clearBodies();
		World.closestHit.clear();
		assertSame(prop, w.raycast(new Ray(new Vector3(-40, 0.5f, 0), Vector3.Z)).entity);
	}

	/**
	 * Sets the prop at ground level, y 0, adds it to w and returns it for chaining.
	 */
	Prop put(World w, Prop prop, float x, float z) {
		prop.transform.local.setPosition(new Vector3(x, 0, z));
		w.addObject(prop);
		return prop;
	}

	/**
	 * A body of radius 0.5 on the ray line z = 5.5.
	 */
	Body body(float x) {
		Body b = new Body(g, 0.5f, 0.5f);
		b.collider.position.set(x, 0, 5.5f);
		return b;
	}
}
