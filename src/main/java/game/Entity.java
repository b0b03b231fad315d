package game;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import enemies.Body;

abstract public class Entity implements Updatable {
  public GameWorld world = null;
  public World.OctreeNode group = null;
  /**
   * Selects the world list: dynamicObjects when true, staticObjects otherwise.
   */
  boolean fromPlayer = false;


  public abstract void init(GameWorld w);


  public boolean acceptsHit(Body.BodyState envState) {
    return false;
  }


  public abstract float getDamage(Ray ray);

  public void update(float dt) {
  }

  public abstract void drawBody(Vector3 offset);
  public abstract void drawShadow(Vector3 onTerrain);
  public abstract void onCollision(Body b);


  /**
   * Detaches this entity from its group and from the world's lists.
   */
  public void remove() {
    // world must be set here; the list is chosen by fromPlayer, so remove before changing it.
    if (group != null) {
      group.objects.removeValue(this, true);
      group = null;
    }
    if (fromPlayer)
      world.entities.dynamicObjects.removeValue(this, true);
    else
      world.entities.staticObjects.removeValue(this, true);
    world = null;
  }

  public void setFriendly(boolean on) {
    // Unchanged flag is a no-op, so the entity is never added to a list twice.
    if (fromPlayer == on)
      return;
    fromPlayer = on;
    // Outside a world only the flag changes; it takes effect when the entity is listed.
    if (world == null)
      return;
    if (on) {
      world.entities.staticObjects.removeValue(this, true);
      world.entities.dynamicObjects.add(this);
    } else {
      world.entities.dynamicObjects.removeValue(this, true);
      world.entities.staticObjects.add(this);
    }
  }

}
