package net.selvotro.feather.mixin.client;

import net.selvotro.feather.az;
import net.selvotro.feather.la;
import net.selvotro.feather.pJ;
import net.selvotro.feather.t;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_765.class)
public class LightLayerMixin implements pJ
{

    @Unique
    private static final az<t> settingsHandle = la.fb(t.class);

    /**
     * Records whether the light layer is on; it is updated even while YJ is off, so it stays
     * current when YJ is turned on.
     */
    @Unique
    private boolean enabledFlag = false;

    @Inject(method = "turnOnLightLayer",
            at = @At(value = "HEAD"),
            cancellable = true)
    private void onTurnOnLightLayer(CallbackInfo info) {
        // With YJ set, a turn-on while already on is skipped; any call that goes through marks the
        // layer on.
        if (settingsHandle.u().gr().YJ && this.enabledFlag)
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
        // With YJ set, a turn-off while already off is skipped; any call that goes through marks
        // the layer off.
        if (settingsHandle.u().gr().YJ && !this.enabledFlag)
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
