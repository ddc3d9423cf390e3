/*
 * EVENT merges all registered listeners into one callback that calls each listener in order with
 * the same arguments, between a push and a pop of the debug group RenderNametagCallback.POST.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

public interface RenderNametagCallback {
    EventHook<RenderNametagCallback> EVENT = Providers.createProvider(RenderNametagCallback.class, listeners -> (entity, displayName, x, y, pMatrixStack, pBuffer, pPackedLight, lightSource) -> {
        DebugMarkers.pushGroup("RenderNametagCallback.POST");
        for (RenderNametagCallback listener : listeners) {
            listener.render(entity, displayName, x, y, pMatrixStack, pBuffer, pPackedLight, lightSource);
        }
        DebugMarkers.popGroup();
    });

    void render(@NotNull class_1297 entity, @NotNull class_2561 displayName, float x, float y, int pMatrixStack, int pBuffer, RenderBuffers pPackedLight, RenderBuffers lightSource);
}
