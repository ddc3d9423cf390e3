/*
 * Remembers the damage source passed to method_48922 on each living entity. At the start of
 * method_6078, it fires DeathListener.DIED_EVENT with the entity and that remembered source.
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
public class LivingEntityDeathMixin {

    @Unique
    @Nullable
    class_1282 lastDamageSource = null;

    @Inject(method = "method_48922", at = @At("HEAD"))
    public void captureDamageSource(class_1282 source, CallbackInfo info) {
        this.lastDamageSource = source;
    }

    @Inject(method = "method_6078", at = @At("HEAD"))
    public void onDeath(CallbackInfo info) {
        DeathListener.DIED_EVENT.invoker().died(((class_1309) (Object) this), lastDamageSource);
    }

}
