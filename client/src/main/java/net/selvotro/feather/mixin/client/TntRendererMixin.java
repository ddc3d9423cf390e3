/*
 * After class_956's method_4135 finishes, renders through TntTimerRenderer for the class_1541
 * entity behind the render state. The render state is cast to EntityAccess to recover its entity
 * and partial ticks, so class_10075 must implement that interface at runtime or the cast throws.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.TntTimerRenderer;
import net.selvotro.feather.WorldMatrixStack;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10075;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_956;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_956.class)
public abstract class TntRendererMixin {

    /**
     * The provider is looked up once, and get() is called on each render.
     */
    @Unique
    private static final Provider<TntTimerRenderer> feather$qhb = GuiceServices.getProvider(TntTimerRenderer.class);

    @Inject(method = "method_4135(Lnet/minecraft/class_10075;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("TAIL"))
    private void feather$lay(class_10075 tntRenderState, class_4587 poseStack, class_11659 nodeCollector, class_12075 cameraState, CallbackInfo ci) {
        class_1297 justEntity = ((EntityAccess) tntRenderState).feather$getEntity();
        // Also returns when the entity is null, since instanceof is false for null.
        if (!(justEntity instanceof class_1541 entity)) return;

        float partialTicks = ((EntityAccess) tntRenderState).feather$getPartialTicks();

        class_310 minecraft = class_310.method_1551();
        // Light is sampled from method_1561().method_23839 at the same partial tick that is passed
        // to the renderer.
        int lightCoord = minecraft.method_1561().method_23839(entity, partialTicks);
        feather$qhb.get().render(WorldMatrixStack.of(poseStack), entity, lightCoord, partialTicks);
    }
}
