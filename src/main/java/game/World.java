/*
 * A spatial index for bodies and entities, built on an octree whose internal nodes keep whatever
 * straddles their child cubes. Insertion descends while both bounding-box corners fall in the same
 * octant, and the rehome methods move an item up or down after it moves. raycast, blocks,
 * reposition and renderObjects all prune by node bounds before visiting contents. The invDir
 * fields, closestHit, excluded and the minBounds, maxBounds and scratch buffers are static, shared
 * by every World and every node, so raycast must set invDir before walking and each fill
 * overwrites the bound buffers.
 */
package game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import collision.Collider;
import targeting.Target;
import enemies.Body;
import enemies.Body.BodyState;

/**
 * Holds bodies and entities in an octree, plus flat lists used for per-frame updates and
 * rendering.
 */
public class World {
	// Inverse ray direction components, set at the start of each raycast.
	private static float invDirX;
	private static float invDirY;
	private static float invDirZ;
	/**
	 * Holds the clamped cube point in overlapsSphere and touchesSphere; sub then turns it into the
	 * offset whose squared length is compared.
	 */
	private static final Vector3 scratch = new Vector3();
	/**
	 * Corner buffers filled by getMin/getMax and passed down the insertion and query calls;
	 * subdivide and the single-argument rehome methods refill them, so a caller's values are gone
	 * afterward.
	 */
	private static final Vector3 minBounds = new Vector3();
	private static final Vector3 maxBounds = new Vector3();

	/**
	 * The result of raycast; its distance is also the cutoff, since only hits nearer than the
	 * value it holds at entry are recorded and farther nodes are pruned. raycast does not reset
	 * it.
	 */
	public static Target closestHit = new Target();
	/**
	 * Skipped only among the bodies during raycasts, not among entities.
	 */
	public static Body excluded = null;

	/**
	 * Every added body, stepped and rendered each frame regardless of where it sits in the tree.
	 */
	public Array<Body> bodies = new Array<>();
	public Array<Entity> dynamicObjects = new Array<>();
	public Array<Entity> staticObjects = new Array<>();

	/**
	 * A node covers center ± halfSize on each axis; children stay null until subdivide creates
	 * eight of them, indexed as octantOf describes.
	 */
	public static class OctreeNode {


		private OctreeNode[] children = null;
		/**
		 * Entities that straddle child octants, or all entities while the node is a leaf.
		 */
		Array<Entity> objects = new Array<>();
		Array<Body> bodies = new Array<>();
		public final OctreeNode parent;
		public final Vector3 center;
		public final float halfSize;

		public OctreeNode(OctreeNode parent, Vector3 center, float halfSize) {
			this.parent = parent;
			this.center = center;
			this.halfSize = halfSize;
		}

		/**
		 * body.node records the node holding the body, which removeBody relies on. Bodies never
		 * trigger a subdivision.
		 */
		public void addBody(Body body, Vector3 minBounds, Vector3 maxBounds) {
			if (children == null) {
				body.node = this;
				bodies.add(body);
				return;
			}
			// An axis-aligned box lies in one child exactly when both its corners share an octant,
			// since each bit of octantOf is decided per axis.
			int minOctant = octantOf(minBounds);
			if (minOctant == octantOf(maxBounds)) {
				children[minOctant].addBody(body, minBounds, maxBounds);
			} else {
				body.node = this;
				bodies.add(body);
			}
		}




		/**
		 * Climbs to the first ancestor that strictly contains both corners, stopping at the root
		 * even if the root does not, then descends from there with addBody.
		 */
		private void insertBodyUp(Body body, Vector3 minBounds, Vector3 maxBounds) {
			if (parent != null && !containsBoth(minBounds, maxBounds)) {
				parent.insertBodyUp(body, minBounds, maxBounds);
			} else {
				addBody(body, minBounds, maxBounds);
			}
		}




