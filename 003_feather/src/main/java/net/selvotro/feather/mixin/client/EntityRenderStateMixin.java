package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityHolder;
import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores the Entity instance and partial tick on the RenderState extracted from it in renderer.extractRenderState(entity, renderState).
 */
@Mixin(class_897.class)
public class EntityRenderStateMixin {
    /**
     * At HEAD the entity and partial tick are on the state before vanilla fills it. The state is
     * reused, so these values belong only to the latest extraction. Every state must implement
     * EntityHolder or the cast fails.
     */
    @Inject(
            method = "extractRenderState",
            at = @At("HEAD")
    )
    private void copyEntityToRenderState(class_1297 entity, class_10017 reusedState, float partialTick, CallbackInfo ci) {
        // we send the entity object and partial tick along
        ((EntityHolder)reusedState).feather$setEntity(entity);
        ((EntityHolder)reusedState).feather$setPartialTicks(partialTick);
    }
}
