/*
 * A geometry entry holding a source layer and a rectangle at x, y with width and height, with
 * transform and tint passed to the evaluator base.
 */
package net.selvotro.feather;

public abstract class AbstractPositionedLayer extends AbstractValueEvaluator implements Geometry {
    public final RenderLayer source;
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public AbstractPositionedLayer(RenderLayer source, MatrixHolder transform, float tintR, float tintG, float tintB, float x, float y, float width, float height) {
        super(transform, tintR, tintG, tintB);
        this.source = source;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public long sortKey() {
        return 0L;
    }

    @Override
    public boolean isTranslucent() {
        return this.source.category != null;
    }
}
