package net.selvotro.feather;

import java.util.Objects;

/**
 * GUI scene data covering a rectangle: drawn in its owner's layer at (x, y, z), offsetX wide and
 * offsetY high.
 */
public abstract class AbstractBoundComponent extends AbstractValueEvaluator implements Geometry {
    public final RenderLayer owner;
    public final float offsetX;
    public final float offsetY;

    protected AbstractBoundComponent(RenderLayer owner, MatrixHolder transform, float x, float y, float z, float width, float height) {
        super(transform, x, y, z);
        this.owner = owner;
        this.offsetX = width;
        this.offsetY = height;
    }

    @Override
    public long sortKey() {
        // Rectangles of one layer share a key, so they batch together. Some pieces carry no layer.
        return (long) Objects.hashCode(this.owner) & Long.MAX_VALUE;
    }

    @Override
    public boolean isTranslucent() {
        // A layer with a blend state draws translucent.
        return this.owner != null && this.owner.category != null;
    }
}
