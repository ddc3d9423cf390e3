/*
 * Feeds mouse movement from class_312.onMove to MouseStrokesModule. The hook fires at the first
 * access to accumulatedDX after the isWindowActive call. It passes the differences between the
 * incoming x and y and the shadowed field_1795 and field_1794 to the static updateOffsets. Nothing
 * is passed when the provider yields null.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.MouseStrokesModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseHandlerMixin2 {
    @Shadow private double field_1795;
    @Shadow private double field_1794;

    @Unique
    private static final Provider<MouseStrokesModule> mouseTrackerProvider = GlobalInjector.getProvider(MouseStrokesModule.class);

    @Inject(method = "onMove",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/client/MouseHandler;accumulatedDX:D",
                    ordinal = 0),
            slice = @Slice(from = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;isWindowActive()Z")))
    private void onMouseMove(long window, double x, double y, CallbackInfo ci) {
        MouseStrokesModule tracker = mouseTrackerProvider.get();
        if (tracker == null) { return; }
        // For example, x = 105.0 with field_1795 = 100.0 and y = 40.0 with field_1794 = 42.0
        // passes offsets 5.0 and -2.0.
        MouseStrokesModule.updateOffsets(x - field_1795, y - field_1794);
    }
}
