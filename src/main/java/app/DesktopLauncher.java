/*
 * Desktop entry point: reads the touch flag from the first argument, then opens a 1280 by 720
 * window capped at 60 frames per second running FrogGame.
 */
package app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import assets.Assets;

/** Starts the game in a desktop window; the argument touch turns on the touch controls. */
public class DesktopLauncher {
	public static void main(String[] args) {
		// This is set before FrogGame.create runs, so isTouchDevice already sees it when the HUD
		// is built.
		Assets.touchControls = args.length > 0 && args[0].equals("touch");
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Frogs");
		config.setWindowedMode(1280, 720);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new FrogGame(), config);
	}
}
