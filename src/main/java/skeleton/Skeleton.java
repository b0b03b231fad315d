/*
 * A model instance of chosen nodes whose transform is rebuilt from a followed position and a
 * facing. Root.follow keeps a reference to the given vector rather than its value. Later changes
 * to that vector therefore move the model at the next place call.
 */
package skeleton;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * A model instance of the named nodes, which stands on the point its root follows.
 */
public class Skeleton extends ModelInstance {
	public final Root root = new Root();

	public Skeleton(Model model, String... nodeIds) {
		super(model, nodeIds);
	}

	public class Root {
		/**
		 * Holds its own zero vector until follow is called.
		 */
		Vector3 followed = new Vector3();

		/** Keeps the vector itself, so the model moves with it. */
		public void follow(Vector3 position) {
			followed = position;
		}
	}

	/** Moves the model onto the followed point, its front (-z) turned along forward. */
	public void place(Vector3 forward) {
		// Negating forward in atan2 makes −z point along forward: (0, 0, −1) gives angle 0, and
		// (1, 0, 0) gives −π/2, which turns −z onto +x.
		transform.setToRotationRad(Vector3.Y, MathUtils.atan2(-forward.x, -forward.z)).trn(root.followed);
	}
}
