/*
 * Bundles a world pose, an animatable player state and cosmetic settings into one geometry item
 * for the render graph, with the same fixed opaque material on every instance.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

public class CosmeticGeometry implements IGeometryData {

    public final IWorldPose pose;
    public final AnimatablePlayerState playerState;
    public final CosmeticSettings cosmeticDescriptor;

    /**
     * Arguments are stored as given, with no null checks, and the final fields cannot be
     * reassigned after construction.
     */
    public CosmeticGeometry(IWorldPose pose, AnimatablePlayerState playerState, CosmeticSettings cosmeticDescriptor) {
        this.pose = pose;
        this.playerState = playerState;
        this.cosmeticDescriptor = cosmeticDescriptor;
    }

    public IWorldPose getPose() {
        return this.pose;
    }

    /**
     * Every cosmetic reports material id 0 and is opaque, so all instances share one material key.
     */
    @Override
    public long getMaterialUID() {
        return 0L;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }
}
