/*
 * Checks Body's pairwise push-apart and its ground snapping on the shared TestWorld terrain. The
 * terrain's one raised vertex gives a floor of 1.5 under the snapping test's point.
 */
package enemies;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;

import game.GameWorld;
import game.TestWorld;

class BodyTest {
	final GameWorld g = TestWorld.get();

	// Overlapping bodies are pushed apart along the line between them; bodies apart are not.
	@Test
	void bounceOffPushesOverlappingBodiesApart() {
		// The offset from a to b is (0.96, 1.28), of length 1.6 with unit (0.6, 0.8), so the
		// pushes point along minus and plus that unit; c is 4 from a, past the sum of the radii,
		// 2.
		Body a = body(2, -2), b = body(2.96f, -0.72f), c = body(6, -2); // a and b 1.6 apart, radii 1 + 1
		assertTrue(a.bounceOff(b));
		assertTrue(a.collider.velocity.cpy().nor().epsilonEquals(-0.6f, 0, -0.8f, 1e-4f));
		assertTrue(b.collider.velocity.cpy().nor().epsilonEquals(0.6f, 0, 0.8f, 1e-4f));
		Vector3 before = a.collider.velocity.cpy();
		assertFalse(a.bounceOff(c));
		assertEquals(before, a.collider.velocity);
		assertTrue(c.collider.velocity.isZero());
	}

	// snapToGround lands a body below the ground (or grounded and moving down) on floor + radius,
	// stopped and grounded; a body above the ground keeps falling.
	@Test
	void snapToGroundLandsFallingBody() {
		Body b = new Body(g, 0.5f, 0.5f);
		b.collider.position.set(-5.5f, 5, -4.25f); // the floor is 1.5 here
		b.collider.velocity.y = -3;
		// With radius 0.5, the rest height is 1.5 + 0.5 = 2; at 5 the body is above it, so it
		// keeps its height and stays airborne.
		b.snapToGround();
		assertEquals(5f, b.collider.position.y);
		assertFalse(b.collider.grounded);

		// 1.8 is below the rest height of 2, so the body is lifted to 2, stopped and grounded.
		b.collider.position.y = 1.8f;
		b.snapToGround();
		assertEquals(2f, b.collider.position.y, 1e-5f);
		assertEquals(0f, b.collider.velocity.y);
		assertTrue(b.collider.grounded);

		// 0.1 above rest, but grounded and moving down, so it is still snapped.
		b.collider.position.y = 2.1f;
		b.collider.velocity.y = -1;
		b.snapToGround();
		assertEquals(2f, b.collider.position.y, 1e-5f);
		assertEquals(0f, b.collider.velocity.y);
		assertTrue(b.collider.grounded);
	}

	/**
	 * A body of radius 1 at y 1.
	 */
	Body body(float x, float z) {
		Body b = new Body(g, 1, 0.5f);
		b.collider.position.set(x, 1, z);
		return b;
	}
}
