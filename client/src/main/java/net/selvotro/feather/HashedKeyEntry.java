/*
 * Holds one textured element: a render layer, an index, a UV rectangle and a width and height. The
 * transform, depth and centre are passed to AbstractValueEvaluator.
 */
package net.selvotro.feather;

public class HashedKeyEntry extends AbstractValueEvaluator implements Geometry {

    public final RenderLayer key;
    public final int index;

    public final float minU;
    public final float minV;
    public final float maxU;
    public final float maxV;

    public final float width;
    public final float height;

    public HashedKeyEntry(RenderLayer key,
                          MatrixHolder transform,
                          float depth,
                          float centerX,
                          float centerY,
                          int index,
                          float minU,
                          float minV,
                          float maxU,
                          float maxV,
                          float width,
                          float height) {
        super(transform, depth, centerX, centerY);

        this.key = key;
        this.index = index;
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
        this.width = width;
        this.height = height;
    }

    @Override
    public long sortKey() {
        // Puts the index in the high 32 bits and the layer hash in the low 32 bits, so entries
        // sort by index first and then by layer hash. The mask stops a negative hash from
        // sign-extending over the index. For index 2 and hash -1, the key is 0x00000002FFFFFFFF.
        return ((long) index << 32) | (key.hashCode() & 0xFFFFFFFFL);
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }
}
