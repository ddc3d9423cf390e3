/*
 * Immutable scene data for an arc, placed by an offset from a parent transform and carrying its
 * radius, hollow ratio, start and sweep angles, render state and box style.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

/** An arc in 3D space: donut sectors, a partial ring or a solid pie slice. */
public class ArcSceneNode extends OffsetTransform implements ISceneData {
    public final float radius;

    public final float hollowRatio;

    public final float startDegrees;

    public final float sweepDegrees;

    public final RenderState state;

    public final BoxStyle style;

    public ArcSceneNode(RenderState state, Transform parent, float x, float y, float z, float radius, float hollowRatio, float startDegrees, float sweepDegrees, BoxStyle style) {
        super(parent, x, y, z);
        // This runs before any field is assigned, so recordCreation sees this object with its
        // final fields still at zero or null.
        SceneDataTracker.recordCreation(this);
        this.radius = radius;
        this.hollowRatio = hollowRatio;
        this.startDegrees = startDegrees;
        this.sweepDegrees = sweepDegrees;
        this.state = state;
        this.style = style;
    }
}
