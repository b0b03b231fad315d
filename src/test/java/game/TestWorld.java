/*
 * Builds a single GameWorld for every test. It starts a headless application, replaces GL and
 * Graphics with Mockito mocks, then wires the world, a 16 by 16 terrain, the player and a mocked
 * avatar. get caches the world in g and the player in p, so later calls share one world, and its
 * state carries from test to test unless a test resets it. gun builds a plain firearm and field
 * reads private state.
 */
package game;

import static org.mockito.Mockito.*;

import java.lang.reflect.Field;
import java.nio.IntBuffer;

import org.mockito.stubbing.Answer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;

import app.combat.Firearm;
import app.combat.Player;
import assets.Assets;
import core.Avatar;
import core.HeightSource;
import skeleton.Skeleton;

/** One game world per JVM, built as the game builds it, on a mocked GL. */
public final class TestWorld {
	public static GameWorld g;
	public static Player p;

	/** Flat ground, except the vertex at x = -6, z = -4, raised to 4. */
	static final HeightSource HEIGHTS = new HeightSource() {
		@Override
		public float height(float x, float z) {
			return x == -6 && z == -4 ? 4 : 0;
		}
	};

	public static synchronized GameWorld get() {
		// The first build is cached; synchronized keeps concurrent callers from building twice.
		if (g != null) return g;
		// The headless backend sets up Gdx; its GL and graphics are replaced right after.
		new HeadlessApplication(new ApplicationAdapter() {
		});
		GL20 gl = mock(GL20.class);
		// Creation calls return a non-zero handle.
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		when(gl.glGenBuffer()).thenReturn(1);
		when(gl.glGenTexture()).thenReturn(1);
		// Shaders compile and programs link; other queries answer 0.
		Answer<Void> status = i -> {
			int what = i.getArgument(1);
			i.<IntBuffer>getArgument(2).put(0, what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		};
		doAnswer(status).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(status).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		// Every integer query reports 16.
		doAnswer(i -> i.<IntBuffer>getArgument(1).put(0, 16)).when(gl).glGetIntegerv(anyInt(), any());
		Gdx.gl = Gdx.gl20 = gl;
		// Player.screenCenterRay reads the screen size, which the headless backend gives as 0.
		Gdx.graphics = mock(Graphics.class);
		when(Gdx.graphics.getWidth()).thenReturn(1280);
		when(Gdx.graphics.getHeight()).thenReturn(720);

		GameWorld w = new GameWorld(new Assets(), 1, 1f);
		w.entities = new World(w, new Vector3(), 32f);
		w.environment = new Environment();
		w.terrain = new Terrain(w.environment, HEIGHTS, 16, 16, new RandomXS128(1));
		p = new Player(w);
		// The player is both a body among the entities and the world's input source.
		w.entities.addBody(p);
		w.player = p;
		w.input = p.input;
		w.avatar = mock(Avatar.class);
		return g = w;
	}

	/** A plain firearm with the game's gun model and sounds. */
	public static Firearm gun(Player owner) {
		// Reads Assets.instance, so every caller runs get first.
		Assets a = Assets.instance;
		return new Firearm(owner, new Firearm.Init(new Skeleton(a.gunModel, "gun"), a.shotSound, new Vector3(),
				a.shotSound, a.reloadSound));
	}

	/** Reads a private field. */
	public static Object field(Object o, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the object's own class, not its superclasses, so the
		// field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
