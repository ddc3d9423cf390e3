/*
 * Moves the overlay drawn by method_23070 of class_4603 along the y axis by the fire offset
 * configured in GraphicsModule.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GraphicsModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public class ItemRenderMixin {

    @Unique
    private static final Provider<GraphicsModule> feather$graphics = GuiceServices.getProvider(GraphicsModule.class);

    /**
     * No ordinal is given, so the hook runs before every call to method_46416 in the target. Each
     * of those translations therefore gets this extra one applied first.
     */
    @Inject(
        method = "method_23070",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_4587;method_46416(FFF)V"
        )
    )
    private static void feather$offsetOverlay(
            class_4587 matrixStack,
            class_4597 bufferSource,
            class_1058 sprite,
            CallbackInfo ci
    ) {
        // Only the y component changes. An offset of 0 leaves the overlay where it was, and an
        // offset of -0.3 shifts it 0.3 units in the negative y direction.
        matrixStack.method_46416(0.0f,  feather$graphics.get().getFireOffset() , 0.0f);
    }
}
