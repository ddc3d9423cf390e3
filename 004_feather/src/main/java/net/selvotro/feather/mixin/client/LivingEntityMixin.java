/*
 * Turns health drops of class_1657 entities into LivingHurtCallback events, pairing each drop with
 * the damage source stored by feather$provideHurtContext. The health value read at setHealth's
 * head is compared with the new value to get the amount.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HurtContextProvider;
import net.selvotro.feather.LivingHurtCallback;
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
    @Shadow public abstract float method_6032();

    @Unique
    private class_1282 hurtSource;

    @Unique
    private boolean hurtContextPending = false;

    @Inject(method = "setHealth", at = @At("HEAD"))
    private void onSetHealth(float newHealth, CallbackInfo ci) {
        if (!((Object) this instanceof class_1657)) {
            return;
        }

        // Example: setting health from 20 to 14 gives diff -6, which is reported as 6 damage.
        float diff = newHealth - this.method_6032();

        // A heal or an unchanged value returns before the flag is cleared, so a stored context
        // waits for the next drop.
        if (diff >= 0) {
            return;
        }

        if (hurtContextPending) {
            LivingHurtCallback.HURT_EVENT.invoker().hurt((class_1309) (Object) this, hurtSource, -diff);
        }

        // The flag is cleared after any drop, reported or not, so each stored source is reported
        // at most once.
        hurtContextPending = false;
    }

    @Override
    public void feather$provideHurtContext(class_1282 source) {
        this.hurtSource = source;
        this.hurtContextPending = true;
    }

}
