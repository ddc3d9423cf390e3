package net.selvotro.feather;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_2561;

import org.joml.Matrix4f;

/**
 * Collects the entities whose nametags are about to be drawn and draws each one's nametag.
 */
public interface NametagCollector {
    NameTagDataBuilder getBatchCollector();

    void collectRenderState(class_10017 entityRenderState);

    void collectEntity(class_1297 entity);

    void renderNametag(Matrix4f matrix4f, int yOffset, class_2561 name, int lightCoords);
}
