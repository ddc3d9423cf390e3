/*
 * Rewrites the float argument of animateHurt on class_1657 at method entry. When
 * AnimationsModule's isEnabled3 is true and disableHitDirection is set, the argument becomes 0
 * before the original body reads it. Otherwise it passes through unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin extends class_1309 {
    @Unique
    private static final ValueHolder<AnimationsModule> hurtFeature = ModuleRegistry2.lazy(AnimationsModule.class);

    protected PlayerEntityMixin(class_1299<? extends class_1309> entityType, class_1937 world) {
        super(entityType, world);
    }

    @ModifyVariable(method = "animateHurt", at = @At("HEAD"), argsOnly = true)
    public float suppressHurtAnimation(float amount) {
        // getValue is called twice with no null check, so the module has to be registered before
        // any player reaches this path.
        if (hurtFeature.getValue().isEnabled3() && hurtFeature.getValue().getConfig().disableHitDirection) {
            return 0;
        }

        return amount;
    }
}
