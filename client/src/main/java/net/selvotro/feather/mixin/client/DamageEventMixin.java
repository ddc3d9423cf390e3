/*
 * Wraps the single method_48922 call inside method_49034. Before the original runs, any class_1309
 * instance is reported to DamageListener2.EVENT, and any HurtContextProvider receives the damage
 * source.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.DamageListener2;
import net.selvotro.feather.HurtContextProvider;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_634.class)
public class DamageEventMixin {

    /**
     * require = 1 and allow = 1 make the mixin fail to apply unless exactly one matching call is
     * found.
     */
    @WrapOperation(
            method = "method_49034",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1297;method_48922(Lnet/minecraft/class_1282;)V"
            ),
            require = 1,
            allow = 1
    )
    private void onHandleDamage(class_1297 instance, class_1282 source, Operation<Void> original) {
        if (instance instanceof class_1309 entity) {
            DamageListener2.EVENT.getValue().hurt(entity);
        }
        if (instance instanceof HurtContextProvider provider) {
            provider.feather$provideHurtContext(source);
        }
        // The original is always called after both checks, with the unchanged source, so damage
        // handling itself is not altered.
        original.call(instance, source);
    }

}
