/*
 * Base for the frog enemies. die plays the enemy death sound and plays the death animation once.
 * respawn restores health, places the body at a point from world.randomPointBeyond, registers it,
 * turns it toward the player and starts its emergeAction with a sound.
 */
package enemies;

import com.badlogic.gdx.math.Vector2;

import assets.Assets;

public class Enemy extends Actor {
    EmergeAction emergeAction;
    public Enemy(game.GameWorld world) {
        super( world, 1.5f, 0.75f );
        deathAnimation = "dive";
    }

    @Override
    public void die() {
        dead = true;
        world.playSound( Assets.instance.enemyDeathSound, collider.position );
        animator.playOnce( deathAnimation, animationListener );
    }

    @Override
    public boolean isSolid(boolean looksLikeAPlayer) {
        return true;
    }

    @Override
    public void reset() {
        // Restores only dead and health, so position and behavior stay as they are.
        dead=false;
        health = maxHealth;
    }

    @Override
    public void respawn() {
        dead=false;
        health = maxHealth;
        // place
        Vector2 pos = world.randomPointBeyond( 3f);
        // Placement happens before the frog is added to entities and before it faces the player, so
        // both use the new spot.
        placeAt(pos.x, pos.y);
        world.entities.addBody(this);
        reinitialize();
        faceTowards( world.player.collider.position, 0f);
        stopMoving();
        // Each subclass sets emergeAction in its constructor, and every respawn begins with it.
        setBehavior( emergeAction );
        world.playSound( Assets.instance.emergeSound, collider.position );
    }
}
