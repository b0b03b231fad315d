/*
 * Builds 20 firearms from Randoms seeded 0 to 19 and replays each one's tags on a plain gun. It
 * checks that every tag changes the stats and that the replayed gun ends up equal to the created
 * one.
 */
package app.combat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

import game.TestWorld;
import weapons.WeaponFactory;

class WeaponFactoryTest {
	// A created firearm's tags are exactly the attacks it got: each tagged attack changes a fresh
	// firearm, and all of them together give the created firearm's stats.
	@Test
	void tagsNameExactlyTheAttacksApplied() {
		TestWorld.get();
		for (int i = 0; i < 20; i++) {
			Firearm made = WeaponFactory.create(new Random(i));
			Firearm expected = TestWorld.gun(null);
			assertFalse(made.tags.isEmpty());
			for (String tag : made.tags) {
				String before = stats(expected);
				byName(tag).apply(expected);
				assertNotEquals(before, stats(expected), tag);
			}
			assertEquals(stats(expected), stats(made));
		}
	}

	/**
	 * Finds an attack by its name among the four kinds; an unknown tag fails the test.
	 */
	static Attack byName(String name) {
		for (Attack a : new Attack[] { new RapidFire(), new Scatter(), new BurstFire(), new ExtendedClip() })
			if (a.name.equals(name)) return a;
		throw new AssertionError("unknown tag " + name);
	}

	/**
	 * Joins the compared fields into one string, so two guns compare in a single assertion and a
	 * failure shows every value.
	 */
	static String stats(Firearm f) {
		return f.fireRate + " " + f.damage + " " + f.pelletCount + " " + f.aimTolerance + " "
				+ f.clipCapacity + " " + f.ammoInClip + " " + f.autoReload + " " + f.shotsPerBurst + " " + f.pauseDuration;
	}
}