		/**
		 * minBounds and maxBounds are handed to getMin and getMax before insertion reads
		 * them as the entity's corners.
		 */
		public void addObject(Entity entity) {
			entity.getMin(minBounds);
			entity.getMax(maxBounds);
			insertObject(entity, minBounds, maxBounds);
		}



		public void insertObject(Entity entity, Vector3 minBounds, Vector3 maxBounds) {
			if (children == null) {
				objects.add(entity);
				entity.group = this;
				// A leaf splits once it holds 5 entities, unless its cube is already tiny;
				// subdivide then pushes down the entities that fit one octant, which may split a
				// child in turn.
				if (objects.size >= 5 && halfSize > 0.01f) {
					subdivide();
				}
				return;
			}
			int minOctant = octantOf(minBounds);
			if (minOctant == octantOf(maxBounds)) {
				children[minOctant].insertObject(entity, minBounds, maxBounds);
			} else {
				objects.add(entity);
				entity.group = this;
			}
		}



		private void insertObjectUp(Entity entity, Vector3 minBounds, Vector3 maxBounds) {
			if (parent != null && !containsBoth(minBounds, maxBounds)) {
				parent.insertObjectUp(entity, minBounds, maxBounds);
			} else {
				insertObject(entity, minBounds, maxBounds);
			}
		}



		/**
		 * Finds the point of the cube nearest the camera and compares its squared distance with
		 * viewDistance squared. Example: a cube 30 units away with viewDistance 25 gives 900 >
		 * 625, so the node is culled.
		 */
		private boolean overlapsSphere(GameWorld game) {


			clampToBox(scratch, game.camera.position);
			float dx = scratch.sub(game.camera.position).len2();

			float maxDist = game.viewDistance;

			if(dx > (maxDist * maxDist)) return false;

				return true;
		}

		/**
		 * Slab test using the inverse direction stored by raycast: each axis gives entry and exit
		 * parameters, swapped when the direction is negative, and the ray meets the cube over the
		 * span from the largest entry to the smallest exit.
		 */
		public boolean intersectsBox(Ray ray) {
			float t2;
			float t4;
			float t6;
			float t1 = (center.x - halfSize - ray.origin.x) * invDirX;
			if(t1 > (t2 = (center.x + halfSize - ray.origin.x) * invDirX)) {
				float t7 = t1;
				t1 = t2;
				t2 = t7;
			}
			float t3 = (center.y - halfSize - ray.origin.y) * invDirY;
			if(t3 > (t4 = (center.y + halfSize - ray.origin.y) * invDirY)) {
				float t7 = t3;
				t3 = t4;
				t4 = t7;
			}
			float t5 = (center.z - halfSize - ray.origin.z) * invDirZ;
			if(t5 > (t6 = (center.z + halfSize - ray.origin.z) * invDirZ)) {
				float t7 = t5;
				t5 = t6;
				t6 = t7;
			}

			float tmin = Math.max(Math.max(t1, t3), t5);
			float tmax = Math.min(Math.min(t2, t4), t6);

			// Rejects cubes that lie wholly behind the origin, cubes the ray misses, and cubes
			// whose entry lies beyond the nearest hit found so far.
			return (tmax >= 0) && (tmax >= tmin) && tmin < closestHit.distance;
		}

		/**
		 * Empties the lists but keeps the subdivided structure and does not reset body.node.
		 */
		public void clearBodies() {
			bodies.clear();
			if (children != null) {
				for (OctreeNode child : children) {
					child.clearBodies();
				}
			}
		}

		/**
		 * As in clearBodies, the children stay and entity.group is left pointing at the old node.
		 */
		public void clearObjects() { 
			objects.clear();
			if (children != null) {
				for (OctreeNode child : children) {
					child.clearObjects();
				}
			}
		}

