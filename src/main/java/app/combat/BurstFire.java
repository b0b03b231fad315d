/*
 * Sets a firearm to three-shot bursts with a pause of 0.3 and turns off automatic reloading.
 */
package app.combat;

/** Three-round bursts, then the trigger must be released. */
public class BurstFire extends Attack {
	public BurstFire() {
		super("Burst", 1f, true);
	}

	@Override
	void applyEffect(Firearm f) {
		f.autoReload = false;
		f.shotsPerBurst = 3;
		f.pauseDuration = 0.3f;
	}
}
