/*
 * Tracks the best hit ratio and the highest damage among recorded firearms, and holds Notice
 * objects whose refresh adds a sample to their values; refreshAll calls refresh on each notice in
 * array order.
 */
package app.combat;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.utils.FloatArray;

import com.badlogic.gdx.graphics.Color;

public class Stats {
	public String bestWeapon = "None";
	public float bestRatio = 0;
	public String mostDamageName = "None";
	public float mostDamage = 0f;
	public int hitCount = 0;

	/**
	 * Unordered array: removing a notice can reorder the rest, so refresh order is not fixed.
	 */
	public Array<Notice> notices = new Array<>(false, 8);

	public static abstract class Notice {
		public final String title;
		public final Color color;
		public FloatArray values;

		protected Notice(String title, Color color) {
			this.title = title;
			this.color = color;
			// Ordered, with room for 1024 samples before it has to grow.
			values = new FloatArray(true, 1024);
		}

		protected abstract void refresh();
	}

	/** Records the results of a firearm. */
	public void record(Firearm f) {
		float ratio = f.hitCount / f.shotsFired;
		// Because the test is >=, a later firearm that ties the current best replaces it, so the
		// latest name wins.
		if (ratio >= bestRatio) {
			bestWeapon = f.displayName;
			bestRatio = ratio;
		}

		if (f.damageDealt >= mostDamage) {
			mostDamage = f.damageDealt;
			mostDamageName = f.displayName;
		}
	}

	public void refreshAll() {
		for (int i = 0; i < notices.size; i++) {
			notices.get(i).refresh();
		}
	}

}
