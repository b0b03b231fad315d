package app.combat;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.Input.Buttons;

import com.badlogic.gdx.Input.Keys;

import com.badlogic.gdx.InputAdapter;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.graphics.PerspectiveCamera;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.math.collision.Ray;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.utils.TimeUtils;

import assets.Assets;

import targeting.Target;

import game.GameWorld;

import game.HitHandler;

import game.Labeler;

import game.Updatable;

import enemies.Body;

import weapons.WeaponFactory;

/** The Player controller. */
public class Player extends Body {
	/**
	 * Shared scratch vectors, static and so common to every Player. getShotPoint returns
	 * tempVector2 itself, so callers must copy it before the next call.
	 */
	public static final Vector3 tempVector = new Vector3();
	public static final Vector3 tempVector2 = new Vector3();

	/** The camera attached to the Player */
	public PerspectiveCamera camera;
	public Ray aimRay;
	public Ray shotRay;

	private float lastX, lastY;
	public float turnSpeed = 360f, pitch = 0;
	public float recoil = 0, walkSpeed = 4f;
	public float jumpSpeed = 6;

	/** Side vector perpendicular to the view direction. */
	private final Vector3 side = new Vector3();
	/** Movement input along the view direction (x) and sideways (y). */
	public final Vector2 moveInput = new Vector2();

	public int weaponSlots = 6;
	public Array<Weapon> weapons = new Array<>();
	/**
	 * -1 means no weapon is selected; dropWeapon returns to -1 when the list empties.
	 */
	public int selectedWeapon = -1;
	/** The weapon currently equipped. */
	public Weapon currentWeapon = null;
	/** Time until a free weapon is delivered while no weapon is equipped */
	public float deliveryTimer = 10f;
	public boolean firing = false;
	public boolean aiming = false;
	public boolean reloadRequested = false;

	/** Input controller */
	public PlayerInput input;

	/** Last checked targets */
	public Target aimTarget = new Target(), shotTarget = new Target();
	/**
	 * While true, the next mouse move only records the pointer position, so the first reading
	 * cannot turn the view with one large delta.
	 */
	private boolean firstMove;

	public Player(GameWorld world) {
		super(world, 1.5f, 0.375f);

		// Attach camera
		camera = world.camera;

		// Create input controller
		this.input = Assets.isTouchDevice() ? new TouchInput() : new DesktopInput();

		// The camera eye sits 1.125 above the collider position; step applies the same offset
		// again after moving.
		camera.position.set(collider.position);
		camera.position.add(0, 1.125f, 0);

		firstMove = true;

		// Both values get the same factor, so the player starts at full health.
		maxHealth *= world.healthScale;
		health *= world.healthScale;

		world.stats.notices.add(new Stats.Notice("Player Health", Color.RED) {
			@Override
			protected void refresh() {
				values.add(health);
			}
		});
	}

	/** Get ray for center of screen. */
	public Ray screenCenterRay() {
		return camera.getPickRay(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f);
	}

	public String getTargetName() {
		Target target = aimTarget;
		final String name;
		if (target.entity != null && target.entity instanceof Labeler) {
			name = ((Labeler) target.entity).format(target.distance);
		} else if (target.body != null && target.body instanceof Labeler) {
			name = ((Labeler) target.body).format(target.distance);
		} else {
			name = null;
		}
		// Never returns null: a target with no Labeler gives an empty string.
		return name == null ? "" : name;
	}

	/**
	 * The point lies at most world.viewDistance along the ray, e.g. hit distance 50 with
	 * viewDistance 20 gives the point 20 units out.
	 */
	public Vector3 getShotPoint() {
		return tempVector2.set(shotRay.origin).mulAdd(shotRay.direction,
				Math.min(shotTarget.distance, world.viewDistance));
	}

	public boolean isFull() {
		return weapons.size >= weaponSlots;
	}

	public void jump() {
		addVerticalVelocity(jumpSpeed);
	}

	/** Called when view is rotated. */
	public void rotateView(int screenX, int screenY) {
		// Calculate new pitch/yaw angles
		final float dyaw = (screenX - lastX) / Gdx.graphics.getWidth(),
				dpitch = ((Assets.invertY ? screenY : lastY) - (Assets.invertY ? lastY
						: screenY)) / Gdx.graphics.getHeight();
		// Stored before the pause check, so moves made while paused are not applied on resume.
		lastX = screenX;
		lastY = screenY;

		// Do nothing if the game is paused
		if (world.paused) return;

		// Rotate view
		final float angle = turnSpeed * Assets.sensitivity;
		// Deltas are fractions of the screen size: a full-width drag with turnSpeed 360 and
		// sensitivity 1 turns 360 degrees. Pitch stays within -90..90.
		pitch = MathUtils.clamp(pitch + dpitch * angle, -90f,
				90f);
		forward.rotate(Vector3.Y, -angle * dyaw);
	}

