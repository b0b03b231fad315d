/*
 * Checks Firearm.update directly against the shared TestWorld player, covering round cost,
 * reloading and the drop when out of clips. Each test starts with a fresh gun equipped and a fresh
 * particle pool, so the particle count reflects only this gun's tracers.
 */
package app.combat;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.math.Vector3;

import game.GameWorld;
import game.TestWorld;
import particles.ParticlePool;

class FirearmTest {
	final GameWorld g = TestWorld.get();
	final Player p = TestWorld.p;
	Firearm f;

	@BeforeEach
	void arm() {
		// Clears the weapons, the selection and the input flags that earlier tests may have left
		// on the shared player.
		p.weapons.clear();
		p.selectedWeapon = -1;
		p.firing = p.reloadRequested = false;
		g.particles = new ParticlePool();
		f = TestWorld.gun(p);
		p.equipWeapon(f, true);
	}

	// Holding the trigger fires a tracer per pellet and pushes the player back; a fire cycle costs one
	// round, not one per pellet.
	@Test
	void firesTracersAndSpendsOneRoundPerCycle() throws Exception {
		f.pelletCount = 6;
		// With the trigger not held, an update spawns no tracers.
		f.update(0.01f);
		assertEquals(0, TestWorld.field(g.particles, "count"));
		p.firing = true;
		Vector3 pushed = p.collider.position.cpy().mulAdd(p.camera.direction, f.recoilKick);
		f.update(0.01f);
		assertEquals(6, TestWorld.field(g.particles, "count"));
		assertTrue(pushed.epsilonEquals(p.collider.position, 1e-5f)); // pushed back along the view
		// The first shot has not spent a round yet; the round is taken once a full cycle of
		// 1/fireRate has passed.
		assertEquals(30, f.ammoInClip);
		f.update(1.1f / f.fireRate);
		assertEquals(29, f.ammoInClip);
	}

	// A reload request reloads a clip that is not full: full after 1/reloadSpeed s, one clip fewer.
	@Test
	void reloadsClipThatIsNotFull() {
		f.reloadSpeed = 2;
		p.reloadRequested = true;
		f.update(0.01f);
		assertEquals(3, f.clipsRemaining); // a full clip is not reloaded
		f.ammoInClip = 10;
		f.update(0.01f);
		assertFalse(p.reloadRequested);
		// 0.9 of the reload time leaves the clip as it was; the next 0.2 completes the reload.
		f.update(0.9f / f.reloadSpeed);
		assertEquals(10, f.ammoInClip);
		f.update(0.2f / f.reloadSpeed);
		assertEquals(30, f.ammoInClip);
		assertEquals(2, f.clipsRemaining);
	}

	// Out of clips, the firearm drops itself: no weapons left, none held, delivery countdown back to 10.
	@Test
	void dropsItselfWhenOutOfClips() {
		// A one-round clip with two spares: the gun fires, refills twice, then runs dry.
		f.clipCapacity = f.ammoInClip = 1;
		f.clipsRemaining = 2;
		p.deliveryTimer = 3;
		p.firing = true;
		// Stops once the gun is no longer current, after at most 100 updates of 0.05 s.
		for (int i = 0; i < 100 && p.currentWeapon == f; i++) f.update(0.05f);
		assertEquals(0, p.weapons.size);
		assertNull(p.currentWeapon);
		assertEquals(10f, p.deliveryTimer);
	}
}
