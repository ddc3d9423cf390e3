/*
 * Holds the fixed parameters of a partial ring (radius, hollow ratio, start angle and sweep in
 * degrees) placed at an offset from a parent transform. Subclasses supply the remaining
 * scene-graph geometry behaviour.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

public abstract class ArcGeometry extends OffsetTransform implements IGeometryData {
    public final RenderState guiState;
    public final float radius, hollowRatio, startDegrees, sweepDegrees;

    public ArcGeometry(
            final RenderState guiState,
            final Transform transform,
            final float xOffset, final float yOffset, final float zOffset,
            final float radius, final float hollowRatio,
            final float startDegrees, final float sweepDegrees) {
        super(transform, xOffset, yOffset, zOffset);
        this.guiState = guiState;
        this.radius = radius;
        this.hollowRatio = hollowRatio;
        this.startDegrees = startDegrees;
        this.sweepDegrees = sweepDegrees;
    }

    @Override
    public long getMaterialUID() {
        // All instances report material id zero whatever their fields hold; a subclass must
        // override this to differ.
        return 0;
    }

    @Override
    public boolean isTransparent() {
        // Transparency comes from the GUI state alone: any non-null blend setting makes the arc
        // transparent.
        return this.guiState.blend != null;
    }
}
