/*
 * Holds the data for drawing one entity: an OffsetTransform position plus render width and height,
 * yaw, pitch and scale, all of them final. The full constructor records each new instance with
 * SceneDataTracker, and the shorter constructors delegate to it.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import net.minecraft.class_1297;

public class EntityRenderScene extends OffsetTransform implements ISceneData {

    public final class_1297 entity;
    public final float renderWidth;
    public final float renderHeight;
    public final float yaw;
    public final float pitch;
    public final float scale;

    public EntityRenderScene(
            class_1297 entity,
            Transform transform,
            float x,
            float y,
            float z,
            float renderWidth,
            float renderHeight,
            float yaw,
            float pitch,
            float scale) {
        super(transform, x, y, z);
        // Only this constructor records the instance. The others chain here through this(...), so
        // each instance is recorded once.
        SceneDataTracker.recordCreation(this);

        this.entity = entity;
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
        this.yaw = yaw;
        this.pitch = pitch;
        this.scale = scale;
    }

    public EntityRenderScene(
            class_1297 entity,
            Transform transform,
            float x,
            float y,
            float z,
            float renderWidth,
            float renderHeight,
            float yaw,
            float pitch) {
        // An omitted scale defaults to 1.0.
        this(entity, transform, x, y, z, renderWidth, renderHeight, yaw, pitch, 1.0f);
    }

    public EntityRenderScene(
            class_1297 entity, Transform transform, float x, float y, float z, float renderWidth, float renderHeight) {
        // Omitted yaw and pitch default to 0, and scale defaults to 1.0.
        this(entity, transform, x, y, z, renderWidth, renderHeight, 0, 0, 1.0f);
    }
}
