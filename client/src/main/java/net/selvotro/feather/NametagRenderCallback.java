/*
 * Callback for nametag rendering. EVENT merges all registered listeners into one callback, which
 * passes each render call's entity, name, y value, colour, lightmap, pose stack and both buffer
 * sources to every listener unchanged.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

public interface NametagRenderCallback {

    Subscribable<NametagRenderCallback> EVENT = EventFactory.create(
            NametagRenderCallback.class,
            listeners -> (entity, name, y, extraService, color, lightmap, poseMatrix, normalSource, transparentSource) -> {

                // Listener calls sit between a push and a pop of one GL debug group, and both use
                // the same label.
                GlDebugMarkers.pushGroup("RenderNametagCallback.POST");

                for (NametagRenderCallback listener : listeners) {
                    listener.render(entity, name, y, extraService, color, lightmap, poseMatrix, normalSource,
                            transparentSource);
                }

                GlDebugMarkers.popGroup("RenderNametagCallback.POST");
            });

    void render(
            @NotNull class_1297 entity,
            @NotNull class_2561 name,
            float y,
            float extraService,
            int color,
            int lightmap,
            @NotNull IWorldMatrixStack poseMatrix,
            BufferSource normalSource,
            BufferSource transparentSource);
}
