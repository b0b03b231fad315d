/*
 * Drives FrogGame end to end on the shared world that TestWorld builds on mocked GL. Each test
 * runs create through start, then steers the player in one of two ways: by stubbing the mocked
 * Input's key and button queries, or by calling the player's input processor directly. It then
 * advances the world in 1/60 s steps and checks positions, weapon state, the HUD text and the
 * stats table. The game, world and player are read from the public fields that create sets, so
 * start must run before any helper. The helpers strip the spawned frogs and props, so each test
 * controls what stands in the player's way.
 */
package app;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.combat.Firearm;
import app.combat.Player;
import assets.Assets;
import enemies.Actor;
import enemies.Body;
import enemies.Frog;
import enemies.SpitFrog;
import game.Entity;
import game.GameWorld;
import game.HitHandler.DamageSource;
import game.HitHandler.Team;
import game.TestWorld;
import ui.GraphPanel;

/** The jobs of the firing game, each through FrogGame as the launcher starts it. */
class FrogGameTest {
	/**
	 * A fresh game per test instance; touchJoystickDragAndDoubleTap replaces it and reruns start
	 * to build it with touch controls.
	 */
	FrogGame game = new FrogGame();
	/**
	 * As a Mockito mock, every unstubbed boolean query answers false, so no key or button counts
	 * as pressed until a test stubs it.
	 */
	Input input = mock(Input.class);
	/**
	 * Read from game.world after create in start, and null until then.
	 */
	GameWorld w;
	Player p;

