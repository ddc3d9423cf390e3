/*
 * Fills the EntityAccess fields of the render state at the start of method_62354. Later hooks that
 * only hold the state, such as the pose-stack check in the dispatcher, can then get the entity
 * back from it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityAccess;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the rendered entity and the partial tick on its render state.
 */
@Mixin(class_897.class)
public class EntityRendererMixin3 {

    /**
     * Runs at HEAD, so both values are set before the rest of method_62354 runs, whatever path it
     * takes.
     */
    @Inject(method = "method_62354", at = @At("HEAD"))
    private void captureEntity(final class_1297 entity, final class_10017 entityRenderState, final float renderTicks, final CallbackInfo ci) {
        ((EntityAccess) entityRenderState).feather$setEntity(entity);
        ((EntityAccess) entityRenderState).feather$setPartialTicks(renderTicks);
    }
}
