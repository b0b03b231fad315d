/*
 * A pooled spit projectile that flies under gravity. launch makes it dynamic. Each update then
 * applies gravity and moves it. The shot is freed once it drops below the terrain or passes the
 * terrain's half size; otherwise it is moved to the group cell for its new position. A body is hit
 * only when its capsule axis lies within both radii of the shot, and the owner is never hit. free
 * detaches the shot, clears its owner and returns it to world.projectilePool.
 */
package projectile;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import assets.Assets;
import collision.Collider;
import enemies.Body;
import game.Entity;
import game.GameWorld;
import game.HitHandler;

/**
 * A pooled shot of frog spit: it flies and falls until it hits a body other than its owner or the
 * ground, then goes back to the world's projectile pool.
 */
public class Controller extends Entity {
  public static final float RADIUS = 0.15f;
  public Body owner;
  public final Vector3 position = new Vector3();
  public final Vector3 velocity = new Vector3();
  public float damage = 2f;
  /**
   * A 0.3 by 0.3 billboard using the particle texture, so Assets must be loaded before the first
   * shot is created.
   */
  final Decal sprite = Decal.newDecal(2 * RADIUS, 2 * RADIUS,
      new TextureRegion(Assets.instance.particleTexture), true);

  public Controller() {
    // Tinted green.
    sprite.setColor(0.5f, 1f, 0.2f, 1f);
  }

  /** Lists it among the entities the world steps. */
  public void launch() {
    setDynamic(true);
  }

  @Override
  public void update(float dt) {
    // Uses the same gravity as colliders, applied before the move.
    velocity.y -= Collider.GRAVITY * dt;
    position.mulAdd(velocity, dt);
    if (position.y < world.terrain.heightAt(position.x, position.z)
        || Math.abs(position.x) > world.terrain.halfSizeX || Math.abs(position.z) > world.terrain.halfSizeZ) {
      free();
    } else {
      // Moves the shot into the group cell for its new position.
      group.rehomeObject(this);
    }
  }

  @Override
  public void onCollision(Body b) {
    // A freed shot has no world, and the owner is skipped so it never hits itself.
    if (b == owner || world == null) return;
    // Uses the nearest axis point at the shot's height, so the test follows the capsule's shape;
    // for a body of radius 0.5 the shot hits within 0.65 of that point.
    Vector3 axis = b.collider.axisPoint(position.y);
    if (axis.dst2(position) > (b.collider.radius + RADIUS) * (b.collider.radius + RADIUS)) return;
    b.handleHit(damage, HitHandler.Team.NPC, HitHandler.DamageSource.FrogParticle);
    free();
  }

  void free() {
    // world is read before remove, since the pool is reached through it.
    GameWorld w = world;
    remove();
    owner = null;
    w.projectilePool.free(this);
  }

  @Override
  public void render(GameWorld w) {
    sprite.setPosition(position);
    sprite.lookAt(w.camera.position, w.camera.up);
    w.batch.add(sprite);
  }

  @Override
  public float rayDistance(Ray ray) {
    // Never reports a ray hit.
    return Float.POSITIVE_INFINITY;
  }

  @Override
  public void getMin(Vector3 out) {
    // A cube with side 2 RADIUS around the position.
    out.set(position).sub(RADIUS);
  }

  @Override
  public void getMax(Vector3 out) {
    out.set(position).add(RADIUS);
  }
}
