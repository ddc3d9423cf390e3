/*
 * Turns health decreases on players into LivingHurtListener events that carry a damage source
 * supplied beforehand. feather$provideHurtContext must run before the health change to store the
 * source and set the pending flag. The HEAD hook on method_6033 then compares the new health with
 * the current health. It fires only when the flag is set and health drops.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.HurtContextProvider;
import net.selvotro.feather.LivingHurtListener;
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
public abstract class LivingEntityHurtContextMixin
    implements HurtContextProvider {

    @Shadow
    public abstract float method_6032();

    @Unique
    private class_1282 lastDamageSource;

    @Unique
    private boolean hurtContextPending = false;

    @Inject(method = "method_6033", at = @At("HEAD"))
    private void fireHurtEvent(float health, CallbackInfo ci) {
        // Only fire for players
        if (!((Object) this instanceof class_1657)) return;

        float currentHealth = this.method_6032();
        // Example: with current health 20 and new health 14, delta is -6 and the event reports an
        // amount of 6.
        float delta = health - currentHealth;

        // Healing or equal — not damage
        if (delta >= 0.0F) return;

        if (this.hurtContextPending) {
            LivingHurtListener.EVENT.invoker().hurt(
                (class_1309) (Object) this,
                this.lastDamageSource,
                -delta
            );
        }

        // Cleared on every decrease, fired or not. Healing and non-player calls return earlier and
        // leave a pending source for a later decrease.
        this.hurtContextPending = false;
    }

    @Override
    public void feather$provideHurtContext(class_1282 source) {
        this.lastDamageSource = source;
        this.hurtContextPending = true;
    }
}