	/** Select next weapon. Cycles wrap. */
	public void nextWeapon() {
		if (weapons.size == 0) return;
		selectWeapon((selectedWeapon + 1) % weapons.size);
	}

	/** Select previous weapon. Cycles wrap. */
	public void previousWeapon() {
		if (weapons.size == 0) return;
		// Adding size keeps the left side non-negative, since Java's % of a negative is negative:
		// size 3, selected 0 gives 2.
		selectWeapon((selectedWeapon + weapons.size - 1) % weapons.size);
	}

	/** Removes the selected weapon. */
	public void dropWeapon() {
		// Requires a valid selectedWeapon. Afterwards the selection clamps to the new last slot;
		// an empty list resets the field of view and restarts the delivery countdown.
		weapons.removeIndex(selectedWeapon);
		selectedWeapon = Math.min(selectedWeapon, weapons.size - 1);
		if (selectedWeapon >= 0) {
			selectWeapon(selectedWeapon);
		} else {
			currentWeapon = null;
			camera.fieldOfView = Assets.fieldOfView;
			deliveryTimer = 10f;
		}
	}

	/** Render the weapon model. */
	public void drawWeapon(GameWorld world) {
		if (currentWeapon != null) {
			currentWeapon.render(world);
		}
	}

	public void requestMouseReset() {
		firstMove = true;
	}

	/** Interact with held object or hit object */
	public void interact() {
		Target target = aimTarget;
		if (target.entity != null && target.entity instanceof Updatable)
			((Updatable) target.entity).update(target.distance);
		else if (target.body != null && target.body instanceof Updatable)
			((Updatable) target.body).update(target.distance);
	}

	@Override
	public boolean handleHit(float damage, HitHandler.Team team,
			HitHandler.DamageSource src) {
		world.avatar.onHit();
		return super.handleHit(damage, team, src);
	}

	@Override
	public void die() {
		world.avatar.onDeath();
		super.die();
	}

	@Override
	public void step(float dt) {
		if (!input.locked) {
			input.pollInput(dt);
		}

		// Get the ray for the center of the screen
		aimRay = screenCenterRay();

		// Get collision point for ray
		aimTarget.set(world.castRay(aimRay, this));

		// Orient the camera
		camera.direction.set(forward);
		camera.up.set(Vector3.Y);
		// Side axis for pitching; nor() also leaves it unit length for the movement vector below.
		side.set(forward).crs(Vector3.Y);
		camera.rotate(side.nor(), pitch);

		// movement is the horizontal move built from moveInput; y stays 0.
		movement.set(forward.x * moveInput.x + moveInput.y * side.x, 0,
				moveInput.x * forward.z + moveInput.y * side.z);

		// Limit player speed
		if (movement.len() > 1) movement.nor();
		// Unit input times walkSpeed times speedFactor, e.g. 4 * 1.75 = 7 when unarmed.
		movement.scl(walkSpeed
				* (currentWeapon != null ? currentWeapon.speedFactor : 1.75f));

		// Apply base step
		super.step(dt);

		// Reset camera to current position and direction
		camera.position.set(collider.position);
		camera.position.add(0, 1.125f, 0);
		camera.update();

		// Step weapon if loaded
		if (currentWeapon != null) {
			currentWeapon.update(dt);

			// Attach the weapon model to the camera
			if (currentWeapon != null) {
				currentWeapon.renderFirstPerson(camera);
			}
		} else {
			// Bring a new weapon in a little bit
			if ((deliveryTimer -= dt) <= 0) {
				equipWeapon(WeaponFactory.create(Assets.random), true);
			}
		}

		// Apply recoil
		pitch = Math.min(90f, pitch + recoil * recoil * 20f
				* dt);
		recoil = Math.max(0, recoil - 10f * recoil * dt);
	}

	public void equipWeapon(Weapon weapon, boolean select) {
		weapon.owner = this;
		// A full list replaces the weapon at selectedWeapon instead of adding one; with room and
		// select false, the current weapon stays.
		if (weapons.size < weaponSlots) {
			weapons.add(weapon);

			// Select the new weapon
			if (select) selectWeapon(weapons.size - 1);
		} else {
			weapons.set(selectedWeapon, weapon);
			selectWeapon(selectedWeapon);
		}
	}

	public void appendHealth(StringBuilder sb) {
		sb.append("Health: ").append(health).append('\n');
	}

	public void appendWeaponInfo(StringBuilder sb) {
		if (currentWeapon != null) {
			currentWeapon.describe(sb);
		} else {
			sb.append("No Weapon\n");
			// Rounded up, so 0.2 s remaining shows as 1.
			sb.append("Delivery in ").append((int) Math.ceil(deliveryTimer))
					.append(" s\n");
		}
	}

