/*
 * Implements a first-person gun as a small state machine driven by update: Ready fires or starts a
 * reload, Firing runs one timed shot cycle, Reloading runs a timed refill, and AwaitRelease holds
 * a pause after a burst until the trigger is let go. fire resolves each pellet through the owner's
 * shot ray and target, applies damage, pushes the owner back and records stats. The shared phase
 * value, running from 0 to 1 in each Firing or Reloading cycle, drives the flash fade and the kick
 * and reload animation in renderFirstPerson. Ammo is counted per cycle and clips per reload, with
 * Integer.MAX_VALUE clips meaning unlimited.
 */
package app.combat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import assets.Assets;
import game.GameWorld;
import game.HitHandler;
import com.badlogic.gdx.graphics.Camera;
import skeleton.Skeleton;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import targeting.Target;
import com.badlogic.gdx.audio.Sound;

public class Firearm extends Weapon {
    /**
     * Bundles the assets passed to the constructor; only the model, muzzle offset, shot sound and
     * reload sound are read from it there.
     */
    public static class Init {
        public final Skeleton  model;
        public final Sound     weaponSound;
        public final Vector3   muzzleOffset;
        public final Sound     shotSound;
        public final Sound     reloadSound;

        public Init (Skeleton  model, Sound weaponSound, Vector3 muzzleOffset, Sound shotSound, Sound reloadSound) {
            this.model         = model;
            this.weaponSound   = weaponSound;
            this.muzzleOffset  = muzzleOffset;
            this.shotSound     = shotSound;
            this.reloadSound   = reloadSound;
        }
    }

    /**
     * Static scratch vectors shared by every Firearm, used while placing the muzzle flash; they
     * carry no state between calls.
     */
    public static final Vector3 tmpVecA = new Vector3();
    public static final Vector3 tmpVecB = new Vector3();

    public String       displayName   = "Firearm";
    Array<String>       tags          = new Array<>();

    public Decal        muzzleFlash   = Decal.newDecal( Assets.instance.flashTexture, true );
    public Sound        reloadSound;

    public float        damage        = 5f;
    public float        recoilKick    = -6f/16f;
    public float        recoilSpeed   = 2f;

    private float       kickPitch     = 0f;
    private float       flashRoll     = 0f;
    /**
     * Progress of the current Firing or Reloading cycle, rising from 0 to just past 1 and reset to
     * 0 when a new cycle starts.
     */
    private float       phase         = 0f;
    private boolean     flashPending  = true;
    private State       state         = State.Ready;

    public float        shotsFired    = 0f;

    public float        hitCount      = 0f;
    public float        damageDealt   = 0f;

    public Sound        shotSound;
    public float        shotPitch     = 1f;
    public float        shotVolume    = 1f;

    public boolean      autoReload    = true;
    public int          shotsPerBurst = 1;
    /**
     * Shots still owed in the current burst when autoReload is off; Ready sets it to shotsPerBurst
     * minus one because the call that sets it has already fired the first shot.
     */
    public int          burstLeft     = 1;
    public float        pauseDuration = 0f;
    public float        pauseTimer    = 0f;
    public int          pelletCount   = 1;
    public float        aimTolerance  = 0.02f;
    public float        kickDistance  = 1f / 8f;

    public float        maxKickPitch  = 20f;
    public float        rollAmount    = 10f;
    public float        fireRate      = 8f;
    public float        reloadSpeed   = 1f;
    public int          ammoInClip    = 30;
    public int          clipCapacity  = 30;
    /**
     * Integer.MAX_VALUE means unlimited: reload never decrements it and describe prints no clip
     * count.
     */
    public int          clipsRemaining = 3;

    public float        scaleX        = 1f;
    public float        scaleY        = 1f;
    public float        scaleZ        = 1f;

    private enum State { Ready, Firing, Reloading, AwaitRelease }

    public float        aimAmount     = 0f;
    public float        aimFov        = 70f;
    public float        aimOffsetY    = -0.4f;
    public float        aimOffsetZ    = -0.75f;

    public Vector3      muzzleOffset;

// Firearm

    public Firearm (Player owner, Init init) {
        super( owner );

        // The skeleton is copied so this weapon's transform changes affect only its own model; the
        // muzzle offset vector is held by reference.
        model        = init.model.copy();
        muzzleOffset = init.muzzleOffset;
        shotSound = init.shotSound;
        reloadSound = init.reloadSound;
    }

