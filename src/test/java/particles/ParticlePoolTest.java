/*
 * Fills a ParticlePool one past its 256 slots and reads its private ring state by reflection.
 */
package particles;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;

import game.TestWorld;

class ParticlePoolTest {
	// A full pool (256) reuses the oldest slot for the next particle and keeps its count.
	@Test
	void fullPoolDropsOldest() throws Exception {
		TestWorld.get();
		ParticlePool pool = new ParticlePool();
		// i runs from 0 to 256, making 257 spawns, with each particle's x equal to its index.
		for (int i = 0; i <= 256; i++) pool.spawn(new Vector3(i, 0, 0), Vector3.Zero);
		Billboard[] slots = (Billboard[]) TestWorld.field(pool, "particles");
		int head = (Integer) TestWorld.field(pool, "head");
		assertEquals(256, TestWorld.field(pool, "count"));
		assertEquals(256f, slots[0].start.x); // particle 0's slot holds particle 256
		// Masking head with 255 wraps it into the 256 slots.
		assertEquals(1f, slots[head & 255].start.x); // particle 1 is now the oldest
	}
}
