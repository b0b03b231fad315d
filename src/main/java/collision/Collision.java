/*
 * A single static vector for short calculations; a caller must not keep it across calls.
 */
package collision;

import com.badlogic.gdx.math.Vector3;

public class Collision {
	/** Shared scratch vector; its value only holds within a single call. */
	public static final Vector3 temp = new Vector3();
}
