/*
 * Holds the running game's scene: the camera, model and decal batches, entities, terrain, player,
 * particles, and an optional pending action and overlay. advance turns real frame time into
 * bounded update steps. update then drives entities, particles, the pending action, the overlay
 * and a once-a-second stats refresh, in that order. renderScene and renderOverlay draw into
 * whatever target is bound, so SceneRenderer can capture them in frame buffers. The constructor
 * leaves entities and terrain unset, so both must be assigned before update, rendering, castRay or
 * dispose.
 */
package game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.ScreenUtils;
import util.Scene;
import assets.Assets;
import core.Avatar;
import particles.ParticlePool;
import enemies.Body;
import targeting.Target;
import actions.Action;
import objects.Prop;
import app.combat.Player;
import app.combat.Stats;
import behavior.Updatable;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.utils.Pool;

public class GameWorld implements Scene {
  /**
   * Shared scratch vector: groundPoint, randomSpawnPoint and every randomPoint method return this
   * same instance, so a caller must copy the result before the next such call.
   */
  public static final Vector2 tmpPoint = new Vector2();
  public static final Vector3 tmpOffset = new Vector3();

  public final Assets assets;
  public final int height;
  public final float healthScale;
  public PerspectiveCamera camera;
  public ModelBatch renderer;
  public DecalBatch batch;
  public Timer timer;
  public int frame;
  public World entities;
  public Terrain terrain;
  public Player player;
  public Player.PlayerInput input;
  public Avatar avatar = null;
  public boolean paused = true;
  public float elapsedTime = 0f;
  public ParticlePool particles = new ParticlePool();
  public float viewDistance = 25f;
  public final Stats stats = new Stats();
  /** Lights the models. */
  public Environment environment;
  public Pool<projectile.Controller> projectilePool;


  public GameWorld(Assets g, int height, float healthScale) {
    this.assets = g;
    this.height = height;
    this.healthScale = healthScale;
    camera = new PerspectiveCamera(Assets.fieldOfView, 1280, 720);
    camera.position.set(10f, 10f, 10f);
    camera.lookAt(0f, 0f, 0f);
    camera.near = 0.06f;
    // Far plane equals viewDistance, 25 by default.
    camera.far = viewDistance;
    camera.update();
    renderer = new ModelBatch();
    batch = new DecalBatch(new CameraGroupStrategy(camera));
    timer = new Timer();
  }


  public void update(float dt) {
    this.entities.update(dt);
    particles.update(camera, dt);
    if (pendingAction != null) {
      if (pendingAction.update(dt))
        pendingAction = null;
    }
    if (activeOverlay != null) {
      activeOverlay.update(dt);
    }
    statusTimer += dt;
    // Subtracting one second instead of resetting keeps the leftover time, so refreshes average
    // once per second whatever the step size.
    if (statusTimer >= 1f) {
      stats.refreshAll();
      statusTimer -= 1f;
    }
  }


  public void spawnBatch(Terrain.Scatter randomObjects, int count, float keepout) {
    // Only samples added by this spawn call get props, since spawn may produce fewer than count;
    // each prop gets a random whole-degree yaw from 0 to 360.
    int nLast = randomObjects.samples.size;
    randomObjects.spawn(count, keepout);
    System.out.println("Generated: "+(randomObjects.samples.size-nLast)+"/"+count);
    for(int i = nLast; i < randomObjects.samples.size; i++) {
      Prop prop = Assets.factory.createProp();
      prop.transform.local.setPosition(randomObjects.positionOf(i)).rotate(Vector3.Y, MathUtils.random(360));
      entities.addObject(prop);
    }
  }


  public Vector2 groundPoint(float p) {
    Vector2 p2d = tmpPoint;
    // The camera's facing is flattened onto the XZ plane, so the result's y holds world z; e.g. a
    // camera at (10,10,10) looking at the origin with p = 5 gives about (6.46, 6.46).
    p2d.set(camera.direction.x, camera.direction.z).nor();
    p2d.scl(p).add(camera.position.x, camera.position.z);
    return p2d;
  }


  public Target castRay(Ray ray, Body excluding) {
    float raycastHit = terrain.rayDistance(ray);
    // World.closestHit and World.excluded are static. The terrain distance is stored as the
    // starting closest hit before the entity raycast runs; it stays cleared when the ray misses
    // the terrain.
    World.closestHit.clear();
    if (raycastHit < Float.POSITIVE_INFINITY)
      World.closestHit.setDistance(raycastHit);
    World.excluded = excluding;
    return entities.raycast(ray);
  }


  public long playSound(Sound sound, Vector3 position) {
    Vector3 spatialOffset = tmpOffset.set(position).sub(camera.position);
    // Volume decays with distance from the camera: 1 at 0, about 0.39 at 10, and about 0.09 at 25
    // units.
    float scale = (float)Math.pow(1.1f, -spatialOffset.len());
    return sound.play(scale * Assets.soundVolume);
  }


  /**
   * Same falloff as the other overload, with volume as an extra factor; e.g. volume 0.5 at 10
   * units gives about 0.19 times the global sound volume.
   */
  public long playSound(Sound sound, Vector3 position, float volume) {
    Vector3 spatialOffset = tmpOffset.set(position).sub(camera.position);
    float scale = (float)Math.pow(1.1f, -spatialOffset.len());
    return sound.play(volume * scale * Assets.soundVolume);
  }


