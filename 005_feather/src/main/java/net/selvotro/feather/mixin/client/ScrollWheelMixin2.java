/*
 * Takes over the static getNextScrollWheelSelection at its head. When HandSettings is enabled and
 * available and preventScrollSelection is set, it returns the current index, so the selection
 * never moves on scroll. Otherwise the original calculation runs. Its priority of 999 sits below
 * Mixin's default of 1000.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HandSettings;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_9928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_9928.class, priority = 999)
public class ScrollWheelMixin2 {

    @Unique
    private static final LazyInstance<HandSettings> scrollConfig = LazyInstance.of(HandSettings.class);

    @Inject(at = @At(value = "HEAD"), method = "getNextScrollWheelSelection", cancellable = true)
    private static void overrideScrollSelection(double scrollDelta, int currentIndex, int totalCount, CallbackInfoReturnable<Integer> ci) {
        HandSettings settings = scrollConfig.get();
        if (settings.isEnabled() && settings.isAvailable() && settings.getValues().preventScrollSelection) {
            // Setting the return value on a cancellable callback skips the original body. For
            // example, current index 3 with any delta returns 3.
            ci.setReturnValue(currentIndex);
        }
    }
}
