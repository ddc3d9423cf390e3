/*
 * Changes how class_759 draws a held item by injecting around the method_3233 call inside
 * method_3228. Just before that call, the ViewModelTransformer's hand transform and then its
 * shield transform are applied to the shared poseStack. The UHC overlay module's item scale
 * follows them. Just after the call, the overlay's popItemScale runs with the same poseStack and
 * stack. A separate cancellable hook at the head of method_22976 looks up the zoom module. The
 * transformer comes from GuiceServices through a provider, and both modules come through lazy
 * ModuleRegistry2 holders.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.UhCoverlayModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ViewModelTransformer;
import net.selvotro.feather.ZoomModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class ItemInHandRendererMixin2 {

    @Unique
    private static final ValueHolder<ZoomModule> zoomHolder = ModuleRegistry2.lazy(ZoomModule.class);

    /**
     * The handler parameters mirror method_22976's arguments in order. If they drift from the
     * target signature, Mixin rejects the injector.
     */
    @Inject(method = "method_22976", at = @At("HEAD"), cancellable = true)
    private void cancelZoomRender(
        float partialTicks,
        class_4587 matrixStack,
        class_11659 submitNodeCollector,
        class_746 playerEntity,
        int combinedLight,
        CallbackInfo ci
    ) {
        ZoomModule zoom = zoomHolder.getValue();
    }

    /**
     * The provider is asked again for each of the two transform calls in transformHeldItem, so
     * each call uses whatever instance it hands out at that moment.
     */
    @Unique
    private static final Provider<ViewModelTransformer> viewModel = GuiceServices.getProvider(ViewModelTransformer.class);

    /**
     * Read through getValue on every render call, and the callers treat a null result as the
     * module being absent.
     */
    @Unique
    private static final ValueHolder<UhCoverlayModule> uhcOverlay = ModuleRegistry2.lazy(UhCoverlayModule.class);

    /**
     * Just before method_3228 renders the held item: the view model's hand transform and shield
     * height, then the UHC overlay's scale for the item, taken off again once it is rendered.
     */
    @Inject(method = "method_3228", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3233"))
    private void transformHeldItem(class_742 player, float partialTicks, float pitch, class_1268 hand, float swingProgress, class_1799 stack,
                                   float equipProgress, class_4587 poseStack, class_11659 collector, int light, CallbackInfo ci) {
        viewModel.get().applyHandTransform(poseStack, hand);
        viewModel.get().applyShieldTransform(poseStack, player, stack);
        UhCoverlayModule uhc = uhcOverlay.getValue();
        // With no UHC overlay module, the held item gets only the view model transforms and no
        // item scale is applied.
        if (uhc != null) uhc.getRenderer().applyItemScale(poseStack, stack);
    }

    @Inject(method = "method_3228", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3233", shift = At.Shift.AFTER))
    private void popHeldItemScale(class_742 player, float partialTicks, float pitch, class_1268 hand, float swingProgress, class_1799 stack,
                                  float equipProgress, class_4587 poseStack, class_11659 collector, int light, CallbackInfo ci) {
        UhCoverlayModule uhc = uhcOverlay.getValue();
        // This uses the same null check as the apply step, so popItemScale runs only for a present
        // module. It gets the same poseStack and stack that applyItemScale got.
        if (uhc != null) uhc.getRenderer().popItemScale(poseStack, stack);
    }
}