    private void fire () {
        playShotSound();

        state = State.Firing;
        // A fresh random roll and pitch per shot make each flash and kick look different; update
        // clears kickPitch at the cycle's end.
        flashRoll     = MathUtils.random( 0f, MathUtils.PI2 );
        kickPitch     = MathUtils.random( -maxKickPitch, maxKickPitch );

        for (int i = 0; i < pelletCount; i++) {
            Target target;
            // The shot ray is rebuilt for every pellet with aimTolerance, and owner.shotTarget is
            // read only after that.
            owner.updateShotRay( aimTolerance );
            owner.world.particles.spawn( muzzleFlash.getPosition(), owner.getShotPoint() );

            target = owner.shotTarget;

            if (target.entity != null) {
                // An entity that does not implement HitHandler absorbs the pellet with no effect;
                // the entity branch takes precedence over the body branch, and only body hits add
                // to hitCount and damageDealt.
                if (target.entity instanceof HitHandler) ((HitHandler)target.entity).handleHit( damage, HitHandler.Team.Player, HitHandler.DamageSource.Firearm );
            }
            else if (target.body != null) {
                target.body.handleHit( damage, HitHandler.Team.Player, HitHandler.DamageSource.Firearm );
                hitCount += 1f;
                damageDealt += damage;
            }
        }

        // Counted per pellet, whereas ammoInClip drops once per cycle in update; with 8 pellets
        // one round counts as 8 shots.
        shotsFired += pelletCount;

        // push the owner back along the view direction
        owner.collider.position.add( recoilKick * owner.camera.direction.x,
                                     recoilKick * owner.camera.direction.y,
                                     recoilKick * owner.camera.direction.z );

        // recoilKick is negative by default, so the position above moves against the view
        // direction; each shot also adds recoilSpeed to owner.recoil.
        owner.recoil += recoilSpeed;
        owner.world.stats.record( this );
    }

// Interface

    @Override
    public void describe (StringBuilder sb) {
        sb.append( displayName ).append( '\n' );
        sb.append( "Ammo: " ).append( ammoInClip ).append( '/' ).append( clipCapacity ).append( '\n' );
        if (clipsRemaining < Integer.MAX_VALUE) sb.append( "Clips: " ).append( clipsRemaining ).append( '\n' );
    }

    @Override
    public void onEquip () { aimAmount = 0f; }

    @Override
    public void render (GameWorld world) {
        super.render( world );

        // The flash is drawn only during the Firing cycle, while update fades its alpha.
        if (state == State.Firing) world.batch.add( muzzleFlash );
    }

    @Override
    public void renderFirstPerson (Camera camera) {
        if (model == null) return;
        // The smoothed aim blends the model from the hip offset (0.75, -0.65, -0.75) to the aim
        // offset and narrows the owner's field of view from Assets.fieldOfView to aimFov.
        float aim = Interpolation.smooth.apply( aimAmount );

        float offX = MathUtils.lerp( 0.75f, 0f, aim );
        float offY = MathUtils.lerp( -0.65f, aimOffsetY, aim );
        float offZ = MathUtils.lerp( -0.75f, aimOffsetZ, aim );
        owner.camera.fieldOfView = MathUtils.lerp( Assets.fieldOfView, aimFov, aim );
        // Starting from the inverse view matrix places the model relative to the eye; kick or
        // reload motion is then applied on top, and the weapon scale last.
        model.transform.set( camera.view ).inv().scale( 0.33f, 0.33f, 0.33f ).translate( offX, offY, offZ );

        if (state == State.Firing) {
            // The cosine curve is 0 at phase 0 and 1 and peaks at 1 at phase 0.5; aiming scales it
            // down to no less than a quarter, so phase 0.5 with aimAmount 1 gives 0.25.
            float kick = (1f - (float) Math.cos( phase * MathUtils.PI * 2f )) * .5f * Math.max( 1f - aimAmount, 0.25f );

            muzzleFlash.setScale( 0.0008f );
            // The muzzle point uses the transform before the kick is added, so the flash stays at
            // the rest position.
            tmpVecA.set( muzzleOffset.x * scaleX, muzzleOffset.y * scaleY, muzzleOffset.z * scaleZ ).mul( model.transform );
            muzzleFlash.setPosition( tmpVecA );
            // tmpVecB points from a spot 4 units ahead of the camera back toward the muzzle,
            // giving the flash's facing; tmpVecA is reused for camera.up only after the position
            // has been set.
            tmpVecB.set( camera.position ).mulAdd( camera.direction, 4f ).sub( tmpVecA ).scl( -1f );
            muzzleFlash.setRotation( tmpVecB.nor(), tmpVecA.set( camera.up ).nor() );
            // Multiplying by a rotation about Z spins the flash by an angle taken from the random
            // flashRoll.
            muzzleFlash.getRotation().mul( 0f, 0f, MathUtils.sin( flashRoll ), MathUtils.cos( flashRoll ) );

            model.transform.translate( 0f, 0f, kick * kickDistance ).rotate( Vector3.X, kick * kickPitch ).rotate( Vector3.Z, kick * rollAmount );
        }
        else if (state == State.Reloading) {
            float dip = (1f - (float) Math.cos( phase * MathUtils.PI * 2f )) * .5f;
            // The dip follows the same 0-to-1-to-0 curve, and the roll term runs from 0 at phase 0
            // to -360 degrees at phase 1, one full turn per reload.
            model.transform.translate( 0f, 0f, dip * -0.5f ).rotate( Vector3.Z, (MathUtils.cos( phase * MathUtils.PI ) * .5f - .5f) * 360f );
        }

        model.transform.scale( scaleX, scaleY, scaleZ );
    }

