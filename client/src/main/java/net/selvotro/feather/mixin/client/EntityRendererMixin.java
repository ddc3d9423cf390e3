/*
 * Publishes two events from each run of class_898.method_72976: renderEvent at its start and
 * secondaryRenderEvent before each call it makes to class_4587.method_22909. Both carry the entity
 * obtained from the class_10017 render state via EntityAccess, the three doubles d, e, f and the
 * pose stack. Both are skipped while Toggles.isEnabled() is false, and neither cancels or alters
 * the original rendering.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.EntityRenderListener;
import net.selvotro.feather.Toggles;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_898.class)
public abstract class EntityRendererMixin {

    @Inject(
        method = "method_72976(Lnet/minecraft/class_10017;Lnet/minecraft/class_12075;DDDLnet/minecraft/class_4587;Lnet/minecraft/class_11659;)V",
        at = @At("HEAD")
    )
    private <S extends class_10017> void onRenderEntityHead(
        class_10017 entityRenderState,
        class_12075 cameraRenderState,
        double d, double e, double f, class_4587 poseStack,
        class_11659 submitNodeCollector,
        CallbackInfo ci
    ) {
        if (!Toggles.isEnabled()) return;

        // The cast succeeds only if the runtime render state implements EntityAccess; otherwise it
        // throws ClassCastException before any listener runs.
        EntityAccess entityRenderStateAccess = (EntityAccess) entityRenderState;
        EntityRenderListener.renderEvent.invoker().render(
            entityRenderStateAccess.feather$getEntity(),
            d, e, f,
            poseStack
        );
    }


    /**
     * Same target method, but the hook sits just before each class_4587.method_22909 call inside
     * it, so listeners see the pose stack as it is at that point rather than on entry.
     */
    @Inject(
        method = "method_72976(Lnet/minecraft/class_10017;Lnet/minecraft/class_12075;DDDLnet/minecraft/class_4587;Lnet/minecraft/class_11659;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22909()V")
    )
    private <S extends class_10017> void onRenderEntityInvoke(
        class_10017 entityRenderState, class_12075 cameraRenderState,
        double d, double e, double f, class_4587 poseStack,
        class_11659 submitNodeCollector,
        CallbackInfo ci
    ) {
        // Checked again because each hook runs on its own.
        if (!Toggles.isEnabled()) return;

        EntityAccess entityRenderStateAccess = (EntityAccess) entityRenderState;
        EntityRenderListener.secondaryRenderEvent.invoker().render(
            entityRenderStateAccess.feather$getEntity(),
            d, e, f,
            poseStack
        );
    }
}
