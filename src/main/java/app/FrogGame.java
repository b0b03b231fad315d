/*
 * Runs the game as the libGDX application listener and as the world's avatar. create loads the
 * assets first, because everything after it reads Assets.instance, then builds the world, terrain,
 * player, props, frogs and HUD. render advances the world by the frame time, draws the scene, then
 * rebuilds the HUD text and draws the HUD on top. onHit starts a short red flash of that text.
 * onDeath pauses the world and puts a stats screen over the HUD, and that screen then takes all
 * input.
 */
package app;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import app.combat.Player;
import app.combat.Stats;
import assets.Assets;
import core.Avatar;
import core.HeightSource;
import enemies.ArmoredFrog;
import enemies.Frog;
import enemies.SpinningFrog;
import enemies.SpitFrog;
import enemies.SpittingFrog;
import game.GameWorld;
import game.SceneRenderer;
import game.Terrain;
import game.World;
import projectile.Controller;
import ui.GraphPanel;
import ui.Joystick;
import ui.TabbedPane;

/** Creates the world, the player, the frogs and the HUD, and runs them. */
public class FrogGame implements ApplicationListener, Avatar {
	/** Cells on each side of the square terrain. */
	public static final int TERRAIN_SIZE = 100;
	public GameWorld world;
	public Player player;
	SceneRenderer scene;
	Stage hud;
	Label info;
	/** Moves the player on touch devices; null elsewhere. */
	Joystick joystick;
	final StringBuilder text = new StringBuilder();
	/** Seconds left of the red HUD after a hit. */
	float hitFlash = 0f;

	@Override
	public void create() {
		// Sets Assets.instance and loads every resource before returning; the world, player and
		// frogs below read it.
		new Assets();
		world = new GameWorld(Assets.instance, Assets.renderHeight, 1f);
		// The entity world starts at the origin and spans TERRAIN_SIZE, the same size as the
		// terrain made below.
		world.entities = new World(world, new Vector3(), TERRAIN_SIZE);
		world.environment = new Environment();
		world.environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.5f, 0.5f, 0.5f, 1f));
		world.environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -0.3f, -1f, -0.2f));
		HeightSource hills = new HeightSource();
		hills.scale = 2f;
		// The terrain multiplies the hills' unscaled height by scale 2.
		world.terrain = new Terrain(world.environment, hills, TERRAIN_SIZE, TERRAIN_SIZE, new RandomXS128());
		world.projectilePool = Pools.get(Controller.class);
		player = new Player(world);
		// The player is registered as a body and as the world's player, avatar and input before
		// any frog exists.
		world.entities.addBody(player);
		world.player = player;
		world.avatar = this;
		world.input = player.input;
		Terrain.Scatter props = world.terrain.newScatter();
		// Keeps the start point clear.
		props.addSample(0f, 0f, 3f);
		world.spawnBatch(props, 200, 3f);
		scene = new SceneRenderer(world);
		// Each frog kind is created once and placed by its own respawn.
		new Frog(world).respawn();
		new ArmoredFrog(world).respawn();
		new SpitFrog(world).respawn();
		new SpittingFrog(world).respawn();
		new SpinningFrog(world).respawn();

		hud = new Stage(new ScreenViewport());
		info = new Label("", Assets.skin);
		Table table = new Table();
		table.setFillParent(true);
		table.add(info).expand().top().left().pad(10f);
		hud.addActor(table);
		Label crosshair = new Label("+", Assets.skin);
		crosshair.setAlignment(Align.center);
		crosshair.setFillParent(true);
		hud.addActor(crosshair);
		// On Android, on iOS, or with the touch flag, a 200 by 200 joystick in the bottom-left
		// corner drives movement; otherwise the mouse is captured for looking.
		if (Assets.isTouchDevice()) {
			joystick = new Joystick(Assets.skin);
			joystick.setBounds(20f, 20f, 200f, 200f);
			hud.addActor(joystick);
			// The stage takes the touches on the joystick before the player's input.
			Gdx.input.setInputProcessor(new InputMultiplexer(hud, player.input));
		} else {
			Gdx.input.setInputProcessor(player.input);
			Gdx.input.setCursorCatched(true);
		}
		// The world starts running only after everything above exists.
		world.paused = false;
	}

	@Override
	public void render() {
		// The knob's y goes into the first move component and its x into the second.
		if (joystick != null) player.moveInput.set(joystick.getKnobPercentY(), joystick.getKnobPercentX());
		world.advance(Gdx.graphics.getDeltaTime());
		scene.render();
		// The builder is reused every frame, so it is emptied before the HUD text is rebuilt.
		text.setLength(0);
		world.appendDebugInfo(text);
		player.appendWeaponInfo(text);
		player.appendWeaponSlots(text);
		text.append('\n').append(player.getTargetName());
		info.setText(text);
		// Counts the flash down by frame time, never below zero; a hit sets it to 0.3, so the text
		// stays red for about 0.3 seconds.
		hitFlash = Math.max(0f, hitFlash - Gdx.graphics.getDeltaTime());
		info.setColor(hitFlash > 0f ? Color.RED : Color.WHITE);
		// The HUD viewport is applied again after the scene is drawn, with its camera centred, so
		// the HUD draws with its own screen-sized view.
		hud.getViewport().apply(true);
		hud.act();
		hud.draw();
	}

	@Override
	public void onHit() {
		hitFlash = 0.3f;
	}

	@Override
	public void onDeath() {
		world.paused = true;
		showStats();
	}

	/** The stats screen: the records, and the graph of every notice. */
	void showStats() {
		// Builds a two-tab screen: the record lines, and a graph that is drawn once into the
		// panel's buffer.
		Stats stats = world.stats;
		Table content = new Table();
		content.setFillParent(true);
		TabbedPane tabs = new TabbedPane(content);
		Table records = new Table();
		records.add(new Label("Best hit ratio: " + stats.bestWeapon + ", " + stats.bestRatio, Assets.skin)).row();
		records.add(new Label("Most damage: " + stats.mostDamageName + ", " + stats.mostDamage, Assets.skin));
		tabs.addTab("Stats", records);
		GraphPanel graph = new GraphPanel(640, 360);
		// Blending is switched on before drawing into the buffer, so translucent series colours
		// mix with the grid.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		graph.beginBuffer();
		graph.drawGrid(8, 4);
		graph.drawAxes();
		// One series is drawn per notice, each in that notice's own colour.
		for (Stats.Notice notice : stats.notices) graph.drawSeries(notice.values, notice.color);
		graph.endBuffer();
		Table plot = new Table();
		plot.add(new Image(graph.getRegion()));
		tabs.addTab("Graph", plot);
		// The screen opens on the Stats tab.
		tabs.showTab(0);
		hud.addActor(content);
		// The cursor is released and the HUD becomes the only input processor, so the player's
		// input no longer receives events.
		Gdx.input.setCursorCatched(false);
		Gdx.input.setInputProcessor(hud);
	}

	@Override
	public void resize(int width, int height) {
		// The scene and the HUD both follow the new window size, and the HUD camera is re-centred.
		scene.onViewportChanged(width, height);
		hud.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
		world.paused = true;
	}

	@Override
	public void resume() {
		// The player resets its mouse state before the world runs again.
		player.requestMouseReset();
		world.paused = false;
	}

	@Override
	public void dispose() {
		scene.dispose();
		hud.dispose();
	}
}
