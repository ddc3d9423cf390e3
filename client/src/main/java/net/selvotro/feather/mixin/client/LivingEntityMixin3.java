/*
 * Applies two AnimationsModule settings to class_1309, each only while the module exists and
 * isEnabled3 is true. Calls to class_1937.method_8406 inside method_6050 are skipped when
 * disableCameraPotionParticles is set and this entity is the camera entity. Otherwise the original
 * call runs. The int returned by method_6028 is scaled by swingDurationMultiplier when
 * modifySwingDuration is set.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1309.class)
public class LivingEntityMixin3 {


    @Unique
    private static final ValueHolder<AnimationsModule> animationsHolder = ModuleRegistry2.lazy(AnimationsModule.class);


    /**
     * Apply disable camera potion particles
     */
    @WrapOperation(
        method = "method_6050",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_1937;method_8406(Lnet/minecraft/class_2394;DDDDDD)V"
        )
    )
    public void onAddParticle(
        class_1937 instance, class_2394 arg, double d, double e, double f, double g, double h, double i, Operation<Void> original
    ) {
        AnimationsModule animations = animationsHolder.getValue();
        class_1297 cameraEntity = class_310.method_1551().method_1560();

        if (animations != null && animations.isEnabled3()) {
            // (Object) this is the class_1309 that method_6050 runs on. The reference comparison
            // limits the skip to the camera entity alone, and a null camera entity never matches.
            // Returning without calling original drops that one particle call.
            if (animations.getConfig().disableCameraPotionParticles && cameraEntity == (Object) this)
                return;
        }

        original.call(instance, arg, d, e, f, g, h, i);
    }


    @ModifyReturnValue(method = "method_6028", at = @At("RETURN"))
    public int modifySwingDurationValue(int original) {
        AnimationsModule animations = animationsHolder.getValue();
        if (animations != null && animations.isEnabled3()) {
            if (animations.getConfig().modifySwingDuration) {
                // The cast truncates toward zero. An original of 6 with multiplier 1.5 gives 9.
                // With 0.3 it gives 1, since 1.8 is truncated. Any multiplier below 1/6 gives 0.
                return (int) (original * animations.getConfig().swingDurationMultiplier);
            }
        }
        
        return original;
    }

}
