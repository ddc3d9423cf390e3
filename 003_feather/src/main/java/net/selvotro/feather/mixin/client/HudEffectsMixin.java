package net.selvotro.feather.mixin.client;

import net.selvotro.feather.az;
import net.selvotro.feather.gY;
import net.selvotro.feather.la;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Both this and MobEffectIconMixin target class_329's renderEffects. Cancelling here at HEAD stops
 * the whole method, so the icon wrap there never runs.
 */
@Mixin(net.minecraft.class_329.class)
public class HudEffectsMixin {

    @Unique
    private static final az<gY> moduleHolder = la.fb(
        gY.class
    );

    @Inject(
        method = "renderEffects",
        at = @At("HEAD"),
        cancellable = true,
        require = 1,
        allow = 1
    )
    protected void cancelEffectsRender(CallbackInfo callbackInfo) {
        // A null u() or a false hw() leaves vanilla effect rendering in place.
        gY module = moduleHolder.u();
        if (module == null || !module.hw()) {
            return;
        }
        gY.ym data = (gY.ym) module.gr();
        if (data.aJS) {
            callbackInfo.cancel();
        }
    }


}
