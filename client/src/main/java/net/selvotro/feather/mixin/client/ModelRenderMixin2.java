/*
 * Lets ShieldCosmeticRenderer take over method_65604 of class_10444. At its head, the pose stack
 * and submit collector are wrapped in WorldMatrixStack and GeoCubeRenderer and passed, with this
 * instance and the light value, to renderShield. A true result cancels the vanilla body, while
 * false lets that body run after the cosmetic.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GeoCubeRenderer;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ShieldCosmeticRenderer;
import net.selvotro.feather.WorldMatrixStack;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10444.class)
public abstract class ModelRenderMixin2 {
    @Unique
    private static final Provider<ShieldCosmeticRenderer> shieldRenderer = GuiceServices.getProvider(ShieldCosmeticRenderer.class);

    @Inject(
        method = "method_65604",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onRender(
        class_4587 poseStack,
        class_11659 submitNodeCollector,
        int lightCoord,
        int overlayCoord,
        int seed,
        CallbackInfo ci
    ) {
        // The provider is queried on every call, and a new GeoCubeRenderer is built for each
        // render.
        boolean shouldDiscard = shieldRenderer.get().renderShield(
            WorldMatrixStack.of(poseStack),
            new GeoCubeRenderer(submitNodeCollector),
            (class_10444) (Object) this,
            lightCoord
        );

        if (shouldDiscard) {
            ci.cancel();
        }
    }
}
