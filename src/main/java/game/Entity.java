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
  boolean dynamic = false;


  public abstract void render(GameWorld w);


  public boolean blocks(Body.BodyState state) {
    return false;
  }


  public abstract float rayDistance(Ray ray);

  public void update(float dt) {
  }

  public abstract void getMax(Vector3 out);
  public abstract void getMin(Vector3 out);
  public abstract void onCollision(Body b);


  /**
   * Detaches this entity from its group and from the world's lists.
   */
  public void remove() {
    // world must be set here; the list is chosen by dynamic, so remove before changing it.
    if (group != null) {
      group.objects.removeValue(this, true);
      group = null;
    }
    if (dynamic)
      world.entities.dynamicObjects.removeValue(this, true);
    else
      world.entities.staticObjects.removeValue(this, true);
    world = null;
  }

  public void setDynamic(boolean on) {
    // Unchanged flag is a no-op, so the entity is never added to a list twice.
    if (dynamic == on)
      return;
    dynamic = on;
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
