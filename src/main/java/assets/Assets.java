/*
 * Holds the game's settings as static fields and its loaded resources as fields of the single
 * instance that the constructor stores in instance. The constructor queues every texture, model
 * and sound on the shared AssetManager, waits in finishLoading, fetches each one by its path and
 * builds a default skin for labels, buttons and the touchpad. The constructor must run before
 * anything reads instance, skin, the resource fields or the factory. isTouchDevice also needs
 * Gdx.app to be set.
 */
package assets;

import java.util.Random;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Touchpad.TouchpadStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import objects.Prop;

/**
 * Settings and every loaded resource, all loaded through manager.
 */
public class Assets {
	public static Assets instance;
	public static final AssetManager manager = new AssetManager();
	public static Skin skin;
	public static final Random random = MathUtils.random;
	public static final Factory factory = new Factory();

	public static float fieldOfView = 80f;
	public static boolean invertY = false;
	public static float sensitivity = 1f;
	/** Master volume of every sound. */
	public static float soundVolume = 1f;
	/** Height of the frame buffers the scene is drawn into. */
	public static int renderHeight = 720;
	/** Set by the launcher's argument "touch": touch controls with the mouse as the finger. */
	public static boolean touchControls = false;

	public final Model frogModel;
	public final Model gunModel;
	public final Model propModel;
	public final Texture particleTexture;
	public final TextureRegion flashTexture;
	public final Sound[] walkSounds;
	public final Sound[] deathSounds;
	public final Sound enemyDeathSound;
	public final Sound emergeSound;
	public final Sound shotSound;
	public final Sound reloadSound;
	public final Sound lowAmmoSound;

	public Assets() {
		// instance is set before loading starts, so it refers to this object even while its fields
		// are still being filled.
		instance = this;
		String[] textures = { "textures/grass.png", "textures/particle.png", "textures/flash.png" };
		// These calls only queue the files; nothing can be fetched until finishLoading returns.
		for (String t : textures) manager.load(t, Texture.class);
		String[] models = { "models/frog.g3dj", "models/gun.g3dj", "models/prop.g3dj" };
		for (String m : models) manager.load(m, Model.class);
		String[] sounds = { "walk1", "walk2", "death1", "death2", "enemy_death", "emerge", "shot", "reload",
				"low_ammo" };
		for (String s : sounds) manager.load("sounds/" + s + ".wav", Sound.class);
		// Blocks until every queued file is loaded; the AssetManager throws if any file fails to
		// load.
		manager.finishLoading();

		// Each resource is fetched by the same path it was queued under.
		frogModel = manager.get(models[0]);
		gunModel = manager.get(models[1]);
		propModel = manager.get(models[2]);
		particleTexture = manager.get(textures[1]);
		// The flash texture is wrapped in a region that covers the whole texture.
		flashTexture = new TextureRegion(manager.get(textures[2], Texture.class));
		walkSounds = new Sound[] { sound("walk1"), sound("walk2") };
		deathSounds = new Sound[] { sound("death1"), sound("death2") };
		enemyDeathSound = sound("enemy_death");
		emergeSound = sound("emerge");
		shotSound = sound("shot");
		reloadSound = sound("reload");
		lowAmmoSound = sound("low_ammo");

		// Every default style in the skin shares this built-in font.
		BitmapFont font = new BitmapFont();
		skin = new Skin();
		skin.add("default", font);
		skin.add("default", new LabelStyle(font, Color.WHITE));
		// A text button style with no up, down or checked drawable, so buttons show only their
		// text.
		skin.add("default", new TextButtonStyle(null, null, null, font));
		// The particle texture serves as the touchpad knob, with a minimum size of 48 by 48, and
		// the same image at half alpha serves as the background.
		TextureRegionDrawable knob = new TextureRegionDrawable(particleTexture);
		knob.setMinSize(48f, 48f);
		skin.add("default", new TouchpadStyle(knob.tint(new Color(1f, 1f, 1f, 0.5f)), knob));
	}

	/**
	 * The name must be one of the sound names queued above, because the path is rebuilt the same
	 * way.
	 */
	private static Sound sound(String name) {
		return manager.get("sounds/" + name + ".wav");
	}

	public static boolean isTouchDevice() {
		ApplicationType type = Gdx.app.getType();
		// True on Android and iOS, and on any platform when the launcher set the touch flag.
		return type == ApplicationType.Android || type == ApplicationType.iOS || touchControls;
	}

	/**
	 * Builds props from the loaded prop model, so the Assets constructor must have run first.
	 */
	public static class Factory {
		public Prop createProp() {
			return new Prop(instance.propModel);
		}
	}
}
