/*
 * Tracks whether the light layer is currently on. When lightLayerFix is enabled, it drops repeated
 * turn-on or turn-off calls, so only real state changes reach the original code.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PerformanceModule;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.Toggleable2;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_765.class)
public class LightingMixin implements Toggleable2 {

    @Unique
    private static final ValueHolder<PerformanceModule> performanceModule = ModuleRegistry2.lazy(PerformanceModule.class);

    /**
     * Held per instance and starts false, so the first turnOnLightLayer always goes through.
     */
    @Unique
    private boolean lightLayerEnabled = false;

    @Inject(method = "turnOnLightLayer", at = @At("HEAD"), cancellable = true)
    private void onTurnOnLightLayer(CallbackInfo ci) {
        // With the fix on, calling turn-on twice cancels the second call and leaves the flag true;
        // with the fix off, every call runs and the flag follows the last call.
        if (performanceModule.getValue().getConfig().lightLayerFix && lightLayerEnabled) {
            ci.cancel();
        } else {
            lightLayerEnabled = true;
        }
    }

    @Inject(method = "turnOffLightLayer", at = @At("HEAD"), cancellable = true)
    private void onTurnOffLightLayer(CallbackInfo ci) {
        if (performanceModule.getValue().getConfig().lightLayerFix && !lightLayerEnabled) {
            ci.cancel();
        } else {
            lightLayerEnabled = false;
        }
    }

    /**
     * Reports the tracked flag, not a value read from the target.
     */
    @Override
    public boolean enabled() {
        return lightLayerEnabled;
    }
}
