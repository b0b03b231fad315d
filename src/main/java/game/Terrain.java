/*
 * Builds a renderable heightfield grid centered on the origin, with one world unit per cell, and
 * answers spatial queries against it. buildMesh fills a position-plus-normal vertex array from a
 * HeightSource and keeps that array, so heightAt, heightAtCell and rayDistance read heights from
 * the same data the mesh was built from. Sample and Scatter are inner classes that share the
 * terrain's rng and extent to place non-overlapping circles; Scatter.positionOf lifts them onto
 * the surface through heightAt. pointAt and positionOf hand back static scratch vectors, so
 * callers must copy a result before the next call.
 */
package game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import assets.Assets;
import core.HeightSource;
import collision.Collider;
import physics.RayWalker;
import enemies.Body.BodyState;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.NodePart;

import com.badlogic.gdx.graphics.Color;

public class Terrain implements Disposable {
	/**
	 * Static and shared by every Terrain, so each rayDistance call reuses and overwrites its
	 * position and direction.
	 */
	private static final RayWalker walker = new RayWalker();
	private static final Vector3 tmpPoint = new Vector3();
	private static final Vector3 tmpPosition = new Vector3();

	/**
	 * Six floats per vertex: position x, y, z then normal x, y, z; heights sit at index
	 * vertex*6+1, already multiplied by the source's scale.
	 */
	public float[] vertices;
	public int vertexCountX;
	public int vertexCountZ;
	public int vertexTotal;
	/**
	 * Set equal to the cell counts, so each cell spans one world unit and a grid index equals the
	 * world coordinate plus half the size.
	 */
	public float sizeX;
	public float sizeZ;
	public float halfSizeX;
	public float halfSizeZ;
	int cellsX;
	int cellsZ;
	RandomXS128 rng;
	public Mesh mesh;
	public Texture texture;
	public TextureAttribute material;
	public Renderable renderable;
	public Shader shader;

	/**
	 * Size fields and cell counts are assigned before buildMesh, which reads them; the shader is
	 * created last because DefaultShader configures itself from the renderable that setRenderable
	 * has just filled.
	 */
	public Terrain(Environment environment, HeightSource source, int cellsX, int cellsZ, RandomXS128 rng) {
		sizeX = cellsX;
		sizeZ = cellsZ;
		halfSizeX = sizeX * 0.5f;
		halfSizeZ = sizeZ * 0.5f;
		this.cellsX = cellsX;
		this.cellsZ = cellsZ;
		this.rng = rng;
		mesh = buildMesh(source);
		texture = Assets.manager.get("textures/grass.png", Texture.class);
		texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		material = TextureAttribute.createDiffuse(texture);
		material.scaleU = 0.1f;
		material.scaleV = 0.1f;

		// The index count cellsX*cellsZ*6 matches the two triangles per cell that buildMesh
		// writes.
		MeshPart meshPart = new MeshPart("", mesh, 0, cellsX * cellsZ * 6, GL20.GL_TRIANGLES);
		Material mat = new Material(new Attribute[] { material, ColorAttribute.createDiffuse(Color.GREEN) });
		NodePart nodePart = new NodePart(meshPart, mat);
		renderable = new Renderable();

		renderable.environment = environment;
		nodePart.setRenderable(renderable);

		String vert = Gdx.files.internal("shaders/terrain.vert").readString();
		String frag = Gdx.files.internal("shaders/terrain.frag").readString();
		shader = new DefaultShader(renderable, new DefaultShader.Config(vert, frag));
		shader.init();
	}

