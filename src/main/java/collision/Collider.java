/*
 * Models a body as an upright capsule with its own velocity. update applies gravity and then moves
 * the capsule by its velocity. rayDistance returns the nearest point where a ray meets the
 * capsule's side or either end sphere. center, axisPoint and withY all return the same scratch
 * vector, so a caller must use or copy the result before making another of those calls.
 */
package collision;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

/**
 * An upright capsule: a sphere of radius around position, swept up by height.
 */
public class Collider {
	public static final float GRAVITY = 9.8f;

	/** Centre of the bottom sphere. */
	public final Vector3 position = new Vector3();
	public final Vector3 velocity = new Vector3();
	public float radius;
	public float height;
	/** On the terrain, and on top of something else. */
	public boolean grounded = false;
	public boolean supported = false;
	/** Returned by center, axisPoint and withY; the next of those calls overwrites it. */
	private final Vector3 scratch = new Vector3();
	private final Vector3 hit = new Vector3();

	public Collider(float radius, float height) {
		this.radius = radius;
		this.height = height;
	}

	/** Middle of the capsule's axis. */
	public Vector3 center() {
		// For a capsule of height 2 whose bottom centre is at y 1, this returns a point at y 2.
		return scratch.set(position).add(0f, height / 2f, 0f);
	}

	/** The point of the axis nearest to height y. */
	public Vector3 axisPoint(float y) {
		// With the bottom centre at y 1 and height 2, y 5 is clamped to 3 and y 0 to 1.
		return withY(MathUtils.clamp(y, position.y, position.y + height));
	}

	public Vector3 withY(float y) {
		return scratch.set(position.x, y, position.z);
	}

	public Vector3 getMin(Vector3 out) {
		// The box extends one radius below the bottom sphere's centre and one radius above the top
		// sphere's centre.
		return out.set(position).sub(radius, radius, radius);
	}

	public Vector3 getMax(Vector3 out) {
		return out.set(position).add(radius, height + radius, radius);
	}

	/** Distance along the ray to the capsule, or positive infinity on a miss. */
	public float rayDistance(Ray ray) {
		float best = Float.POSITIVE_INFINITY;
		// The side of the vertical cylinder between the two sphere centres.
		float ox = ray.origin.x - position.x, oz = ray.origin.z - position.z;
		float dx = ray.direction.x, dz = ray.direction.z;
		// Solves a t² + 2b t + c = 0 for the infinite vertical cylinder in x and z; because b is
		// the half coefficient, the discriminant is b² − a c.
		float a = dx * dx + dz * dz, b = ox * dx + oz * dz, c = ox * ox + oz * oz - radius * radius;
		float disc = b * b - a * c;
		// a is zero for a vertical ray, which cannot meet the side, so only the two spheres are
		// tested.
		if (a > 0f && disc >= 0f) {
			// The smaller root is where the ray enters the cylinder; it counts only if it lies
			// ahead of the origin and between the heights of the two sphere centres.
			float t = (-b - (float) Math.sqrt(disc)) / a;
			float y = ray.origin.y + t * ray.direction.y;
			if (t >= 0f && y >= position.y && y <= position.y + height) best = t;
		}
		best = Math.min(best, sphereDistance(ray, position));
		// The top sphere's centre comes from withY and is read before any other call overwrites
		// scratch.
		return Math.min(best, sphereDistance(ray, withY(position.y + height)));
	}

	private float sphereDistance(Ray ray, Vector3 centre) {
		// Intersector writes the hit point into hit, and the distance is measured from the ray's
		// origin.
		if (!Intersector.intersectRaySphere(ray, centre, radius, hit)) return Float.POSITIVE_INFINITY;
		return hit.dst(ray.origin);
	}

	/** Gravity first, then the move. */
	public void update(float dt) {
		// Velocity changes before the move, so with dt 0.1 a body at rest gets velocity −0.98 and
		// drops 0.098 in its first step.
		velocity.y -= GRAVITY * dt;
		position.mulAdd(velocity, dt);
	}
}
