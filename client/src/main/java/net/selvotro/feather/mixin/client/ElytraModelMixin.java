/*
 * After method_17079 finishes posing the model, this overwrites field_3674 of part field_3365. The
 * new value is what ElytraModule.adjustAnimationValue computes from the vanilla value and the
 * rendered living entity. Nothing changes unless the module is loaded, enabled and has
 * elytraPhysics set.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ElytraModule;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.ModuleRegistry2;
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
public abstract class ElytraModelMixin {

    @Shadow @Final private class_630 field_3365;

    @Unique
    private static final ValueHolder<ElytraModule> elytraHolder = ModuleRegistry2.lazy(ElytraModule.class);

    /**
     * Injected at RETURN, so the vanilla pose is already written and this value replaces it.
     */
    @Inject(method = "method_17079(Lnet/minecraft/class_10034;)V", at = @At("RETURN"))
    private void applyElytraPose(class_10034 humanoidRenderState, CallbackInfo ci) {
        ElytraModule elytras = elytraHolder.getValue();
        // A null value means the module is not available.
        if (elytras == null || !elytras.isEnabled3() || !elytras.getConfig().elytraPhysics) return;

        EntityAccess renderStateExt = (EntityAccess) humanoidRenderState;
        class_1297 entity = renderStateExt.feather$getEntity();

        // This also rejects a null entity, and the cast below depends on this check.
        if (!(entity instanceof class_1309)) return;

        field_3365.field_3674 = elytras.adjustAnimationValue(field_3365.field_3674, (class_1309) entity);
    }
}