	/**
	 * Replaces vertices and the vertex counts as a side effect, so the query methods read whatever
	 * grid was built last. Example with cellsX = 4: vertexCountX = 5 and the x positions run -2,
	 * -1, 0, 1, 2.
	 */
	public Mesh buildMesh(HeightSource source) {
		vertexCountX = cellsX + 1;
		vertexCountZ = cellsZ + 1;
		vertexTotal = vertexCountX * vertexCountZ;
		vertices = new float[vertexTotal * 6];

		float stepX = sizeX / cellsX;
		float stepZ = sizeZ / cellsZ;

		int offset = 0;
		for (int z = 0; z <= cellsZ; z++) {
			for (int x = 0; x <= cellsX; x++) {
				float ux = (x * stepX - sizeX / 2f);
				float uz = (z * stepZ - sizeZ / 2f);
				float h = source.height(ux, uz);
				vertices[offset] = ux;
				vertices[offset + 1] = h * source.scale;
				vertices[offset + 2] = uz;
				Vector3 u = source.tangentX(ux, uz, h);
				Vector3 v = source.tangentZ(ux, uz, h);
				// crs works in place on v, so normal is the tangentZ vector turned into tangentZ ×
				// tangentX and then normalized.
				Vector3 normal = v.crs(u);
				normal.nor();
				vertices[offset + 3] = normal.x;
				vertices[offset + 4] = normal.y;
				vertices[offset + 5] = normal.z;
				offset += 6;
			}
		}
		// Vertex indices are cast to short, so the grid is expected to keep vertexTotal within
		// short range.
		int indexCount = cellsX * cellsZ * 6;
		short[] indices = new short[indexCount];
		int indexOffset = 0;
		short firstVertex;
		short secondVertex;
		for (short z = 0; z < cellsZ; z++) {
			for (short x = 0; x < cellsX; x++) {
				// firstVertex is the cell's corner at (x, z) and secondVertex is the corner one
				// row further along z; the cell is split into the triangles (first, second,
				// first+1) and (first+1, second, second+1).
				firstVertex = (short) (x + z * (cellsX + 1));
				secondVertex = (short) (firstVertex + cellsX + 1);
				indices[indexOffset + 1] = (short) (secondVertex + 0);
				indices[indexOffset + 2] = (short) (firstVertex + 1);
				indices[indexOffset + 3] = (short) (firstVertex + 1);
				indices[indexOffset + 4] = (short) (secondVertex + 0);
				indices[indexOffset + 5] = (short) (secondVertex + 1);
				indices[indexOffset] = (short) (firstVertex + 0);
				indexOffset += 6;
			}
		}
		Mesh mesh = new Mesh(true, vertexTotal, indexCount, new VertexAttribute(Usage.Position, 3, "a_position"),
				new VertexAttribute(Usage.Normal, 3, "a_normal"));
		mesh.setVertices(vertices);
		mesh.setIndices(indices, 0, indices.length);
		return mesh;
	}

	/**
	 * Moves world x and z into grid space by adding the half sizes, then interpolates bilinearly:
	 * it lerps along z at columns iux and iux+1, then lerps those two along x. Example with half
	 * size 2: x = 0.25, z = -1.5 gives ux = 2.25, iux = 2, uz = 0.5, iuz = 0, so each column is
	 * taken halfway between rows 0 and 1 and the result lies a quarter of the way from column 2 to
	 * column 3.
	 */
	public float heightAt(float x, float z) {
		float ux = x + halfSizeX;
		int iux = MathUtils.floor(ux);
		float uz = z + halfSizeZ;
		int iuz = MathUtils.floor(uz);
		float pz = uz - iuz;
		float a = heightAtCell(iux, iuz);
		float b = heightAtCell(iux, iuz + 1);
		float c = MathUtils.lerp(a, b, pz);
		float d = heightAtCell(iux + 1, iuz);
		float e = heightAtCell(iux + 1, iuz + 1);
		float f = MathUtils.lerp(d, e, pz);
		return MathUtils.lerp(c, f, ux - iux);
	}

	/**
	 * Returns the static tmpPoint, which the next call overwrites.
	 */
	public Vector3 pointAt(float x, float z) {
		float h = heightAt(x, z);
		return tmpPoint.set(x, h, z);
	}

	/**
	 * Takes vertex indices and clamps each to the grid, so points beyond an edge get the nearest
	 * edge height instead of an out-of-range read.
	 */
	public float heightAtCell(int x, int z) {
		if (x < 0)
			x = 0;
		else if (x >= vertexCountX)
			x = vertexCountX - 1;
		if (z < 0)
			z = 0;
		else if (z >= vertexCountZ)
			z = vertexCountZ - 1;
		int offset = x + z * vertexCountX;
		return vertices[offset * 6 + 1];
	}

	/**
	 * Steps the shared walker cell by cell in grid space and returns walker.distance at the first
	 * cell whose corner height at (cellX, cellZ) is at or above the walker's current y. Leaving
	 * the grid on either axis, or step returning false, yields positive infinity for no hit.
	 */
	public float rayDistance(Ray ray) {
		walker.pos.set(ray.origin).add(halfSizeX, 0, halfSizeZ);
		walker.dir.set(ray.direction);
		walker.start();
		while (true) {
			if (walker.cellX < 0)
				return Float.POSITIVE_INFINITY;
			// cellX + 1 must stay inside so that the cell has a far corner within the vertex grid.
			if (walker.cellX + 1 >= vertexCountX)
				return Float.POSITIVE_INFINITY;
			if (walker.cellZ < 0)
				return Float.POSITIVE_INFINITY;
			if (walker.cellZ + 1 >= vertexCountZ)
				return Float.POSITIVE_INFINITY;
			int heightIndex = (walker.cellX + walker.cellZ * vertexCountX) * 6 + 1;
			if (vertices[heightIndex] >= walker.pos.y) {
				return walker.distance;
			}
			if (!walker.step()) {
				return Float.POSITIVE_INFINITY;
			}
		}
	}

	/**
	 * at.y is read as the z coordinate; pad shrinks the bounds on every side, so a pad of 1 on a
	 * 100-wide terrain accepts x from -49 to 49.
	 */
	public boolean insideTerrain(Vector2 at, float pad) {
		return at.x >= -halfSizeX + pad && at.x <= halfSizeX - pad
				&& at.y >= -halfSizeZ + pad && at.y <= halfSizeZ - pad;
	}

