package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PerformanceModule;
import net.selvotro.feather.Toggleable2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_765.class)
public class LightLayerMixin implements Toggleable2
{

    @Unique
    private static final ValueHolder<PerformanceModule> settingsHandle = ModuleRegistry2.lazy(PerformanceModule.class);

    /**
     * Records whether the light layer is on; it is updated even while lightLayerFix is off, so it
     * stays current when lightLayerFix is turned on.
     */
    @Unique
    private boolean enabledFlag = false;

    @Inject(method = "turnOnLightLayer",
            at = @At(value = "HEAD"),
            cancellable = true)
    private void onTurnOnLightLayer(CallbackInfo info) {
        // With lightLayerFix set, a turn-on while already on is skipped; any call that goes through marks the
        // layer on.
        if (settingsHandle.getValue().getConfig().lightLayerFix && this.enabledFlag)
        {
            info.cancel();
        }
        else
        {
            this.enabledFlag = true;
        }
    }

    @Inject(method = "turnOffLightLayer",
            at = @At(value = "HEAD"),
            cancellable = true)
    private void onTurnOffLightLayer(CallbackInfo info) {
        // With lightLayerFix set, a turn-off while already off is skipped; any call that goes through marks
        // the layer off.
        if (settingsHandle.getValue().getConfig().lightLayerFix && !this.enabledFlag)
        {
            info.cancel();
        }
        else
        {
            this.enabledFlag = false;
        }
    }

    @Override
    public boolean enabled()
    {
        return this.enabledFlag;
    }

}