    @Override
    public void update (float stepTime) {
        if (state == State.Ready) {
            if (owner.firing) {
                fire();
                burstLeft = shotsPerBurst - 1;
            }
            else if (owner.reloadRequested) {
                // A request with a full clip is ignored but left set, so it takes effect in Ready
                // once a round has been spent and the trigger is up.
                if (ammoInClip < clipCapacity) {
                    owner.reloadRequested = false;
                    reload();
                }
            }
        }
        else if (state == State.AwaitRelease) {
            pauseTimer -= stepTime;
            // The pause must have run out and the trigger must be released before another burst
            // can start.
            if (!owner.firing && pauseTimer <= 0f) state = State.Ready;
        }
        else if (state == State.Reloading) {
            // With reloadSpeed 1 a reload lasts about one second, and the clip is refilled only
            // when the cycle completes.
            if ((phase += reloadSpeed * stepTime) > 1f) {
                phase = 0f;
                state = State.Ready;
                ammoInClip = clipCapacity;
            }
        }
        else if (state == State.Firing) {
            // With fireRate 8 each cycle lasts 1/8 s, so at most 8 cycles per second; the flash
            // alpha fades from 1 to 0 across it.
            phase += fireRate * stepTime;

            muzzleFlash.setColor( 1f, 1f, 1f, 1f - phase );

            if (flashPending && phase > 0.5f) {
                flashPending = false;
            }

            if (phase > 1f) {
                flashPending = true;

                // The round is taken at the end of the cycle, so playShotSound in fire sees the
                // count before the shot.
                ammoInClip --;
                if (ammoInClip > 0) {
                    phase = 0f;
                    // With autoReload set, the weapon goes back to Ready, and the next update
                    // fires again while the owner is still firing. Otherwise the rest of the
                    // burst fires directly, and the weapon then waits in AwaitRelease.
                    if (autoReload) state = State.Ready;
                    else
                    if (burstLeft > 0) { fire(); burstLeft --; }
                    else {
                        state = State.AwaitRelease;
                        pauseTimer = pauseDuration;
                    }
                }
                else {
                    reload();
                }

                // The kick pitch is cleared at the end of each cycle, and fire() picks a fresh value.
                kickPitch     = 0f;
            }
        }

        // aimAmount moves at 5 per second, so aiming fully in or out takes 0.2 s; while reloading
        // it always falls.
        if (state != State.Reloading && owner.aiming) aimAmount = Math.min( 1f, aimAmount + 5f * stepTime );
        else                                             aimAmount = Math.max( 0f, aimAmount - 5f * stepTime );
    }

    void reload () {
        // A reload needs more than one clip left: with 3 clips, two reloads bring it to 1, and the
        // next empty clip plays the sound at pitch 3 and drops the weapon instead.
        if (clipsRemaining > 1) {
            if (clipsRemaining < Integer.MAX_VALUE) clipsRemaining --;
            reloadSound.play( Assets.soundVolume );
            state = State.Reloading;
            phase = 0f;
        }
        else {
            reloadSound.play( Assets.soundVolume, 3f, 0f );
            owner.dropWeapon();
        }
    }

    public float getAccuracy (float density, float targetArea) {
        // Ratio of the target area to the spread, aimTolerance times density, clamped to 0..1;
        // area 0.01 with tolerance 0.02 and density 1 gives 0.5.
        return MathUtils.clamp( targetArea / (aimTolerance * density), 0f, 1f );
    }

    // damage of a full clip divided by the time needed to fire it
    public float getDamagePerSecond () {
        float damagePerShot = damage * pelletCount;
        float burstCount = (float)clipCapacity / shotsPerBurst;
        // Defaults give 5 * 30 / (30 / 8) = 40; with bursts of 3 and a 0.5 s pause, ceil(10) - 1 =
        // 9 pauses add 4.5 s, giving about 18.2, since no pause is counted after the last burst.
        return damagePerShot * clipCapacity / ((clipCapacity / fireRate) + pauseDuration * (MathUtils.ceil( burstCount ) - 1));
    }

    public void playShotSound () {
        // The float cast avoids integer division; a full clip gives pitch shotPitch + 0.25 and an
        // empty one shotPitch.
        float clipLeft = (float)ammoInClip / clipCapacity;
        shotSound.play( shotVolume * Assets.soundVolume,         shotPitch + clipLeft * 0.25f,    0f );
        // Below half a clip the warning grows louder: a quarter clip gives 0.5 times soundVolume.
        if (clipLeft < 0.5f) Assets.instance.lowAmmoSound.play( (0.5f - clipLeft) * 2f * Assets.soundVolume );
    }
}
