/*
 * Makes each shot six pellets with an aim tolerance of 0.08, and halves the fire rate.
 */
package app.combat;

/** Six pellets per shot in a wide cone. */
public class Scatter extends Attack {
	public Scatter() {
		super("Scatter", 1f, true);
	}

	@Override
	void applyEffect(Firearm f) {
		f.pelletCount = 6;
		f.aimTolerance = 0.08f;
		f.fireRate *= 0.5f;
	}
}
