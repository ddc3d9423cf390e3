/*
 * Geometry item that carries a world pose, an animatable player state and a cosmetic placement as
 * public final fields; every instance reports material UID 0 and is opaque.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

public class PlayerGeometry implements IGeometryData {
    public final IWorldPose pose;
    public final AnimatablePlayerState playerState;
    public final CosmeticPlacement cosmeticDescriptor;

    public PlayerGeometry(IWorldPose pose, AnimatablePlayerState playerState, CosmeticPlacement cosmeticDescriptor) {
        this.pose = pose;
        this.playerState = playerState;
        this.cosmeticDescriptor = cosmeticDescriptor;
    }

    public IWorldPose getPose() {
        return this.pose;
    }

    public long getMaterialUID() {
        return 0;
    }

    public boolean isTransparent() {
        return false;
    }
}
