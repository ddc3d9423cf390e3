/*
 * Adds a hook to class_979's method_17161 that hands elytra drawing to ElytraModule when the
 * module and its elytraPhysics option are on. The hook runs right after the pose stack's
 * method_22903 call, reads the entity and partial ticks through the EntityAccess view of the
 * render state, and passes them with a WorldMatrixStack over the same pose stack to
 * renderElytraFlight. The injection is not cancellable, so the original method body continues
 * afterward in every case.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.ElytraModule;
import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WorldMatrixStack;
import net.minecraft.class_10034;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_979;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_979.class)
public abstract class ElytraLayerMixin <S extends class_10034, M extends class_583<S>>
        extends class_3887<S, M> {

    /**
     * Resolved lazily through ModuleRegistry2; getValue may return null, which the hook checks
     * before use.
     */
    @Unique
    private static final ValueHolder<ElytraModule> elytraHolder = ModuleRegistry2.lazy(ElytraModule.class);

    public ElytraLayerMixin(class_3883<S, M> renderLayerParent) {
        super(renderLayerParent);
    }

    /**
     * Renders the elytra flight physics when the elytra module and its physics option are enabled.
     */
    @Inject(
            method = "method_17161(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10034;FF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4587;method_22903()V",
                    shift = At.Shift.AFTER
            )
    )
    private void injectElytraFlight(CallbackInfo ci, @Local(argsOnly = true) class_4587 poseStack, @Local(argsOnly = true) S humanoidRenderState) {
        final ElytraModule elytras = elytraHolder.getValue();
        if (elytras == null || !elytras.isEnabled3() || !elytras.getConfig().elytraPhysics) return;

        // The cast requires every S render state to also implement EntityAccess; one that does not
        // would throw ClassCastException here.
        final EntityAccess entityAccess = (EntityAccess) humanoidRenderState;
        final class_1297 entity = entityAccess.feather$getEntity();

        // A null entity or any entity that is not a class_1309 is skipped, since
        // renderElytraFlight takes a class_1309.
        if (!(entity instanceof class_1309 livingEntity)) return;

        elytras.renderElytraFlight(WorldMatrixStack.of(poseStack), livingEntity, entityAccess.feather$getPartialTicks());
    }
}
