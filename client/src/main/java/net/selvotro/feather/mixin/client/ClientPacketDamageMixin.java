/*
 * Wraps the method_48922 call in class_634's method_49034 to report damage. A class_1309 target
 * fires HurtListener.hurtEvent, and a HurtContextProvider target receives the damage source; both
 * happen before the original call runs.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.HurtContextProvider;
import net.selvotro.feather.HurtListener;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_634.class)
public class ClientPacketDamageMixin {
    /**
     * require = 1 and allow = 1 make Mixin fail unless exactly one matching call is found in
     * method_49034.
     */
    @WrapOperation(method = "method_49034", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;" +
            "method_48922(Lnet/minecraft/class_1282;)V"), require = 1, allow = 1)
    private void onHandleDamageEvent(class_1297 instance, class_1282 damageSource, Operation<Void> original) {
        if (instance instanceof class_1309 victim) {
            HurtListener.hurtEvent.invoker().hurt(victim);
        }

        // class_1309 implements HurtContextProvider through LivingEntityMixin. Storing the source
        // before original.call means a health drop on a class_1657 target that follows is reported
        // with this source.
        if (instance instanceof HurtContextProvider) {
            ((HurtContextProvider) instance).feather$provideHurtContext(damageSource);
        }

        // execute original method
        original.call(instance, damageSource);
    }
}
