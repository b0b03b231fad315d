package game;

import static org.junit.jupiter.api.Assertions.*;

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
		Ray ray = new Ray(new Vector3(-7, 0.8f, 5.5f), new Vector3(1, -0.1f, 0).nor());
		float ground = g.physics.rayHeight(ray);
		Target t = g.castRay(ray, TestWorld.p);
		assertTrue(ground < Float.POSITIVE_INFINITY);
		assertEquals(ground, t.distance);
		assertNull(t.entity);
		assertNull(t.body);

		g.entities.addTerrain(body(-1)); // behind the prop
		Prop prop = Assets.factory.createProp();
		prop.transform.local.setPosition(new Vector3(-3, 0, 5.5f));
		g.entities.addObject(prop);
		Target saved = new Target();
		saved.set(g.castRay(ray, TestWorld.p));
		assertSame(prop, saved.entity);
		assertTrue(saved.distance < ground);

		Body near = body(-5);
		g.entities.addTerrain(near);
		t = g.castRay(ray, TestWorld.p);
		assertSame(near, t.body);
		assertTrue(t.distance < saved.distance);
		assertSame(prop, saved.entity);
		assertNull(saved.body);
	}

	Body body(float x) {
		Body b = new Body(g, 0.5f, 0.5f);
		b.collider.position.set(x, 0, 5.5f);
		return b;
	}
}
