/*
 * Keeps 256 prebuilt billboards in a ring buffer, with live ones running from head for count
 * slots. spawn restarts the next slot, update ages every live one and drops expired ones from the
 * front, and render adds the live ones to the world batch.
 */
package particles;

import com.badlogic.gdx.math.Vector3;

import assets.Assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ParticlePool {
    private final Billboard[] particles;
    private int head=0;
    private int count=0;
    /**
     * Must stay a power of two, because indices wrap with & (CAPACITY - 1) instead of modulo.
     */
    private final static int CAPACITY = 256;

    public ParticlePool() {
        TextureRegion r = new TextureRegion( Assets.instance.particleTexture );
        particles = new Billboard[CAPACITY];
        for(int i=0; i < CAPACITY; i++) {
            particles[i] = Billboard.createFromRegion(r, true);
        }
    }
    public void spawn(Vector3 start, Vector3 end) {
        // Example: head 250 and count 10 give 260 & 255 = 4.
        final int newIndex = (head + count) & (CAPACITY - 1);
        int newCount = count+1;
        if(newCount > CAPACITY) { 
            // at this point we should drop the oldest particle.  We can do this by incrementing head and keeping newCount = CAPACITY
            head += 1;
            newCount = CAPACITY;
        }
        count = newCount;
        particles[newIndex].restart();
        particles[newIndex].setStart( start );
        particles[newIndex].setPosition( end );
    }
    public void render(game.GameWorld world) {
        for(int i=0; i < count; i++) { 
            final int ptclIndex = (head + i) & (CAPACITY - 1);
            Billboard p = particles[ptclIndex];
            world.batch.add(p);
        }
    }
    public void update(com.badlogic.gdx.graphics.Camera camera, float dt) {
        float lifetimeSpeed = 1f * dt;
        int deadCount=0;
        for(int i=0;i<count;i++) {
            final int ptclIndex = (head + i) & (CAPACITY - 1);

            Billboard p = particles[ptclIndex];
            p.tick(lifetimeSpeed);
            // Every live particle's end is pointed at the camera position each frame.
            p.setEnd( camera.position );
            // Every particle starts at 1 and is ticked by the same dt, so particles expire in
            // spawn order. The deadCount finished ones are therefore the oldest slots from head.
            if(p.finished) deadCount++;
        }

        // Moves head past the expired particles and wraps it into range.
        head = (head+deadCount) & (CAPACITY-1);
        count -= deadCount;
    }
}