  public Vector2 randomPointAround(float r) {
    // Retries until the point lies inside the terrain with a 2 unit margin; the distance is drawn
    // from 0 to r around the player's XZ position, with sin on x and cos on z.
    do {
      double theta = MathUtils.random.nextDouble() * Math.PI * 2;
      float d = MathUtils.random(r);
      tmpPoint.set(player.collider.position.x + (float)(Math.sin(theta)*d),
                   player.collider.position.z + (float)(Math.cos(theta)*d));
    } while (!terrain.insideTerrain(tmpPoint, 2f));
    return tmpPoint;
  }


  public Vector2 randomPointBetween(float r1, float r2) {
    do {
      double theta = MathUtils.random.nextDouble() * Math.PI * 2;
      // Same loop as randomPointAround, but the distance is drawn between r1 and r2.
      float d = MathUtils.random(r1, r2);
      tmpPoint.set(player.collider.position.x + (float)(Math.sin(theta)*d),
                   player.collider.position.z + (float)(Math.cos(theta)*d));
    } while (!terrain.insideTerrain(tmpPoint, 2f));
    return tmpPoint;
  }


  public Vector2 randomSpawnPoint() {
    return randomPointBeyond(2f);
  }


  public Vector2 randomPointBeyond(float r0) {
    while (true) {
      tmpPoint.set(terrain.randomX(r0), terrain.randomZ(r0));
      // Only horizontal distance from the camera is compared; camera height is ignored.
      float dx = tmpPoint.x-camera.position.x,
        dz = tmpPoint.y-camera.position.z;
      // With viewDistance 25, r2 is 650, about 25.5 units, just past the far plane.
      float r2 = (1.0f + viewDistance) * viewDistance;
      if (dx*dx+dz*dz > r2)
        break;
    }
    return tmpPoint;
  }


  public void clearOverlay() {
    activeOverlay = null;
  }


  public void renderScene() {
    ScreenUtils.clear(0.38f, 0.55f, 0.42f, 1f, true);
    renderer.begin(camera);
    frame = 0;

    // The entities in the nodes within sight of the camera are drawn first, then the bodies.
    entities.renderObjects(this);
    entities.render(this);
    terrain.render(camera, renderer.getRenderContext());
    particles.render(this);

    renderer.end();
    batch.flush();
  }


  public void renderOverlay() {
    // Clears to fully transparent so that, once composited, only the weapon and particles cover
    // the scene image; particles are drawn in both passes.
    ScreenUtils.clear(0f, 0f, 0f, 0f, true);
    renderer.begin(camera);
    if (player != null) {
      player.drawWeapon(this);
    }
    particles.render(this);
    renderer.end();
    batch.flush();
  }


  public void onShow() {
  }


  public void onResize(int w, int h) {
  }


  @Override
  public void dispose() {
    entities.clearObjects();
    entities.clearBodies();
    terrain.dispose();
    batch.dispose();
    renderer.dispose();
  }


  public void appendDebugInfo(StringBuilder sb) {
    if (player != null) {
      player.appendHealth(sb);
    }
    if (activeOverlay != null) {
      activeOverlay.appendInfo(sb);
    }
  }

  public float accumulator = 0f;
  private float statusTimer = 0f;
  private Action pendingAction = null;
  private Updatable activeOverlay = null;

  public void setOverlay(Updatable value) {
    // reset runs before the overlay is installed, so each overlay starts from its initial state; a
    // null value throws here.
    value.reset();
    activeOverlay = value;
  }


  public void setPendingAction(Action toRun) {
    // Any earlier pending action is replaced and gets no further updates.
    pendingAction = toRun;
    toRun.start();
  }


  // largest simulation step, and largest frame time taken per advance
  final static float maxStep = 1f/60, maxFrameTime = 2f/15;


  /**
   * Clamps dt to 2/15 s and steps in chunks of at most 1/60 s. For example, dt 0.05 gives three
   * 1/60 steps, while dt 0.5 is cut to about 0.133 and gives eight. Leftovers of 0.001 s or less
   * carry to the next call, and nothing accumulates while paused.
   */
  public void advance(float dt) {
    if (paused) return;
    dt = Math.min(maxFrameTime, dt);
    accumulator += dt;
    while (accumulator > 0.001f) {
      float grain = Math.min(accumulator, maxStep);
      update(grain);
      accumulator -= grain;
      elapsedTime += grain;
    }
  }

  /**
   * Runs the given actions one after another. The player's input flag is
   * set when the chain starts and cleared once the last action finishes.
   */
  public class StepChain implements Action {
    private int index;
    private Action current = null;
    private Action[] steps;


    public StepChain(Action[] steps) {
      this.steps = steps;
    }


    /**
     * Moves to and starts the next step, returning false once the array is used up. With an empty
     * array nothing starts and current keeps its earlier value, null on first use.
     */
    private boolean advance() {
      index += 1;
      if (index >= steps.length)
        return false;
      current = steps[index];
      current.start();
      return true;
    }


    @Override
    public boolean update(float dt) {
      // A finished step starts the next one within the same update call; the chain reports done
      // only after the last step finishes.
      if (current.update(dt)) {
        if (advance())
          return false;
        player.input.locked = false;
        return true;
      }
      return false;
    }


    @Override
    public void start() {
      player.input.locked = true;
      index = -1;
      advance();
    }

  }

}
