package particles;

import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.g3d.decals.DecalMaterial;

/**
 * A thin quad stretched from the center to start, with its width set by thickness. The vertices
 * are rebuilt in transformVertices.
 */
public class Billboard extends Particle {
    public Vector3 start;
    public Vector3 end;
    public float thickness = 0.02f;
    /**
     * Scratch vectors shared by every billboard. transformVertices must not run on two billboards at
     * once.
     */
    private final static Vector3 TEMP_A = new Vector3();
    private final static Vector3 TEMP_B = new Vector3();
    private final static Vector3 TEMP_C = new Vector3();

    public Billboard() {
        start = new Vector3();
        end = new Vector3();
    }

    public void setStart(Vector3 s) {
        start.set(s);
        // transformVertices sets updated back to true once it has rebuilt the corners.
        updated = false;
    }

    public void setEnd(Vector3 e) {
        // Keeps the caller's vector itself rather than copying it, so the end follows any later
        // change to that vector.
        end = e;
        updated = false;
    }

    @Override
    protected void resetVertices() {

    }

    /**
     * The blend factors are only set when additive is true; otherwise both are passed as NO_BLEND.
     */
    public static Billboard createFromRegion(TextureRegion region, boolean additive) {
        return create(
            region.getRegionWidth(),
            region.getRegionHeight(),
            region,
            additive ? com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA : DecalMaterial.NO_BLEND,
            additive ? com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA : DecalMaterial.NO_BLEND
        );
    }

    /**
     * Create a lined sprite with billboard control parameters
     *
     * @param width       Width
     * @param height      Height
     * @param region      Region containing the image
     * @param blendSrc    GL source blend factor (e.g., GL_SRC_ALPHA)
     * @param blendDst    GL destination blend factor (e.g., GL_ONE_MINUS_SRC_ALPHA)
     */
    public static Billboard create(
        float width,
        float height,
        TextureRegion region,
        int blendSrc,
        int blendDst
    ) {
        // A new billboard starts as opaque white, with a size taken from the arguments rather than
        // from the region.
        Billboard billboard = new Billboard();
        billboard.setTextureRegion(region);
        billboard.setBlending(blendSrc, blendDst);
        billboard.dimensions.x = width;
        billboard.dimensions.y = height;
        billboard.setColor(1f, 1f, 1f, 1f);
        return billboard;
    }






    @Override
    protected void transformVertices() {
        updated=true;

        // Direction from the center towards start, which is the long axis of the quad.
        Vector3 direction = TEMP_B.set(start).sub(position);

        // Corners are offset by thickness on each side, so the full width is twice it: 0.02 gives
        // 0.04.
        float halfWidth = thickness; 

        // Crossing (center - end) with the long axis gives a side vector at right angles to the
        // plane through end, center and start.
        Vector3 normal = TEMP_A.set(position).sub(end);

        normal = normal.crs(direction).nor();


        /*
        v2--------v0
        |          | 
        |     o    |
        |          |
        v3--------v1
        */
        
        float p0x, p1x, p2x, p3x = 0.0f;
        float p0y, p1y, p2y, p3y = 0.0f;
        float p0z, p1z, p2z, p3z = 0.0f;

        // v0 and v1 sit on either side of the center.
        normal.scl(halfWidth);
        p0x = position.x + normal.x;
        p0y = position.y + normal.y;
        p0z = position.z + normal.z;

        p1x = position.x - normal.x;
        p1y = position.y - normal.y;
        p1z = position.z - normal.z;

        // The side vector for the start edge is built from (start - end) instead, so the two ends
        // of the quad can differ in width direction.
        normal.set(start).sub(end);
        normal = normal.crs(direction).nor().scl(halfWidth);

        p2x = start.x + normal.x;
        p2y = start.y + normal.y;
        p2z = start.z + normal.z;

        p3x = start.x - normal.x;
        p3y = start.y - normal.y;
        p3z = start.z - normal.z;

        // Each vertex is 6 floats with its position in the first 3. Slots 0, 6, 12 and 18 take v0,
        // v2, v1 and v3; slots 3 to 5 of each vertex are not touched here.
        vertices[0] = p0x;
        vertices[1] = p0y;
        vertices[2] = p0z;

        vertices[12] = p1x;
        vertices[13] = p1y;
        vertices[14] = p1z;

        vertices[6] = p2x;
        vertices[7] = p2y;
        vertices[8] = p2z;

        vertices[18] = p3x;
        vertices[19] = p3y;
        vertices[20] = p3z;
    } 


}
