/*
 * Moves a point along dir through a grid of unit cells in x and z, crossing one cell border per
 * step. The caller sets pos and dir, calls start, then calls step repeatedly. After each step,
 * cellX and cellZ hold the cell just entered and distance holds the length walked, measured in
 * multiples of dir's length.
 */
package physics;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Walks a ray through the unit cells of the x/z grid, one cell border at a time.
 */
public class RayWalker {
	public final Vector3 pos = new Vector3();
	public final Vector3 dir = new Vector3();
	public int cellX, cellZ;
	/** Length walked along dir since start. */
	public float distance;

	public void start() {
		// floor puts negative coordinates in the correct cell, so −0.5 lies in cell −1.
		cellX = MathUtils.floor(pos.x);
		cellZ = MathUtils.floor(pos.z);
		distance = 0f;
	}

	/** Moves pos to the next cell border; false when dir has no horizontal part. */
	public boolean step() {
		float tx = toBorder(pos.x, cellX, dir.x);
		float tz = toBorder(pos.z, cellZ, dir.z);
		// With no x or z motion, both borders are infinitely far away.
		if (tx == Float.POSITIVE_INFINITY && tz == Float.POSITIVE_INFINITY) return false;
		float t;
		// Ties go to z, so a crossing exactly at a corner enters the z neighbour first.
		if (tx < tz) {
			t = tx;
			cellX += dir.x > 0 ? 1 : -1;
		} else {
			t = tz;
			cellZ += dir.z > 0 ? 1 : -1;
		}
		// pos lands exactly on the border; the cell index, not pos, tells which side of it the
		// walk is on.
		pos.mulAdd(dir, t);
		distance += t;
		return true;
	}

	private static float toBorder(float p, int cell, float d) {
		// From p 2.25 in cell 2 with d 0.5, the border at 3 is reached at t 1.5.
		if (d > 0) return (cell + 1 - p) / d;
		if (d < 0) return (cell - p) / d;
		return Float.POSITIVE_INFINITY;
	}
}
