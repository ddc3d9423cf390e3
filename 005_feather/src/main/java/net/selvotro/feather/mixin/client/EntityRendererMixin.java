/*
 * Captures the entity and partial tick at the head of extractRenderState and writes them into the
 * state through RenderContextAccessor, so later code holding only the state can reach the entity.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.RenderContextAccessor;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_897.class)
public class EntityRendererMixin {

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void captureRenderContext(class_1297 entity, class_10017 state, float partialTick, CallbackInfo info) {
        // The cast succeeds only because EntityRenderStateMixin makes class_10017 implement
        // RenderContextAccessor.
        var ctx = (RenderContextAccessor) state;
        ctx.feather$setEntity(entity);
        ctx.feather$setPartialTicks(partialTick);
    }
}
