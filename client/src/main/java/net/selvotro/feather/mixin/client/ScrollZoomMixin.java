/*
 * Holds the selected hotbar slot fixed while scrolling is used for zoom. When zoom is enabled,
 * held and set to scroll-zoom, method_61972 of class_9928 is cut short and simply returns the slot
 * it was given.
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
public class ScrollZoomMixin {

    @Unique
    private static final ValueHolder<ZoomModule> feather$zoom = ModuleRegistry2.lazy(ZoomModule.class);


    // Keeps the selected slot while scrolling is used for zooming
    @Inject(
            method = "method_61972",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void feather$lockScroll(
            double amountX, int currentlySelected, int numHotbarSlots,
            CallbackInfoReturnable<Integer> cir
    ) {
        ZoomModule zoom = feather$zoom.getValue();
        // All three conditions must hold. For example, with currentlySelected = 3 and amountX =
        // -1, the method returns 3 without running its own computation. If any condition is false,
        // the original computation runs.
        if (zoom.isEnabled3() && zoom.isHoldingZoom()
            && zoom.getSettings().scrollZoom) {

            // Setting a return value on the cancellable callback ends the method at this point.
            cir.setReturnValue(currentlySelected);
        }
    }
}
