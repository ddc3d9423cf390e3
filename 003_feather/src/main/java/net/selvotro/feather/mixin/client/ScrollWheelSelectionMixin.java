/*
 * Intercepts the static getNextScrollWheelSelection on class_9928 so that, while ZoomModule is
 * enabled, zooming and has scrollZoom set, the current index is returned and the selection does
 * not move. Priority 999 is below Mixin's default of 1000, so this mixin is applied before
 * default-priority mixins on the same class.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ZoomModule;
import net.minecraft.class_9928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_9928.class, priority = 999)
public class ScrollWheelSelectionMixin {
    @Unique
    private static final ValueHolder<ZoomModule> scrollStateSupplier = ModuleRegistry2.lazy(ZoomModule.class);

    @Inject(method = "getNextScrollWheelSelection", at = @At("HEAD"), cancellable = true)
    private static void overrideScrollSelection(double delta, int currentIndex, int itemCount,
                                                CallbackInfoReturnable<Integer> cir) {
        ZoomModule scrollState = scrollStateSupplier.getValue();
        boolean blockScroll = scrollState.isEnabled3() && scrollState.isZooming();
        if (blockScroll) {
            ZoomModule.ZoomSettings settings = (ZoomModule.ZoomSettings) scrollState.getConfig();
            if (settings.scrollZoom) {
                // For example, delta -1.0, currentIndex 3 and itemCount 9 returns 3, whatever the
                // delta.
                cir.setReturnValue(currentIndex);
            }
        }
    }
}