	@BeforeEach
	void start() {
		// TestWorld.get builds the headless application and the mocked GL only once per JVM; later
		// calls return the cached world. Gdx.gl and Gdx.graphics below are therefore the Mockito
		// mocks it installed, which is why they can be stubbed here.
		TestWorld.get();
		// Any framebuffer status check made while create runs sees a complete framebuffer.
		when(Gdx.gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
		// One frame at 60 fps, the same step that run uses, so render and run advance by the same
		// time.
		when(Gdx.graphics.getDeltaTime()).thenReturn(1 / 60f);
		// Installed before create, so the game polls this mock and hands its input processor to
		// it.
		Gdx.input = input;
		game.create();
		w = game.world;
		p = game.player;
	}

	/** Advances the world as the frames do. */
	void run(float seconds) {
		// Loops while t < seconds, so run(0.25f) makes about 15 steps of 1/60 s. Float rounding in
		// t may add one extra step, so position checks need a tolerance.
		for (float t = 0; t < seconds; t += 1 / 60f) w.advance(1 / 60f);
	}

	/** Takes the frogs and the random props out, so that only what a test adds is in the player's way. */
	void noFrogs() {
		// Copies the bodies into an array before removing any, so removeBody does not alter the
		// collection being walked; only Actor bodies go.
		for (Body b : w.entities.bodies.toArray(Body.class)) if (b instanceof Actor) w.entities.removeBody(b);
		// Clears the props while keeping the bodies, as WorldTest checks.
		w.entities.clearObjects();
	}

	// Start: a square terrain, the props, the five frogs and the player, and the HUD over them.
	@Test
	void startShowsTerrainPropsFrogsAndHud() {
		assertEquals(w.terrain.sizeX, w.terrain.sizeZ);
		assertTrue(w.entities.staticObjects.size > 100);
		// Six bodies: the five frogs plus the player.
		assertEquals(6, w.entities.bodies.size);
		assertSame(p, w.player);
		// The HUD label is read after a render, which writes its text.
		game.render();
		String hud = game.info.getText().toString();
		assertTrue(hud.startsWith("Health: 100.0\nNo Weapon\nDelivery in 10 s\n"), hud);
		assertFalse(w.paused);
	}

	/** Degrees the player has turned from its first facing, +x. */
	float turned() {
		// atan2 of the forward vector's z and x gives the yaw in radians; abs counts a turn either
		// way as positive, so 36 means a tenth of a turn in either direction.
		return Math.abs(MathUtils.atan2(p.forward.z, p.forward.x)) * MathUtils.radDeg;
	}

	/**
	 * Each call adds another carried weapon to the player, which the switching test relies on to
	 * get three slots.
	 */
	Firearm arm() {
		Firearm gun = TestWorld.gun(p);
		p.equipWeapon(gun, true);
		return gun;
	}

	// Look: mouse moves turn the view, a tenth of the width a tenth of a turn; the pitch stays within -90..90.
	@Test
	void mouseTurnsViewWithinPitchLimits() {
		p.input.mouseMoved(100, 100);
		// x grows by 128 pixels between the moves, a tenth of the 1280 width that TestWorld's
		// mocked graphics report, so the view turns 36 degrees.
		p.input.mouseMoved(228, 100);
		assertEquals(36f, turned(), 0.01f);
		// A huge move up the screen saturates the pitch at its 90 limit; a huge move down
		// saturates it at -90.
		p.input.mouseMoved(228, -100000);
		assertEquals(90f, p.pitch);
		p.input.mouseMoved(228, 100000);
		assertEquals(-90f, p.pitch);
	}

	// Move: W and D walk over the ground; a prop and the terrain's edge hold the player back.
	@Test
	void wasdWalksOnGroundWithinPropsAndBounds() {
		noFrogs();
		// at aliases the collider's position vector, so it follows the player, and setting it
		// moves the player.
		Vector3 at = p.collider.position;
		when(input.isKeyPressed(Keys.W)).thenReturn(true);
		run(0.25f);
		assertEquals(1.75f, at.x, 0.15f); // 4 * 1.75 units a second, unarmed
		// The player's centre rides one collider radius above the terrain height under it.
		assertEquals(w.terrain.heightAt(at.x, at.z) + p.collider.radius, at.y, 0.01f);
		when(input.isKeyPressed(Keys.W)).thenReturn(false);
		when(input.isKeyPressed(Keys.D)).thenReturn(true);
		run(0.25f);
		assertEquals(1.75f, at.z, 0.15f);
		when(input.isKeyPressed(Keys.D)).thenReturn(false);

		// Returns the player to the origin, above the ground, to walk into the prop placed at x 3.
		at.set(0, 5, 0);
		prop(3f);
		when(input.isKeyPressed(Keys.W)).thenReturn(true);
		run(0.5f);
		assertEquals(0.7f, at.x, 0.1f); // the prop's face is at 2.2, the player's radius 1.5
		// The walk from x 47 halts at 48.5, however long W stays held.
		at.set(47f, 5, 0);
		run(0.5f);
		assertEquals(48.5f, at.x, 0.01f);
	}

	/**
	 * Places a new prop on the z = 0 line at the terrain height under x, and adds it to the
	 * world's objects.
	 */
	void prop(float x) {
		objects.Prop prop = Assets.factory.createProp();
		prop.transform.local.setPosition(new Vector3(x, w.terrain.heightAt(x, 0), 0));
		w.entities.addObject(prop);
	}

	// Jump: space lifts the player off the ground once per landing.
	@Test
	void spaceJumpsOncePerLanding() {
		noFrogs();
		// Lets the player settle onto the ground before the jump.
		run(0.2f);
		assertTrue(p.collider.grounded);
		when(input.isKeyJustPressed(Keys.SPACE)).thenReturn(true);
		run(1 / 60f);
		float rising = p.collider.velocity.y;
		assertTrue(rising > 5f && !p.collider.grounded);
		// SPACE is still stubbed as just pressed, but the player is airborne: no second jump
		// happens, and the upward velocity drops.
		run(1 / 60f);
		assertTrue(p.collider.velocity.y < rising);
		when(input.isKeyJustPressed(Keys.SPACE)).thenReturn(false);
		// With the stub off, the landing starts no new jump, and two seconds is long enough to
		// come down.
		run(2f);
		assertTrue(p.collider.grounded);
	}

	// Weapon delivery: unarmed, the HUD counts down; after 10 s a random firearm is equipped and shown.
	@Test
	void firearmDeliveredAfterTenSeconds() {
		noFrogs();
		// 9.9 s unarmed stays just short of the 10 s delivery; the next 0.2 s crosses it.
		run(9.9f);
		assertNull(p.currentWeapon);
		run(0.2f);
		assertNotNull(p.currentWeapon);
		game.render();
		// The HUD shows the delivered weapon's name, Firearm, followed by its ammo line.
		assertTrue(game.info.getText().toString().contains("\nFirearm\nAmmo: "));
	}

	// Fire: holding the left button fires at the weapon's rate: tracers, ammo down, the view kicked up,
	// the body hit hurt.
	@Test
	void holdingLeftButtonFires() throws Exception {
		noFrogs();
		Firearm gun = arm();
		// A target of radius 1 standing 3.5 along +x, the player's first facing, so it sits on the
		// firing line.
		Body target = new Body(w, 1f, 2f);
		target.collider.position.set(3.5f, 5f, 0f);
		w.entities.addBody(target);
		when(input.isButtonPressed(Buttons.LEFT)).thenReturn(true);
		run(0.5f);
		assertEquals(26, gun.ammoInClip, 1); // 8 rounds a second
		// A non-zero private particle count shows that tracers were spawned.
		assertTrue((Integer) TestWorld.field(w.particles, "count") > 0);
		// The recoil has lifted the pitch above 0.
		assertTrue(p.pitch > 0f);
		assertTrue(target.health < 100f);
	}

	// Aim: the right button brings the weapon to the sight and narrows the view; releasing restores it.
	@Test
	void rightButtonAimsAndNarrowsView() {
		noFrogs();
		Firearm gun = arm();
		when(input.isButtonPressed(Buttons.RIGHT)).thenReturn(true);
		run(0.5f);
		// Half a second brings aimAmount all the way to 1, and the camera's field of view then
		// equals the gun's aimFov.
		assertEquals(1f, gun.aimAmount);
		assertEquals(gun.aimFov, p.camera.fieldOfView, 0.01f);
		when(input.isButtonPressed(Buttons.RIGHT)).thenReturn(false);
		run(0.5f);
		assertEquals(Assets.fieldOfView, p.camera.fieldOfView, 0.01f);
	}

	// Reload: R reloads a clip that is not full; an empty clip reloads by itself.
	@Test
	void rReloadsAndEmptyClipReloadsItself() {
		noFrogs();
		Firearm gun = arm();
		// A partial clip gives R something to reload.
		gun.ammoInClip = 10;
		when(input.isKeyJustPressed(Keys.R)).thenReturn(true);
		// A single frame of just-pressed R starts the reload; the stub is cleared so the reload is
		// not requested again.
		run(1 / 60f);
		when(input.isKeyJustPressed(Keys.R)).thenReturn(false);
		run(1.1f);
		// Refilled to 30 from one of the three spare clips, leaving 2.
		assertEquals(30, gun.ammoInClip);
		assertEquals(2, gun.clipsRemaining);
		// With one round left, firing empties the clip, which then reloads by itself from a second
		// spare clip.
		gun.ammoInClip = 1;
		when(input.isButtonPressed(Buttons.LEFT)).thenReturn(true);
		run(0.2f);
		when(input.isButtonPressed(Buttons.LEFT)).thenReturn(false);
		run(1.1f);
		assertEquals(30, gun.ammoInClip);
		assertEquals(1, gun.clipsRemaining);
	}

	// Switch weapons: Q, the number keys and the wheel select among the carried weapons; the slots
	// line shows which.
	@Test
	void qNumberKeysAndWheelSwitchWeapons() {
		// Three guns fill slots 1 to 3 of the six slots the slots line shows.
		for (int i = 0; i < 3; i++) arm();
		p.input.keyDown(Keys.Q);
		assertEquals(0, p.selectedWeapon);
		p.input.keyDown(Keys.NUM_3);
		assertEquals(2, p.selectedWeapon);
		// Scrolling +1 from the third weapon wraps to the first; two -1 steps then wrap back to
		// the third and reach the second.
		p.input.scrolled(0, 1);
		assertEquals(0, p.selectedWeapon);
		p.input.scrolled(0, -1);
		p.input.scrolled(0, -1);
		StringBuilder slots = new StringBuilder();
		p.appendWeaponSlots(slots);
		// The selected slot is bracketed and the empty slots are dashes, six slots in all.
		assertEquals(" 1  [2]  3   -   -   -  ", slots.toString());
		assertSame(p.weapons.get(1), p.currentWeapon);
	}

	// Target line: the HUD names the frog under the crosshair, with its distance.
	@Test
	void hudNamesFrogUnderCrosshair() {
		noFrogs();
		Frog frog = new Frog(w);
		// The frog stands 6.2 along +x at y 0; the HUD rounds the measured distance of about 4.7
		// to 5 m.
		frog.collider.position.set(6.2f, 0f, 0f);
		w.entities.addBody(frog);
		game.render();
		game.render();
		assertEquals(4.7f, p.aimTarget.distance, 0.2f);
		assertTrue(game.info.getText().toString().endsWith("\nFrog 5 m"));
	}

	// Interact: E calls update on the entity under the crosshair, with its distance.
	@Test
	void eUpdatesEntityUnderCrosshair() {
		noFrogs();
		// A mocked entity whose bounds span -60..60 on every axis, so any spatial lookup contains
		// it, and whose ray distance is 2 for any ray.
		Entity thing = mock(Entity.class);
		when(thing.rayDistance(any())).thenReturn(2f);
		doAnswer(i -> i.<Vector3>getArgument(0).set(-60, -60, -60)).when(thing).getMin(any());
		doAnswer(i -> i.<Vector3>getArgument(0).set(60, 60, 60)).when(thing).getMax(any());
		w.entities.addObject(thing);
		run(1 / 60f);
		// Without E the entity is never updated, even while under the crosshair.
		verify(thing, never()).update(anyFloat());
		when(input.isKeyJustPressed(Keys.E)).thenReturn(true);
		run(1 / 60f);
		// update receives the ray distance, 2, as its argument.
		verify(thing).update(2f);
	}

	// Resize: the 16:9 render stays letterboxed, centred, in any window size.
	@Test
	void resizeLetterboxesTheRender() throws Exception {
		// The viewport is a private field of the scene, read by reflection.
		Viewport v = (Viewport) TestWorld.field(game.scene, "viewport");
		// A square window limits the render by its width: full width 1000, height 1000 * 9 / 16 =
		// 562.5, and equal bars above and below.
		game.resize(1000, 1000);
		assertEquals(1000, v.getScreenWidth());
		assertEquals(1000 * 9 / 16f, v.getScreenHeight(), 1f);
		assertEquals(1000, 2 * v.getScreenY() + v.getScreenHeight(), 1);
		// A 4:1 window limits the render by its height: height 500, width about 889, and equal
		// bars at the sides.
		game.resize(2000, 500);
		assertEquals(500, v.getScreenHeight());
		assertEquals(2000, 2 * v.getScreenX() + v.getScreenWidth(), 1);
	}

	// Pause: minimising pauses the world; restoring resumes it without a jump of the view.
	@Test
	void pauseStopsWorldAndResumeSkipsFirstMouseMove() {
		noFrogs();
		// Sets the last mouse position before the pause.
		p.input.mouseMoved(100, 100);
		game.pause();
		float t = w.elapsedTime;
		// While paused, advance leaves elapsedTime unchanged.
		run(1f);
		assertEquals(t, w.elapsedTime);
		game.resume();
		// The first move after resume jumps 800 pixels, yet the view does not turn.
		p.input.mouseMoved(900, 600);
		assertEquals(0f, turned());
		run(0.1f);
		assertTrue(w.elapsedTime > t);
	}

	// Frogs: a frog emerges where it respawns, then hops at the player and bites for its damage.
	@Test
	void frogEmergesApproachesAndBites() {
		noFrogs();
		Frog frog = new Frog(w);
		frog.respawn();
		Vector3 spawn = frog.collider.position.cpy();
		// For 1.9 s after respawn, the frog stays at its spawn x while it emerges.
		run(1.9f);
		assertEquals(spawn.x, frog.collider.position.x, 0.01f);
		frog.placeAt(8f, 0f);
		// Steps one frame at a time until the first bite, for at most 600 frames (10 s), so the
		// check sees exactly one bite of 10.
		for (int i = 0; i < 600 && p.health == 100f; i++) run(1 / 60f);
		assertEquals(90f, p.health);
		// The frog has hopped more than 3 units toward the player to bite.
		assertTrue(frog.collider.position.x < 5f);
	}

	// Frogs: a spitting frog spits at the player from 6 units; the shot hurts it and goes back to the pool.
	@Test
	void spitFrogShotHitsPlayerAndReturnsToPool() {
		noFrogs();
		SpitFrog frog = new SpitFrog(w);
		frog.respawn();
		frog.placeAt(6f, 0f);
		// Stops at the first hit, so the 2 points lost come from one spit.
		for (int i = 0; i < 600 && p.health == 100f; i++) run(1 / 60f);
		assertEquals(98f, p.health);
		// No projectile is left among the dynamic objects.
		assertEquals(0, w.entities.dynamicObjects.size);
		assertTrue(w.projectilePool.getFree() > 0);
	}

	// Frogs: a frog shot to 0 health dives, leaves the world and comes back.
	@Test
	void shotFrogDiesAndRespawns() {
		noFrogs();
		Frog frog = new Frog(w);
		frog.respawn();
		assertTrue(frog.handleHit(150f, Team.Player, DamageSource.Firearm));
		run(0.5f);
		// Half a second after the hit the frog is still dead; within another second it is back at
		// full health and among the bodies.
		assertTrue(frog.dead);
		run(1f);
		assertFalse(frog.dead);
		assertEquals(100f, frog.health);
		assertTrue(w.entities.bodies.contains(frog, true));
	}

	// Damage and death: a hit lowers the health on a red HUD; at 0 the world stops and the stats open.
	@Test
	void hitTurnsHudRedAndDeathOpensStats() {
		noFrogs();
		p.handleHit(30f, Team.NPC, DamageSource.Melee);
		game.render();
		assertTrue(game.info.getText().toString().startsWith("Health: 70.0\n"));
		// Once the player takes damage, the HUD label turns red.
		assertEquals(Color.RED, game.info.getColor());
		// Counted before the fatal hit, so the stats screen shows up as one more HUD actor.
		int actors = game.hud.getActors().size;
		// 70 more brings the health to exactly 0.
		p.handleHit(70f, Team.NPC, DamageSource.Melee);
		assertTrue(w.paused);
		assertEquals(actors + 1, game.hud.getActors().size);
	}

	// Stats: the records, the health graph gaining a value each second, and the tabs switching.
	@Test
	void statsScreenShowsRecordsAndGraphTabs() throws Exception {
		noFrogs();
		run(3f);
		// Three seconds give three health values in the first series, one per second.
		assertEquals(3, w.stats.notices.first().values.size);
		Firearm gun = arm();
		// 2 hits out of 4 shots give the 0.5 hit ratio that the records line shows.
		gun.hitCount = 2f;
		gun.shotsFired = 4f;
		gun.damageDealt = 10f;
		w.stats.record(gun);
		p.handleHit(100f, Team.NPC, DamageSource.Melee);
		// The stats screen is the last HUD actor, which peek reads.
		Table content = (Table) game.hud.getActors().peek();
		// Child 0 is the tab row, and child 1 is the page below it.
		Table records = (Table) content.getChildren().get(1);
		assertEquals("Best hit ratio: Firearm, 0.5", ((Label) records.getChildren().first()).getText().toString());
		Table tabs = (Table) content.getChildren().first();
		// Calls the second tab's click listener directly, with a null event.
		for (EventListener l : tabs.getChildren().get(1).getListeners())
			if (l instanceof ClickListener) ((ClickListener) l).clicked(null, 0, 0);
		// After the switch, the page's first child is an Image.
		assertTrue(((Table) content.getChildren().get(1)).getChildren().first() instanceof Image);
		// A series with no value above zero is plotted at the scale of a maximum of 1.
		Method max = GraphPanel.class.getDeclaredMethod("maxValue", FloatArray.class);
		max.setAccessible(true);
		assertEquals(1f, max.invoke(new GraphPanel(64, 64), FloatArray.with(-3, 0)));
	}

	// Touch: the joystick moves the player (the stage takes its touches first), dragging elsewhere
	// turns the view, and a second tap within 400 ms fires.
	@Test
	void touchJoystickDragAndDoubleTap() {
		// create reads the flag while building the controls, so it is set only around start and
		// reset after, which leaves the other tests on mouse input.
		Assets.touchControls = true;
		game = new FrogGame();
		start();
		Assets.touchControls = false;
		noFrogs();
		ArgumentCaptor<InputProcessor> in = ArgumentCaptor.forClass(InputProcessor.class);
		// The last processor the game set on the mocked Input is the one taken as the touch entry
		// point.
		verify(input, atLeastOnce()).setInputProcessor(in.capture());
		InputProcessor touch = in.getValue();
		game.render();
		// A touch at 120,600 dragged 150 pixels up drives forward; 15 frames, a quarter second,
		// walk 1.75 along +x without turning.
		touch.touchDown(120, 600, 0, 0);
		touch.touchDragged(120, 450, 0);
		for (int i = 0; i < 15; i++) game.render();
		assertEquals(1.75f, p.collider.position.x, 0.15f);
		assertEquals(0f, turned());
		touch.touchUp(120, 450, 0, 0);

		touch.touchDown(640, 360, 0, 0);
		// A drag from the screen centre by 128 pixels, a tenth of the width, turns 36 degrees, as
		// the mouse does.
		touch.touchDragged(768, 360, 0);
		assertEquals(36f, turned(), 0.01f);
		touch.touchUp(768, 360, 0, 0);
		// One tap does not fire; the next touchDown comes well within 400 ms of it, so it counts
		// as the second tap.
		assertFalse(p.firing);
		Firearm gun = arm();
		touch.touchDown(640, 360, 0, 0);
		assertTrue(p.firing);
		for (int i = 0; i < 10; i++) game.render();
		// Ten frames of fire spend one round.
		assertEquals(29, gun.ammoInClip);
	}
}
