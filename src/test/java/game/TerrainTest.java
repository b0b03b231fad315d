/*
 * Checks Terrain's bilinear height lookup and its cell-by-cell ray walk on the shared 16 by 16
 * grid, whose only non-zero vertex is 4 at x -6, z -4.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import core.HeightSource;

class TerrainTest {
	final Terrain t = TestWorld.get().terrain;

	// heightAt blends the four corner heights bilinearly (only the vertex at x -6, z -4 is raised, to 4),
	// also on a grid with more cells along x than along z.
	@Test
	void heightAtIsBilinear() {
		assertEquals(4f, t.heightAt(-6, -4), 1e-5f);
		assertEquals(1.5f, t.heightAt(-5.5f, -4.25f), 1e-5f); // 4 * 0.5 * 0.75
		assertEquals(0f, t.heightAt(-4.25f, -5.5f), 1e-5f); // x and z not swapped
		Terrain oblong = new Terrain(t.renderable.environment, new HeightSource() {
			@Override
			public float height(float x, float z) {
				return x + 3 * z;
			}
		}, 4, 2, new RandomXS128(1));
		// The field x + 3z is linear, so the bilinear blend is exact: 1.5 + 3 * 0.5 = 3.
		assertEquals(3f, oblong.heightAt(1.5f, 0.5f), 1e-5f);
	}

	// rayDistance returns the distance where the ray enters the first cell whose corner height reaches
	// it, and +infinity for a ray that leaves the grid first.
	@Test
	void rayHeightWalksCellsToGroundOrEdge() {
		// From x -7.5 along z -3.8: the raised vertex x -6, z -4 is the corner of the cells from x -6 on.
		Ray slanted = new Ray(new Vector3(-7.5f, 2, -3.8f), new Vector3(1, -0.01f, 0).nor());
		// The ray starts 1.5 short of x -6, the first cell touching the raised corner, and drops
		// only about 0.015 on the way there.
		assertEquals(1.5f, t.rayDistance(slanted), 0.01f);
		// Sinking, but still 0.3 above the ground at the edge x = 8.
		Ray leaving = new Ray(new Vector3(6, 0.5f, 0.5f), new Vector3(1, -0.1f, 0).nor());
		assertEquals(Float.POSITIVE_INFINITY, t.rayDistance(leaving));
	}
}
