/*
 * Bundles a cosmetic's world pose, animated player state and placement into one geometry record
 * for the render graph. Every instance reports material UID 0 and is opaque, whatever its
 * contents.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

public class CosmeticGeometry2 implements IGeometryData {

    public final IWorldPose pose;
    public final AnimatablePlayerState playerState;
    public final CosmeticPlacement cosmeticDescriptor;

    public CosmeticGeometry2(IWorldPose pose, AnimatablePlayerState playerState, CosmeticPlacement cosmeticDescriptor) {
        this.pose = pose;
        this.playerState = playerState;
        this.cosmeticDescriptor = cosmeticDescriptor;
    }

    public IWorldPose getPose() {
        return this.pose;
    }

    @Override
    public long getMaterialUID() {
        // The same constant for every cosmetic, so the material UID does not tell instances apart.
        return 0L;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }
    
}
