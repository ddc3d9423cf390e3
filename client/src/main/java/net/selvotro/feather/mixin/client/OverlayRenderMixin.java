/*
 * Advances TextWidthCache's generation counter after class_378.method_51614 and after method_57024
 * finish. SignRendererMixin passes this counter to SignLineWidths, so sign width lookups see a new
 * generation after either call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TextWidthCache;
import net.minecraft.class_378;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_378.class)
public abstract class OverlayRenderMixin {
    @Inject(method = "method_51614", at = @At("TAIL"))
    private void onRenderEnd(CallbackInfo ci) {
        TextWidthCache.incrementGeneration();
    }

    @Inject(method = "method_57024", at = @At("TAIL"))
    private void onUpdateEnd(CallbackInfo ci) {
        TextWidthCache.incrementGeneration();
    }
}
