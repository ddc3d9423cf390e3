/*
 * After class_563.setupAnim returns, field_3674 of the part held in field_3365 is overwritten with
 * ElytraModule.adjustAnimationValue, which receives the value setupAnim just set and the rendered
 * entity. Because the injection runs at RETURN, this value replaces the one setupAnim computed.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ElytraModule;
import net.selvotro.feather.EntityHolder;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_10034;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_563;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_563.class)
public abstract class HumanoidPoseMixin {
    @Shadow @Final private class_630 field_3365;
    @Unique
    private static final ValueHolder<ElytraModule> configHolder = ModuleRegistry2.lazy(ElytraModule.class);

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("RETURN"))
    private void applyRenderPose(final class_10034 renderState, final CallbackInfo ci) {
        ElytraModule elytra = configHolder.getValue();
        if (!elytra.isEnabled3() || !elytra.getConfig().elytraPhysics) {
            return;
        }
        // The entity comes from the render state through the EntityHolder interface. Anything that
        // is not a class_1309, including null, leaves the pose untouched.
        final class_1297 entity = ((EntityHolder)renderState).feather$getEntity();
        if (!(entity instanceof class_1309)) {
            return;
        }
        this.field_3365.field_3674 = elytra.adjustAnimationValue(
                this.field_3365.field_3674, (class_1309)entity
        );
    }
}
