package app.combat;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.utils.FloatArray;

import com.badlogic.gdx.graphics.Color;

public class Stats {
	public String bestWeapon = "None";
	public float bestRatio = 0;
	public String longestName = "None";
	public float longestTime = 0f;
	public int hitCount = 0;

	/**
	 * Unordered array: removing a listener can reorder the rest, so refresh order is not fixed.
	 */
	public Array<Notice> listeners = new Array<>(false, 8);

	public static abstract class Notice {
		public final String title;
		public final Color color;
		public FloatArray mesh;

		protected Notice(String title, Color color) {
			this.title = title;
			this.color = color;
			// The Player's health notice appends one value on every refresh, so the buffer grows
			// with each call.
			mesh = new FloatArray(true, 1024);
		}

		protected abstract void refresh();
	}

	/** Records the results of a firearm. */
	public void record(Firearm i) {
		float ratio = i.hitCount / i.shotsFired;
		// With >=, a later equal result replaces the earlier one.
		if (ratio >= bestRatio) {
			bestWeapon = i.displayName;
			bestRatio = ratio;
		}

		if (i.damageDealt >= longestTime) {
			longestTime = i.damageDealt;
			longestName = i.displayName;
		}
	}

	public void refreshAll() {
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).refresh();
		}
	}

}
