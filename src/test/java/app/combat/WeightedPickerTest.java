/*
 * Checks WeightedPicker.pickItem against a list of attacks already taken.
 */
package app.combat;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.utils.Array;

class WeightedPickerTest {
	// pickItem skips unique attacks already taken, keeps the others pickable, and gives null when none is left.
	@Test
	void pickItemSkipsTakenEnabledAttacks() {
		WeightedPicker picker = new WeightedPicker();
		Attack scatter = new Scatter(), burst = new BurstFire(), rapid = new RapidFire();
		Attack[] exclusive = { scatter, burst };
		Array<Attack> taken = Array.with(scatter);
		// 50 draws leave no room for a lucky pick: with scatter taken, burst must come back every
		// time.
		for (int i = 0; i < 50; i++) assertSame(burst, picker.pickItem(exclusive, taken));
		taken.add(burst);
		assertNull(picker.pickItem(exclusive, taken));
		taken.add(rapid);
		// RapidFire is in the taken list, yet it is still returned.
		assertSame(rapid, picker.pickItem(new Attack[] { scatter, burst, rapid }, taken));
	}
}
