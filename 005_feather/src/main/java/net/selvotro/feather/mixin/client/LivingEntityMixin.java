/*
 * Changes two living-entity behaviours through AnimationTicker settings. It can skip particle
 * spawns from tickEffects for one specific entity, and it can scale the value returned by
 * getCurrentSwingDuration. Both hooks keep vanilla behaviour when the ticker is disabled or the
 * relevant flag is off.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.AnimationTicker;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({class_1309.class})
@SuppressWarnings({"target", "unchecked"})
public class LivingEntityMixin {

    @Unique
    private static final ServiceHandle<AnimationTicker> animationFeature = Services.handleFor(AnimationTicker.class);

    @WrapOperation(method = "tickEffects", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"))
    public void wrapAddParticle(class_1937 instance, class_2394 particleOptions, double d, double e, double f, double g, double h, double i, Operation<Void> original) {
        AnimationTicker ticker = animationFeature.get();

        // Compared by reference with field_1719 of the client instance from
        // class_310.method_1551(), so only that single entity's particles are dropped and other
        // entities' particles still spawn.
        class_1297 entity = class_310.method_1551().field_1719;
        if (ticker.isEnabled() && ticker.getSettings().hideSelfParticles && entity == (Object) this) return;
        original.call(instance, particleOptions, d, e, f, g, h, i);
    }

    @ModifyReturnValue(method = "getCurrentSwingDuration", at = @At("RETURN"))
    public int scaleSwingDuration(int original) {
        AnimationTicker ticker = animationFeature.get();
        if (ticker.isEnabled() && ticker.getSettings().modifySwingDuration) {
            // The cast truncates toward zero: original 6 with scale 0.5 gives 3, scale 0.4 gives
            // 2.4 and then 2, and scale 0.1 gives 0.
            return (int) (original * ticker.getSettings().swingDurationScale);
        }
        return original;
    }
}
