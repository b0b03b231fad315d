/*
 * A static obstacle entity that shows one model instance. It is placed through
 * transform.local.setPosition, which writes the model's matrix. getMin then measures the placed
 * model in world space and caches the box in bounds, which getMax, rayDistance, blocks and
 * onCollision all read. The overlap test works in the x/z plane against the capsule's bottom
 * centre, and a collision pushes the body only sideways.
 */
package objects;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;

import collision.Collider;
import enemies.Body;
import game.Entity;
import game.GameWorld;

/**
 * A scattered obstacle: a model standing on the terrain that blocks bodies and rays.
 */
public class Prop extends Entity {
  /**
   * Every prop shares this vector for its ray hit point.
   */
  private static final Vector3 hit = new Vector3();
  public final ModelInstance model;
  public final Transform transform = new Transform();
  /** The world-space box around the placed model. */
  private final BoundingBox bounds = new BoundingBox();

  public Prop(Model model) {
    this.model = new ModelInstance(model);
  }

  public class Transform {
    /**
     * Gives the path transform.local.setPosition to the model's matrix.
     */
    public final Local local = new Local();
  }

  public class Local {
    /** Moves the prop to p and returns its matrix, so it can be turned further. */
    public Matrix4 setPosition(Vector3 p) {
      // setToTranslation discards any earlier rotation, so any turn must be applied after this
      // call.
      return model.transform.setToTranslation(p);
    }
  }

  /** Whether the collider reaches into the box, seen from above, below its top. */
  private boolean touches(Collider c) {
    // Offset from the box's nearest point in the x/z plane; it is zero on both axes when the
    // centre lies inside the box seen from above.
    float dx = c.position.x - MathUtils.clamp(c.position.x, bounds.min.x, bounds.max.x);
    float dz = c.position.z - MathUtils.clamp(c.position.z, bounds.min.z, bounds.max.z);
    // A collider of radius 0.5 whose centre is 0.3 beyond a side touches the box, provided the
    // bottom of its lower sphere is also below the box's top.
    return dx * dx + dz * dz < c.radius * c.radius && c.position.y - c.radius < bounds.max.y;
  }

  @Override
  public void render(GameWorld w) {
    w.renderer.render(model, w.environment);
  }

  @Override
  public float rayDistance(Ray ray) {
    if (!Intersector.intersectRayBounds(ray, bounds, hit)) return Float.POSITIVE_INFINITY;
    return hit.dst(ray.origin);
  }

  /** Measures the placed model: the world calls this first whenever it takes the prop in. */
  @Override
  public void getMin(Vector3 out) {
    // bounds is recalculated only here, so it reflects the transform as it was at the last getMin
    // call.
    model.calculateBoundingBox(bounds).mul(model.transform);
    out.set(bounds.min);
  }

  @Override
  public void getMax(Vector3 out) {
    out.set(bounds.max);
  }

  /** Pushes the body out to the nearest side of the box. */
  @Override
  public void onCollision(Body b) {
    Collider c = b.collider;
    if (!touches(c)) return;
    // Finds the nearest point of the box in x and z; the body is then placed exactly one radius
    // from it, with its height unchanged.
    float nx = MathUtils.clamp(c.position.x, bounds.min.x, bounds.max.x);
    float nz = MathUtils.clamp(c.position.z, bounds.min.z, bounds.max.z);
    float dx = c.position.x - nx, dz = c.position.z - nz;
    float d = (float) Math.sqrt(dx * dx + dz * dz);
    // A centre inside the box, seen from above, gives no direction to push in, so the body is left
    // where it is.
    if (d == 0f) return;
    // With radius 0.5 and the nearest point 0.3 away along x, the body moves out to 0.5 from that
    // point.
    c.position.x = nx + dx / d * c.radius;
    c.position.z = nz + dz / d * c.radius;
  }

  @Override
  public boolean blocks(Body.BodyState state) {
    return touches(state.collider);
  }
}
