/*
 * Receives a hit's damage amount together with the attacking team and damage source.
 */
package game;

public interface HitHandler {

  public enum Team {
    Player, NPC
  }

  public enum DamageSource {
    Melee, Firearm, FrogParticle
  }

  public boolean handleHit(float amount, Team origin, DamageSource from);

}
