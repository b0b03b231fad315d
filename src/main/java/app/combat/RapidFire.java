/*
 * Multiplies fire rate by 1.5 and damage by 0.8; applied twice, these become 2.25 and 0.64 times
 * the base.
 */
package app.combat;

/** Fires half again as fast, each shot a little weaker. Stacks. */
public class RapidFire extends Attack {
	public RapidFire() {
		super("Rapid", 3f, false);
	}

	@Override
	void applyEffect(Firearm f) {
		f.fireRate *= 1.5f;
		f.damage *= 0.8f;
	}
}