	public void appendWeaponSlots(StringBuilder sb) {
		// Every cell is four characters wide: the selected slot is bracketed and empty slots show
		// a dash.
		for (int i = 0; i < weaponSlots; i++) {
			if (i < weapons.size) {
				if (i == selectedWeapon) {
					sb.append('[').append(i + 1).append("] ");
				} else {
					sb.append(' ').append(i + 1).append("  ");
				}
			} else {
				sb.append(" -  ");
			}
		}
	}

	/** Casts a randomly spread ray from the center of the screen. */
	public void updateShotRay(float spread) {
		shotRay = screenCenterRay();
		// Each axis is jittered before normalizing; spread 0 keeps the centre ray.
		shotRay.direction.add(MathUtils.random(-spread, spread),
				MathUtils.random(-spread, spread),
				MathUtils.random(-spread, spread)).nor();
		shotTarget.set(world.castRay(shotRay, this));
	}

	public void selectWeapon(int index) {
		// Any selection cancels a reload requested with the reload key.
		reloadRequested = false;
		index = selectedWeapon = MathUtils.clamp(index, 0,
				weapons.size - 1);
		currentWeapon = weapons.get(index);
		currentWeapon.onEquip();
	}

	public abstract class PlayerInput extends InputAdapter {
		public boolean locked = false;

		public PlayerInput() {
		}

		@Override
		public boolean keyDown(int keycode) {
			// Returning false leaves the event to other input processors.
			if (locked) return false;
			if (keycode == Keys.Q) {
				// Q
				nextWeapon();
				return true;
			} else if (keycode >= Keys.NUM_1 && keycode <= Keys.NUM_6) {
				// Number keys 1 to 6
				int index = keycode - Keys.NUM_1;
				if (index < weapons.size) {
					selectWeapon(index);
					return true;
				}
			}
			return false;
		}

		public void pollInput(float dt) {
			// Check for jump key (space)
			if (Gdx.input.isKeyJustPressed(Keys.SPACE)) {
				jump();
			}

			// Check for reload key (R)
			if (Gdx.input.isKeyJustPressed(Keys.R)) {
				reloadRequested = true;
			}

			// Check for interact key (E)
			if (Gdx.input.isKeyJustPressed(Keys.E)) {
				interact();
			}
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			if (locked) return false;
			if (amountY < 0) {
				previousWeapon();
				return true;
			} else if (amountY > 0) {
				nextWeapon();
				return true;
			}
			return false;
		}
	}

	public class DesktopInput extends PlayerInput {
		public DesktopInput() {
		}

		@Override
		public void pollInput(float dt) {
			super.pollInput(dt);
			firing = Gdx.input.isButtonPressed(Buttons.LEFT);
			aiming = Gdx.input.isButtonPressed(Buttons.RIGHT);
			// W/S walk forward and back, D/A to the right and left
			moveInput.set((Gdx.input.isKeyPressed(Keys.W) ? 1 : 0) - (Gdx.input.isKeyPressed(Keys.S) ? 1 : 0),
					(Gdx.input.isKeyPressed(Keys.D) ? 1 : 0) - (Gdx.input.isKeyPressed(Keys.A) ? 1 : 0));
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY) {
			if (firstMove) {
				lastX = screenX;
				lastY = screenY;
				firstMove = false;
			} else {
				rotateView(screenX, screenY);
			}
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			rotateView(screenX, screenY);
			return true;
		}
	}

	public class TouchInput extends PlayerInput {
		/** Bit mask of the pointers currently down */
		private int pointerMask;

		/** True while more than one pointer is down */
		private boolean multiTouch;

		/** Tracked pointer */
		private int touchPointer = -1;

		/** Last tap time */
		long lastTapTime = 0;

		public TouchInput() {

		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {

			final long t = TimeUtils.millis();
			// A second touch within 400 ms starts firing, and it lasts until any touchUp.
			if (t - lastTapTime < 400) {
				firing = true;
			}
			lastTapTime = t;

			// One bit per pointer; exactly one set bit means a single finger, e.g. pointers 0 and
			// 2 give 0b101, which is not single.
			final boolean single = MathUtils.isPowerOfTwo(pointerMask |= 1 << pointer);
			multiTouch = !single;
			// A second finger stops view tracking until the next single touch.
			if (!single) {
				touchPointer = -1;
			} else if (touchPointer < 0) {
				lastX = screenX;
				lastY = screenY;
				touchPointer = button;
			}
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			// Test super
			final boolean handled = super.touchDragged(screenX, screenY, pointer);
			if (!handled) {
				// Take drag if we are tracking a pointer
				if (touchPointer >= 0) {
					rotateView(screenX, screenY);
					return true;
				}
			}
			return handled;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			multiTouch = !MathUtils.isPowerOfTwo(pointerMask &= ~(1 << pointer));
			if (button == touchPointer) {
				touchPointer = -1;
			}
			firing = false;
			return false;
		}
	}
}
