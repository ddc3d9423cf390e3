/*
 * Changes two class_1309 behaviours through the animations module: particle spawning in
 * tickEffects and the value getCurrentSwingDuration returns. Both hooks fetch the module from the
 * shared lazy provider on each call, and both leave vanilla behaviour alone unless the module is
 * enabled and the matching setting is on.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value={class_1309.class})
public class LivingEntityMixin2 {

    @Unique private static final Provider2<AnimationsModule> effectHook = ComponentRegistry2.lazyProvider(AnimationsModule.class);

    @WrapOperation(method={"tickEffects"}, at={@At(value="INVOKE", target="Lnet/minecraft/world/level/Level;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V")})
    public void wrapAddParticle(class_1937 level, class_2394 options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, Operation<Void> operation) {
        AnimationsModule animations = effectHook.provide();
        class_310 minecraft = class_310.method_1551();
        class_1297 entity = minecraft.method_1560();
        // The particle is dropped only when disableCameraPotionParticles is set and the entity
        // from method_1560 on the client instance is this entity. Every other entity still spawns
        // its particles through the original call.
        if (animations.isEnabled() && ((AnimationsModule.AnimationsSettings)animations.getConfig()).disableCameraPotionParticles && entity == (Object)this) {
            return;
        }
        operation.call(new Object[]{level, options, x, y, z, xSpeed, ySpeed, zSpeed});
    }

    @ModifyReturnValue(method={"getCurrentSwingDuration"}, at={@At(value="RETURN")})
    public int modifySwingDuration(int swingDuration) {
        AnimationsModule animations = effectHook.provide();
        if (animations.isEnabled() && ((AnimationsModule.AnimationsSettings)animations.getConfig()).modifySwingDuration) {
            // The int cast truncates toward zero: a duration of 6 with a multiplier of 1.5 gives
            // 9, and with 0.7 gives 4, not 4.2.
            return (int)(swingDuration * ((AnimationsModule.AnimationsSettings)animations.getConfig()).swingDurationMultiplier);
        }
        return swingDuration;
    }
}
