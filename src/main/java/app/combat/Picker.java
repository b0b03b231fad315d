package app.combat;

import com.badlogic.gdx.utils.Array;

/**
 * Weights are relative and need not add up to 1.
 */
public interface Picker {

	/** Choose a weighted index from an array of weights */
	public int pickIndex(float[] weights);

	/** Return true on success */
	public boolean rollChance(float chance);

	/**
	 * Choose one weighted attack, skipping unique attacks already contained
	 * in the array, returning null if none are available
	 */
	public Attack pickItem(Attack[] attacks, Array<Attack> taken);
}
