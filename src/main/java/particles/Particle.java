/*
 * Gives a decal a one-second life. restart sets the timer to 1 and clears finished. Each tick
 * subtracts dt and writes the timer into alpha, so the particle fades linearly. Example: ticks of
 * 0.25 give alpha 0.75, 0.5, 0.25, then 0, with finished set.
 */
package particles;

import com.badlogic.gdx.graphics.g3d.decals.Decal;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.g3d.decals.DecalMaterial;

public class Particle extends Decal {
    
    float timer=0f;
    /**
     * Starts true, so a new particle counts as finished until restart is called.
     */
    public boolean finished=true;
    public Particle() {

    }

       /**
     * Create a particle sprite
     *
     * @param width       Width
     * @param height      Height
     * @param region      Region containing the image
     * @param blendSrc    GL source blend factor (e.g., GL_SRC_ALPHA)
     * @param blendDst    GL destination blend factor (e.g., GL_ONE_MINUS_SRC_ALPHA)
     */
    public static Particle create(
        float width,
        float height,
        TextureRegion region,
        int blendSrc,
        int blendDst
    ) {
        Particle sprite = new Particle();
        sprite.setTextureRegion(region);
        sprite.setBlending(blendSrc, blendDst);
        sprite.dimensions.x = width;
        sprite.dimensions.y = height;
        sprite.setColor(1f, 1f, 1f, 1f);
        return sprite;
    }


    /**
     * Uses the region's pixel size as its dimensions. additive picks GL_SRC_ALPHA and
     * GL_ONE_MINUS_SRC_ALPHA; otherwise both factors are NO_BLEND.
     */
    public static Particle createFromRegion(TextureRegion region, boolean additive) {
        return create(
            region.getRegionWidth(),
            region.getRegionHeight(),
            region,
            additive ? com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA : DecalMaterial.NO_BLEND,
            additive ? com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA : DecalMaterial.NO_BLEND
        );
    }
    
    public void tick(float dt) { 
        timer -= dt;
        if(timer <= 0) {
            // Clamped so the alpha written below never goes negative.
            timer =0f;
            finished=true;
        }
        setColor(color.r, color.g, color.b, timer);
    } 
    public void restart() { 
        finished=false;
        timer =1f;
    } 
}
