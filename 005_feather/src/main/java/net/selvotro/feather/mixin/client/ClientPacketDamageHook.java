/*
 * Wraps the call from class_634's handleDamageEvent to Entity.handleDamageEvent so the entity is
 * observed before it processes the damage. Living entities (class_1309) fire the hurtEvent to
 * registered listeners, and entities implementing HurtContextProvider receive the damage source.
 * With require and allow both 1, the mixin fails to apply unless exactly one matching call site
 * exists.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.HurtListener;
import net.selvotro.feather.HurtContextProvider;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_634.class)
public class ClientPacketDamageHook {

    @WrapOperation(method = "handleDamageEvent",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;handleDamageEvent(Lnet/minecraft/world/damagesource/DamageSource;)V"),
            require = 1, allow = 1)
    private void wrapEntityHandleDamage(class_1297 entity, class_1282 damageSource, Operation<Void> original) {
        if (entity instanceof class_1309) {
            HurtListener.hurtEvent.invoker().hurt((class_1309) entity);
        }

        // Hand the damage source to entities that keep hurt context
        if (entity instanceof HurtContextProvider) {
            ((HurtContextProvider) entity).feather$provideHurtContext(damageSource);
        }

        // Runs last so that listeners and the stored hurt context are in place before the entity's
        // own damage handling. The original is never skipped.
        original.call(entity, damageSource);
    }
}
