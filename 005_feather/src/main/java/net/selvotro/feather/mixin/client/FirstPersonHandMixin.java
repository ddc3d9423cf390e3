/*
 * Hooks the start of renderHandsWithItems in class_759 and obtains the HandSettings instance from
 * a lazily resolved holder. The handler reads the settings and returns without cancelling, so
 * vanilla hand rendering proceeds unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HandSettings;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public class FirstPersonHandMixin {

    /**
     * Shared by all class_759 instances; get() is called each time the hook runs, not when the
     * class loads.
     */
    @Unique
    private static final LazyInstance<HandSettings> handFeature = LazyInstance.of(HandSettings.class);

    @Inject(
            method = "renderHandsWithItems",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onRenderHandsWithItems(float partialTicks, class_4587 poseStack, class_4597.class_4598 bufferSource, class_746 player, int combinedLight, CallbackInfo ci) {
        HandSettings handSettings = handFeature.get();
    }
}
