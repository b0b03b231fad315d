/*
 * Callback for player hits and player death; FrogGame implements it and registers itself as
 * world.avatar.
 */
package core;

/**
 * The one who plays: told when the player is hit and when the player dies.
 */
public interface Avatar {
  public void onHit();
  public void onDeath();
}
