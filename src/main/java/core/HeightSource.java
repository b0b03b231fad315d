/*
 * Gives a smooth height field made from sine and cosine waves, plus its slopes estimated by
 * forward differences.
 */
package core;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Rolling hills for the terrain. height gives the unscaled height; the terrain multiplies it by
 * scale.
 */
public class HeightSource {
	private static final float STEP = 0.01f;
	public float scale = 1f;

	public float height(float x, float z) {
		// Values range from −1 to 1; the waves repeat every 10π along x and every 40π/3 along z.
		return MathUtils.sin(x * 0.2f) * MathUtils.cos(z * 0.15f);
	}

	/** Slope along x at (x, z), where h is height(x, z). */
	public Vector3 tangentX(float x, float z, float h) {
		// Forward difference over STEP, then scaled: at x 0 and z 0 the slope is about 0.2, so the
		// tangent's y is 0.4 with scale 2.
		return new Vector3(1f, (height(x + STEP, z) - h) / STEP * scale, 0f);
	}

	/** Slope along z at (x, z), where h is height(x, z). */
	public Vector3 tangentZ(float x, float z, float h) {
		return new Vector3(0f, (height(x, z + STEP) - h) / STEP * scale, 1f);
	}
}