		/**
		 * Calls onCollision on every entity in each node whose cube touches the body's collider
		 * sphere, and skips whole subtrees whose cube does not.
		 */
		public void collideBody(Body body, Vector3 minBounds, Vector3 maxBounds) {
			if (!touchesSphere(body.collider)) return;
			for (Entity entity : objects) {
				entity.onCollision(body);
			}
			if (children != null) {
				for (int i = 0; i <= 7; i++) {
					children[i].collideBody(body, minBounds, maxBounds);
				}
			}
		}

		/**
		 * Tests each pair within this node once (j > i), recurses into the children, then tests
		 * each body here against all bodies below. Bodies in different children are never paired,
		 * which relies on each child's contents lying inside its own cube.
		 */
		public void bounceBodies() {
			for (int i = 0; i < bodies.size; i++) {
				Body a = bodies.get(i);
				for (int j = i + 1; j < bodies.size; j++) {
					Body b = bodies.get(j);
					a.bounceOff(b);
				}
			}
			if (children != null) {
				for (OctreeNode child : children) {
					child.bounceBodies();
				}
				for (Body t : bodies) {
					for (OctreeNode child : children) {
						child.bounceBody(t);
					}
				}
			}
		}

		/**
		 * Bounces the given body off every body in this subtree.
		 */
		private void bounceBody(Body body) {
			for (Body t : bodies) {
				body.bounceOff(t);
			}
			if (children != null) {
				for (OctreeNode child : children) {
					child.bounceBody(body);
				}
			}
		}

		// Bit 0: x side, bit 1: y side, bit 2: z side of the center.
		public int octantOf(Vector3 pos) {
			// Example with the center at the origin: (1, -1, 1) gives 1 + 0 + 4 = 5.
			return (pos.x < center.x ? 0 : 1) +
					(pos.y < center.y ? 0 : 2) +
					(pos.z < center.z ? 0 : 4);
		}

		/**
		 * Writes into out the point of this cube nearest to v; a v inside the cube comes back
		 * unchanged.
		 */
		public void clampToBox(Vector3 out, Vector3 v) {
			out.set(
					MathUtils.clamp(v.x, center.x - halfSize, center.x + halfSize),
					MathUtils.clamp(v.y, center.y - halfSize, center.y + halfSize),
					MathUtils.clamp(v.z, center.z - halfSize, center.z + halfSize));
		}

		/**
		 * The bounds are strict: a corner lying exactly on a face counts as outside, which sends
		 * the rehome methods to the parent.
		 */
		public boolean containsBoth(Vector3 min, Vector3 max) {
			return (min.x < center.x + halfSize) && (min.x > center.x - halfSize)
					&& (min.y < center.y + halfSize) && (min.y > center.y - halfSize)
					&& (min.z < center.z + halfSize) && (min.z > center.z - halfSize)
					&& (max.x < center.x + halfSize) && (max.x > center.x - halfSize)
					&& (max.y < center.y + halfSize) && (max.y > center.y - halfSize)
					&& (max.z < center.z + halfSize) && (max.z > center.z - halfSize);
		}

		/**
		 * Returns whether this subtree improved closestHit. Entities and bodies can be tested in
		 * any order because each candidate must beat the current nearest distance.
		 */
		public boolean raycastNode(Ray ray) {
			if (!intersectsBox(ray)) return false;

			boolean hit = false;
			for (int i = 0; i < objects.size; i++) {
				Entity entity = objects.get(i);
				float t = entity.rayDistance(ray);
				if (t < closestHit.distance) {
					closestHit.set(t, entity);
					hit = true;
				}
			}
			for (int i = 0; i < bodies.size; i++) {
				Body body = bodies.get(i);
				if (body == excluded) continue;
				float t = body.collider.rayDistance(ray);
				if (t < closestHit.distance) {
					closestHit.set(t, body);
					hit = true;
				}
			}
			if (children != null) {
				for (int i = 0; i < 8; i++) {
					// The child call is made before the OR, so a hit already found here does not
					// short-circuit the remaining children.
					boolean childHit = children[i].raycastNode(ray);
					hit = hit || childHit;
				}
			}
			return hit;
		}

