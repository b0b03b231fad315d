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
		// Walks the weights and subtracts each one: weights {1,3} with a roll of 2.5 give index 1.
		// If no weight takes the roll, including an empty array, the result is 0.
		float chance = MathUtils.random(total);
		for (int i = 0; i < weights.length; i++) {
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
	public Attack pickItem(Attack[] valids, Array<Attack> available) {
		float total = 0;
		// This filter must match the one in the selection loop, or the total and the walk
		// disagree.
		for (Attack i : valids) {
			if (!i.enabled || !available.contains(i, true)) {
				total += i.weight;
			}
		}
		if (total == 0) return null;

		float chance = MathUtils.random(total);

		for (Attack i : valids) {
			if (!i.enabled || !available.contains(i, true)) {
				if (chance < i.weight) {
					return i;
				} else {
					chance -= i.weight;
				}
			}
		}

		return null;
	}

}
