/*
 * Defines a nametag render event: listeners subscribe through the shared renderCallback, and
 * invoking it calls every registered listener in turn with the same entity, text, position,
 * lighting and buffer arguments.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public interface NametagRenderCallback {
    /**
     * The combined invoker wraps the whole listener loop in one profiler group, so time spent in
     * all listeners is recorded together under a single name.
     */
    Subscribable<NametagRenderCallback> renderCallback = EventFactory.create(NametagRenderCallback.class, listeners -> (world, nametag, x, y, light, overlay, matrix4f, vertexConsumerProvider, vertexConsumerProvider1) -> {
        Profiler.pushGroup("RenderNametagCallback.POST");
        
        for (NametagRenderCallback listener : listeners) {
            listener.render(world, nametag, x, y, light, overlay, matrix4f, vertexConsumerProvider, vertexConsumerProvider1);
        }

        Profiler.popGroup("RenderNametagCallback.POST");
    });

    void render(@NotNull class_1297 entity,
                @NotNull class_2561 text,
                float y,
                float size,
                int light,
                int overlay,
                @NotNull Matrix4f positionMatrix,
                RenderBufferSource vertexConsumerProvider,
                RenderBufferSource audioContext
    );
}
