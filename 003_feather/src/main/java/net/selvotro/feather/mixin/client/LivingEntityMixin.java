/*
 * Reports damage taken by players. A damage source stored by feather$provideHurtContext is paired
 * with the next health drop seen in setHealth and passed to the hurt event.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DamageListener;
import net.selvotro.feather.HurtContextProvider;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin implements HurtContextProvider {

    @Shadow
    public abstract float method_6032();

    @Unique
    private class_1282 lastHurtSource;
    @Unique
    private boolean hurtPending = false;

    @Inject(method = "setHealth", at = @At("HEAD"))
    private void onSetHealth(float health, CallbackInfo ci) {
        // Only player instances are tracked; other living entities return before any state
        // changes.
        if (!(((Object) this) instanceof class_1657)) {
            return;
        }

        // The change is new health minus current health, e.g. going from 20 to 14 gives -6 and
        // reports 6; a gain or no change returns and keeps any pending source.
        float delta = health - method_6032();
        if (delta >= 0) {
            return;
        }


        if (hurtPending) {
            DamageListener.hurtEvent.getInstance().hurt((class_1309) (Object) this, lastHurtSource, -delta);
        }

        // Any drop clears the pending flag, so one stored source is reported at most once.
        hurtPending = false;
    }

    @Override
    public void feather$provideHurtContext(class_1282 source) {
        lastHurtSource = source;
        hurtPending = true;
    }
}
