/*
 * Picks at random in proportion to weights: it rolls a value in [0, total) and walks the weights,
 * subtracting each one until the roll falls below one.
 */
package app.combat;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.utils.Array;

public class WeightedPicker implements Picker {

	@Override
	public int pickIndex(float[] weights) {
		float total = 0;
		for (float f : weights) {
			total += f;
		}
		float chance = MathUtils.random(total);
		for (int i = 0; i < weights.length; i++) {
			// For weights {1, 3}, a roll of 2.5 fails the first weight, drops to 1.5 and picks
			// index 1.
			if (chance < weights[i]) {
				return i;
			} else {
				chance -= weights[i];
			}
		}
		return 0;
	}

	@Override
	public boolean rollChance(float chance) {
		return MathUtils.randomBoolean(chance);
	}

	@Override
	public Attack pickItem(Attack[] attacks, Array<Attack> taken) {
		float total = 0;
		for (Attack attack : attacks) {
			// Unique attacks already in taken, matched by identity, are left out of both the total
			// and the walk.
			if (!attack.unique || !taken.contains(attack, true)) {
				total += attack.weight;
			}
		}
		if (total == 0) return null;

		float chance = MathUtils.random(total);

		for (Attack attack : attacks) {
			if (!attack.unique || !taken.contains(attack, true)) {
				if (chance < attack.weight) {
					return attack;
				} else {
					chance -= attack.weight;
				}
			}
		}

		return null;
	}

}
