package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldPose;
import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import net.minecraft.class_238;

/**
 * One entity hitbox outline: the box, where it is placed and its ARGB color.
 */
public class HitboxGeometry implements IGeometryData {

    private final IWorldPose pose;
    private final class_238 aabb;
    private final int color;

    public HitboxGeometry(IWorldPose pose, class_238 aabb, int color) {
        this.pose = pose;
        this.aabb = aabb;
        this.color = color;
    }

    public IWorldPose getPose() {
        return this.pose;
    }

    public class_238 getAabb() {
        return this.aabb;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * All hitboxes share one material, so runs of them merge into one draw.
     */
    @Override
    public long getMaterialUID() {
        return 0L;
    }

    /**
     * A color with less than full alpha is drawn blended.
     */
    @Override
    public boolean isTransparent() {
        return (this.color >>> 24) != 0xFF;
    }
}
