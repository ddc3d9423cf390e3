/*
 * Carries a player's world pose, animation state and cosmetic placement as renderer scene geometry
 * data, reporting material UID 0 and never transparent.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

public class PlayerGeometryData implements IGeometryData {

    public final IWorldPose pose;
    public final AnimatablePlayerState playerState;
    public final CosmeticPlacement cosmeticDescriptor;

    public PlayerGeometryData(IWorldPose pose, AnimatablePlayerState playerState, CosmeticPlacement cosmeticDescriptor) {
        this.pose = pose;
        this.playerState = playerState;
        this.cosmeticDescriptor = cosmeticDescriptor;
    }

    public IWorldPose getPose() {
        return pose;
    }

    @Override
    public long getMaterialUID() {
        return 0L;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }
}
