/*
 * Remembers the damage source from the last handleDamageEvent call and reports it, along with the
 * entity, to DeathListener subscribers when die runs.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DeathListener;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class LivingEntityMixin3 {
    /**
     * This is null if no damage event arrived before death. It is never cleared, so die reports
     * the most recent source, however old.
     */
    @Unique
    @Nullable
    class_1282 lastDamageSource = null;

    @Inject(
        method = "handleDamageEvent",
        at = @At(value = "HEAD")
    )
    public void captureDamageSource(class_1282 damageSource, CallbackInfo ci) {
        this.lastDamageSource = damageSource;
    }

    @Inject(
        method = "die",
        at = @At("HEAD")
    )
    public void onDie(CallbackInfo ci) {
        DeathListener.diedEvent.invoker().died((class_1309)(Object)this, this.lastDamageSource);
    }

}
