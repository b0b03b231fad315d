/*
 * Raises clip capacity by 15 and refills the clip to match; applied twice, a 10-round clip becomes
 * 40 and starts full.
 */
package app.combat;

/** Fifteen more rounds in each clip. Stacks. */
public class ExtendedClip extends Attack {
	public ExtendedClip() {
		super("Extended", 2f, false);
	}

	@Override
	void applyEffect(Firearm f) {
		f.clipCapacity += 15;
		f.ammoInClip = f.clipCapacity;
	}
}