	/**
	 * Reuses state.vel as the steering vector, zeroing it first, and sets each axis to +1 or -1
	 * toward the center when the collider's radius reaches past that edge. Example with halfSizeX
	 * 50 and radius 2: x = -49 is below -48, so steer.x becomes 1. Returns false with vel left at
	 * zero when no edge is near; otherwise it marks the state active.
	 */
	public boolean steerAway(BodyState state) {
		Collider collider = state.collider;
		float r = collider.radius;
		Vector3 at = collider.position;
		Vector3 steer = state.vel.setZero();
		if (at.x < r - halfSizeX)
			steer.x = 1;
		else if (at.x > halfSizeX - r)
			steer.x = -1;
		if (at.z < r - halfSizeZ)
			steer.z = 1;
		else if (at.z > halfSizeZ - r)
			steer.z = -1;
		if (steer.x == 0 && steer.z == 0)
			return false;
		state.active = true;
		return true;
	}

	public Scatter newScatter() {
		return new Scatter();
	}

	/**
	 * A circle in the ground plane, with position.y as the z coordinate, used by Scatter to test
	 * spacing.
	 */
	public class Sample {
		public Vector2 position = new Vector2();
		public final float radius;

		public Sample(float radius) {
			this.radius = radius;
		}

		public Sample(float x, float y, float radius) {
			position.set(x, y);
			this.radius = radius;
		}

		/**
		 * Compares strictly against the squared sum of the radii, so circles that exactly touch do
		 * not count as overlapping.
		 */
		public boolean overlaps(Sample other) {
			float dx = other.position.x - position.x;
			float dz = other.position.y - position.y;
			float radius = this.radius + other.radius;
			if (dx * dx + dz * dz < radius * radius)
				return true;
			else
				return false;
		}

		/**
		 * Draws uniformly around the origin within half of (cells - radius - 1) on each axis; with
		 * 100 cells and radius 3 that is -48 to 48.
		 */
		void randomize() {
			position.x = (rng.nextFloat() - 0.5f) * (cellsX - radius - 1);
			position.y = (rng.nextFloat() - 0.5f) * (cellsZ - radius - 1);
		}
	}

	/**
	 * Accumulates non-overlapping samples; samples added through addSample also block later random
	 * placements.
	 */
	public class Scatter {
		public Array<Sample> samples = new Array<Sample>();

		private boolean overlapsAny(Sample a) {
			for (Sample b : samples) {
				if (a.overlaps(b))
					return true;
			}
			return false;
		}

		public void addSample(float x, float y, float radius) {
			samples.add(new Sample(x, y, radius));
		}

		/**
		 * Makes up to 100 random attempts, reusing one Sample object, and returns it at the first
		 * position clear of every stored sample, or null if all attempts collide.
		 */
		public Sample findSpot(float radius) {
			Sample a = new Sample(radius);
			for (int i = 0; i < 100; i++) {
				a.randomize();
				if (!overlapsAny(a))
					return a;
			}
			return null;
		}

		/**
		 * Stops at the first failed placement, so fewer than count samples may be added.
		 */
		public void spawn(int count, float radius) {
			for (int i = 0; i < count; i++) {
				Sample s = findSpot(radius);
				if (s == null)
					return;
				samples.add(s);
			}
		}

		public Vector3 positionOf(int index) {
			Sample a = samples.get(index);
			float ux = a.position.x;
			float uz = a.position.y;
			float h = heightAt(ux, uz);
			// Returns the shared tmpPosition, which the next call overwrites.
			return tmpPosition.set(ux, h, uz);
		}
	}

	/**
	 * Uniform within half of (cellsX - m) on either side of the origin; m is a total width margin,
	 * so m = 10 on 100 cells gives -45 to 45.
	 */
	public float randomX(float m) {
		return (rng.nextFloat() - 0.5f) * (cellsX - m);
	}

	public float randomZ(float m) {
		return (rng.nextFloat() - 0.5f) * (cellsZ - m);
	}

	/**
	 * begin, render and end must run in this order around the single renderable.
	 */
	public void render(Camera camera, RenderContext context) {
		shader.begin(camera, context);
		shader.render(renderable);
		shader.end();
	}

	/**
	 * The texture came from Assets.manager and is not disposed here; only the mesh and the shader
	 * built by this object are.
	 */
	@Override
	public void dispose() {
		mesh.dispose();
		shader.dispose();
	}

	/**
	 * Keeps x at least m inside either edge; with halfSizeX 50 and m 2 the range is -48 to 48.
	 */
	public float clampX(float x, float m) {
		return MathUtils.clamp(x, -halfSizeX + m, halfSizeX - m);
	}

	public float clampZ(float z, float m) {
		return MathUtils.clamp(z, -halfSizeZ + m, halfSizeZ - m);
	}
}