		/**
		 * Clamps the position returned by withY, which is given this cube's bottom y, into the
		 * cube and checks the squared gap against the collider's radius squared, so a sphere that
		 * just touches a face counts.
		 */
		public boolean touchesSphere(Collider collider) {
			Vector3 worldPos = collider.withY(center.y - halfSize);
			clampToBox(scratch, worldPos);
			float dx = scratch.sub(worldPos).len2();
			return dx <= collider.radius * collider.radius;
		}

		/** Whether an entity in this node or its children accepts the given state. */
		public boolean blocks(BodyState state, Vector3 minBounds, Vector3 maxBounds) {
			if (!touchesSphere(state.collider)) return false;
			for (Entity entity : objects) {
				if (entity.blocks(state)) return true;
			}
			if (children != null) {
				for (int i = 0; i <= 7; i++) {
					if (children[i].blocks(state, minBounds, maxBounds)) return true;
				}
			}
			return false;
		}

		/**
		 * Children lie inside their parent's cube, so culling a node skips its whole subtree.
		 */
		public void renderObjects(GameWorld game) {
			if (!overlapsSphere(game)) return;
			for (Entity entity : objects) {
				entity.render(game);
			}
			if (children != null) {
				for (int i = 0; i < 8; i++) {
					children[i].renderObjects(game);
				}
			}
		}

		public void subdivide() {
			children = new OctreeNode[8];
			// Child cubes have half the parent's half-size; child i is offset by ±quarter on each
			// axis according to the same bits octantOf uses, so octantOf(p) picks the child
			// containing p.
			float quarter = halfSize / 2f;
			for (int i = 0; i < 8; i++) {
				Vector3 childCenter = new Vector3(center.x + ((i & 1) == 0 ? -quarter : quarter),
						center.y + ((i & 2) == 0 ? -quarter : quarter),
						center.z + ((i & 4) == 0 ? -quarter : quarter));
				children[i] = new OctreeNode(this, childCenter, quarter);
			}
			// Objects move into a fresh bag before reinsertion, so straddling ones land back here
			// without duplicates. Bodies are not redistributed.
			if (objects.size > 0) {
				Array<Entity> old = objects;
				objects = new Array<>();
				for (Entity entity : old) addObject(entity);
				old.clear();
			}
		}

		/**
		 * Refills the shared static bounds from the collider before rehoming.
		 */
		public void rehomeBody(Body body) {
			body.collider.getMin(minBounds);
			body.collider.getMax(maxBounds);
			rehomeBody(body, minBounds, maxBounds);
		}

		/**
		 * If the body still lies inside this node, it moves down only when one child can hold it
		 * wholly; in a leaf, or when it straddles, it stays. If it has left the node, it is
		 * removed and reinserted from the parent upward; the root keeps it regardless.
		 */
		public void rehomeBody(Body body, Vector3 minBounds, Vector3 maxBounds) {
			if (containsBoth(minBounds, maxBounds)) {
				if (children == null) return;
				int minOctant = octantOf(minBounds);
				int maxOctant = octantOf(maxBounds);
				if (minOctant == maxOctant) {
					bodies.removeValue(body, true);
					children[minOctant].addBody(body, minBounds, maxBounds);
				}
			} else {
				if (parent != null) {
					bodies.removeValue(body, true);
					parent.insertBodyUp(body, minBounds, maxBounds);
				}
			}
		}

		public void rehomeObject(Entity entity) {
			entity.getMin(minBounds);
			entity.getMax(maxBounds);
			rehomeObject(entity, minBounds, maxBounds);
		}

