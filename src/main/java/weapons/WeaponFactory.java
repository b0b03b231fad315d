/*
 * Builds a firearm with a gun skeleton and sounds, 2 to 4 spare clips and a random set of attacks,
 * each applied at most once.
 */
package weapons;

import java.util.Random;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.combat.Attack;
import app.combat.BurstFire;
import app.combat.ExtendedClip;
import app.combat.Firearm;
import app.combat.RapidFire;
import app.combat.Scatter;
import app.combat.WeightedPicker;
import assets.Assets;
import skeleton.Skeleton;

/**
 * Builds the random firearms the player is given.
 */
public class WeaponFactory {
	/** Chance to add one more attack after each one applied. */
	public static final float MORE_CHANCE = 0.5f;
	static final WeightedPicker picker = new WeightedPicker();

	public static Firearm create(Random random) {
		Assets a = Assets.instance;
		Firearm f = new Firearm(null, new Firearm.Init(new Skeleton(a.gunModel, "gun"), a.shotSound,
				new Vector3(0f, 0.1f, -1.5f), a.shotSound, a.reloadSound));
		// nextInt(3) gives 0 to 2, so the gun gets 2 to 4 spare clips.
		f.clipsRemaining = 2 + random.nextInt(3);
		// Fresh attack objects are made for each weapon.
		Attack[] attacks = { new RapidFire(), new Scatter(), new BurstFire(), new ExtendedClip() };
		Array<Attack> taken = new Array<>();
		Attack attack;
		// The picker is given the attacks already taken, and a null result ends the loop.
		while ((attack = picker.pickItem(attacks, taken)) != null) {
			attack.apply(f);
			taken.add(attack);
			// The loop stops when the MORE_CHANCE roll fails, so at least one attack is applied
			// whenever the picker returns one.
			if (!picker.rollChance(MORE_CHANCE)) break;
		}
		return f;
	}
}
