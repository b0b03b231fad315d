/*
 * Gives a world object health, a cylinder collider and a per-second movement vector. step moves
 * the collider by movement, damps horizontal velocity on the ground, lets the collider integrate,
 * then snapToGround clamps it to the terrain and the octree node rehomes it. Hits arrive through
 * handleHit, which lowers health and calls die once it reaches zero. bounceOff pushes two
 * overlapping bodies apart. register needs entities set first, and step needs node set first.
 */
package enemies;

import com.badlogic.gdx.math.Vector3;

import assets.Assets;

public class Body implements game.HitHandler {
    public float health = 100;
    public float maxHealth = 100;
    public boolean dead = false;
    public final Vector3 movement = new Vector3();
    public final Vector3 forward = new Vector3(1, 0, 0);
    public collision.Collider collider;
    public game.GameWorld world;
    /**
     * Shared by every body: predictPosition and checkMove return this same object, so a caller
     * must read it before any body predicts again.
     */
    public static BodyState TEMP_STATE = new BodyState();

    public Body(game.GameWorld world, float radius, float height) {
        this.world=world;
        collider = new collision.Collider(radius, height);
        // Starts the collider at the terrain height at the origin plus height, until placeAt moves
        // it.
        collider.position.y = world.terrain.heightAt(0,0) + height;
    }
    @Override
    public boolean handleHit(float damage, Team attackerTeam, DamageSource source) {
        // Dead bodies ignore hits, and the return value is true only for the hit that kills.
        if(dead) return false;
        float hp = takeDamage(damage, attackerTeam, source);
        if(hp <= 0) { 
            die();
            return true;
        }
        return false;
    }
    public float takeDamage( float amount, Team attackerTeam, DamageSource source ) {
        // Clamped so health never drops below zero: 30 health taking 50 damage gives 0.
        health = Math.max( 0, health-amount);
        return health;
    }
    public void die() {
        dead =true;
        world.playSound( 
            Assets.instance.deathSounds[com.badlogic.gdx.math.MathUtils.random.nextInt(Assets.instance.deathSounds.length)], 
            collider.position 
        );

    }
    public void heal( float amount ) { 
        // Clamped to maxHealth, so 90 healed by 20 gives 100.
        health = Math.min( maxHealth, health+amount);
    }

    public boolean bounceOff(Body other) {
        if(dead || other.dead) return false;
        // Both axis points are taken at the same height, so the test is horizontal, and diff ends
        // up as the vector from the other axis to this one.
        Vector3 diff = collision.Collision.temp.set(collider.axisPoint(other.collider.position.y) );
        Vector3 ctr2 = other.collider.axisPoint( diff.y );
        float mergedRadius = collider.radius + other.collider.radius;
        float distance = diff.sub(ctr2).len2();
        if( distance >= mergedRadius * mergedRadius) return false;
        // Example: two radii of 0.75 with axes 1 apart give an overlap of 0.5 and a push of 0.5 *
        // 0.5 * 20 = 5 along diff, added to this velocity and subtracted from the other.
        float overlap = mergedRadius - diff.len();
        diff.nor().scl( overlap * overlap * 20f );
        collider.velocity.add( diff );
        diff.scl(-1);
        other.collider.velocity.add( diff );
        return true;
    }
     public boolean isNear(com.badlogic.gdx.graphics.Camera camera, float maxDist) {
        Vector3 diff = collision.Collision.temp.set( collider.center() );
        diff.scl(-1).add( camera.position );
        return diff.len2() <= (maxDist*maxDist);
    }
    public boolean isInView(com.badlogic.gdx.graphics.Camera camera) { 
        return camera.frustum.sphereInFrustum( collider.center(), collider.height );
    }

    public void addVerticalVelocity(float amount) {
        // Only a grounded or supported body gains vertical velocity, so a body in mid-air cannot
        // take another upward push.
        if(collider.grounded || collider.supported) {
            collider.velocity.y += amount;
        }
    }
    public BodyState checkMove(float distance) {
        BodyState endPos = predictPosition(distance);
        // Returns the shared state when the terrain steers away or another entity blocks, and null
        // otherwise.
        if(world.terrain.steerAway(endPos) || world.entities.blocks(endPos)) {
            collider.position.set( endPos.pos );
            return endPos;
        } else 
            collider.position.set( endPos.pos );
        return null;
    }
    public boolean isSolid(boolean looksLikeAPlayer) {
        return true;
    }
    /**
     * state.pos keeps the collider position from before the collider is advanced by movement times
     * distance.
     */
    public BodyState predictPosition(float distance) {
        BodyState state = TEMP_STATE;
        state.collider = collider;
        state.pos.set(collider.position);
        collider.position.mulAdd(movement,distance);

        state = TEMP_STATE;
        state.owner = null;
        state.active = false;
        return state;
    }

    public static class BodyState {
        public collision.Collider collider = null;
        public final Vector3 pos = new Vector3();
        public game.Entity owner = null;
        public final Vector3 vel = new Vector3();
        public boolean active = false;
        public float reach;
        public float speedLimit;
    }
    public game.World.OctreeNode node = null;
    public void register( ) {
        // entities must be set before this is called.
        entities.addBody( this );
    }
    public game.World entities = null;
    public void render( game.GameWorld world ) { }
        // placement helper
    public void placeAt(float posX, float posZ) {
        collider.position.set(posX, 0f, posZ);
        // Lifts the collider by its radius so its bottom rests on the terrain.
        collider.position.y = world.terrain.heightAt(collider.position.x, collider.position.z) + collider.radius;
        collider.velocity.setZero();
    }

    // keep inside the level bounds and put back on the ground
    public void snapToGround() {
        collider.supported=false;

        world.entities.reposition( this );

        // Clamped using the radius so the whole collider stays inside the terrain bounds.
        collider.position.x = world.terrain.clampX(collider.position.x, collider.radius);
        collider.position.z = world.terrain.clampZ(collider.position.z, collider.radius);

        float floor = world.terrain.heightAt(collider.position.x, collider.position.z) ;

        // Example: a floor of 2, a radius of 0.75 and y of 2.5 put the bottom at 1.75, below the
        // floor, so y becomes 2.75. A grounded body that is still falling is snapped as well.
        if((collider.position.y - collider.radius) - floor < 0 ||
            (collider.velocity.y < 0 && collider.grounded) ) {
            collider.position.y = floor + collider.radius;
            
            // Eat all vertical velocity when landing
            collider.velocity.y = 0f;
            collider.grounded = true;
            
        } else { 
            collider.grounded=false;
        }

    }

    // advance the body by one time step
    public void step(float dt) {
        // movement acts as a per-second velocity, applied before the collider's own update.
        collider.position.mulAdd(movement,dt);
        // Keeps 90 percent of horizontal velocity each grounded step, so 10 becomes 9, while
        // vertical velocity is untouched.
        if(collider.supported || collider.grounded)
            collider.velocity.scl(0.9f, 1f, 0.9f);
        collider.update(dt);

        // Runs after update so the integrated position is corrected before the node rehomes the
        // body.
        snapToGround();

        // node must be set before the first step.
        this.node.rehomeBody(  this );
    }
}