		/**
		 * Follows the same placement rules as rehomeBody, but descends with insertObject, so a
		 * child can subdivide when the entity arrives.
		 */
		public void rehomeObject(Entity entity, Vector3 minBounds, Vector3 maxBounds) {
			if (containsBoth(minBounds, maxBounds)) {
				if (children == null) return;
				int minOctant = octantOf(minBounds);
				int maxOctant = octantOf(maxBounds);
				if (minOctant == maxOctant) {
					objects.removeValue(entity, true);
					children[minOctant].insertObject(entity, minBounds, maxBounds);
				}
			} else {
				if (parent != null) {
					objects.removeValue(entity, true);
					parent.insertObjectUp(entity, minBounds, maxBounds);
				}
			}
		}
	}

	public final GameWorld game;
	public OctreeNode root;

	/**
	 * renderSize becomes the root's half-size, so the tree spans renderCenter ± renderSize; the
	 * center vector is stored as given, not copied.
	 */
	public World(GameWorld game, Vector3 renderCenter, float renderSize) {
		this.game = game;
		root = new OctreeNode(null, renderCenter, renderSize);
	}

	/**
	 * Attaches the entity to game and files it both in the tree and in one of the flat lists.
	 */
	public void addObject(Entity entity) {
		entity.world = game;
		root.addObject(entity);

		// Only dynamic entities go to dynamicObjects, the list update() steps.
		if (entity.dynamic) {
			dynamicObjects.add(entity);
		} else {
			staticObjects.add(entity);
		}
	}

	/**
	 * snapToGround runs before the collider bounds are read, so the tree uses the position after
	 * that call.
	 */
	public void addBody(Body body) {
		body.snapToGround();
		body.entities = this;
		bodies.add(body);
		body.collider.getMin(minBounds);
		body.collider.getMax(maxBounds);
		root.addBody(body, minBounds, maxBounds);
	}

	public void clearObjects() {
		root.clearObjects();
	}

	public void clearBodies() {
		// isSolid(true) is called on each body before the lists are emptied; body.node is not
		// reset.
		for (Body b : bodies) b.isSolid(true);
		bodies.clear();
		root.clearBodies();
	}

	/**
	 * Only notifies overlapping entities through onCollision; the body's node is not updated here.
	 */
	public void reposition(Body body) {
		body.collider.getMin(minBounds);
		body.collider.getMax(maxBounds);
		root.collideBody(body, minBounds, maxBounds);
	}

	/**
	 * The inverse components are stored statically so that intersectsBox in every node can read
	 * them; a zero direction component gives an infinite inverse.
	 */
	public Target raycast(Ray ray) {
		invDirX = 1.0f / ray.direction.x;
		invDirY = 1.0f / ray.direction.y;
		invDirZ = 1.0f / ray.direction.z;

		root.raycastNode(ray);
		return closestHit;
	}

	public boolean blocks(BodyState state) {
		state.collider.getMin(minBounds);
		state.collider.getMax(maxBounds);
		return root.blocks(state, minBounds, maxBounds);
	}

	public void removeBody(Body body) {
		bodies.removeValue(body, true);
		// node is the node addBody stored the body in.
		body.node.bodies.removeValue(body, true);
		// body.entities is dropped only when isSolid(false) returns true; otherwise the
		// back-reference remains.
		if (body.isSolid(false)) {
			body.entities = null;
		}
	}

	public void renderObjects(GameWorld g) {
		root.renderObjects(g);
	}

	/**
	 * Draws bodies only; entities are drawn through renderObjects with view-distance culling.
	 */
	public void render(GameWorld game) {
		for (Body t : bodies) {
			t.render(game);
		}
	}

	/**
	 * Entities move first, then bodies step, then overlaps are resolved on the moved positions.
	 */
	public void update(float dt) {
		for (Entity e : dynamicObjects) {
			e.update(dt);
		}
		for (Body t : bodies) {
			t.step(dt);
		}
		// Bodies are not rehomed before this pass, so pairing uses the nodes they were last filed
		// in.
		root.bounceBodies();
	}
}
