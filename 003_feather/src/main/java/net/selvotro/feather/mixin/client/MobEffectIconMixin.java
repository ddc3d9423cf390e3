/*
 * Suppresses an effect icon by wrapping the single showIcon call inside renderEffects. The wrapper
 * returns false when the aig flag on settings.gr() is set and settings.ou accepts the id from
 * gY.xi; otherwise it returns vanilla's own answer.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.aJ;
import net.selvotro.feather.az;
import net.selvotro.feather.gY;
import net.selvotro.feather.la;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(net.minecraft.class_329.class)
public class MobEffectIconMixin {

    @Unique
    private static final az<aJ> settingsHolder = la.fb(
        aJ.class
    );

    /**
     * require and allow of 1 make mixin application fail unless exactly one showIcon call in
     * renderEffects is matched.
     */
    @WrapOperation(
        method = "renderEffects",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/effect/MobEffectInstance;showIcon()Z"
        ),
        require = 1,
        allow = 1
    )
    public boolean wrapShowIcon(net.minecraft.class_1293 effectInstance, Operation<Boolean> original) {
        aJ settings = settingsHolder.u();

        net.minecraft.class_2960 effectId = gY.xi(effectInstance);

        // A null effect id skips the ou check and falls through to the original call.
        if (((aJ.hy) settings.gr()).aig && effectId != null && settings.ou(effectId)) {
            return false;
        }

        return original.call(effectInstance);
    }
}
