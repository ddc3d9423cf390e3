/*
 * Applies ElytraModule's flight transform around the humanoid layer's submit call. On entry, if
 * the feature and its elytraPhysics option are both on and the render state's entity is a
 * class_1309, it pushes the pose and the stack, applies renderElytraFlight, and sets
 * transformApplied. On return, the flag decides whether to pop. The flag pairs the pops with the
 * pushes, so calls that skipped the transform leave RenderMatrices untouched.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ElytraModule;
import net.selvotro.feather.EntityHolder;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WorldMatrixStack;
import net.minecraft.class_10034;
import net.minecraft.class_11659;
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
public abstract class HumanoidLayerTransformMixin<S extends class_10034, M extends class_583<S>> extends class_3887<S, M> {

    @Unique
    private static final ValueHolder<ElytraModule> TRANSFORM_FEATURE = ModuleRegistry2.lazy(ElytraModule.class);

    public HumanoidLayerTransformMixin(class_3883<S, M> renderLayerParent) {
        super(renderLayerParent);
    }

    /**
     * This per-instance flag is set only after both pushes succeed, and cleared before popping.
     */
    @Unique
    private boolean transformApplied = false;

    @Inject(
        method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
        at = @At("HEAD")
    )
    private void onSubmitHead(class_4587 poseStack, class_11659 submitNodeCollector, int i, S humanoidRenderState, float f, float g, CallbackInfo ci) {
        ElytraModule elytraFeature = TRANSFORM_FEATURE.getValue();

        if (!elytraFeature.isEnabled3()) {
            return;
        }

        ElytraModule.ElytraConfig feature = (ElytraModule.ElytraConfig) elytraFeature.getConfig();

        if (!feature.elytraPhysics) {
            return;
        }

        // The cast relies on the render state implementing EntityHolder, as RenderStateMixin adds
        // to class_10017. If no entity was stored, the instanceof check below returns early.
        EntityHolder holder = (EntityHolder)humanoidRenderState;
        class_1297 entity = holder.feather$getEntity();

        if (!(entity instanceof class_1309)) {
            return;
        }

        // pushPose comes before pushStack, and onSubmitReturn undoes them in reverse order.
        RenderMatrices.pushPose(poseStack);
        RenderMatrices.pushStack();
        elytraFeature.renderElytraFlight(WorldMatrixStack.of(poseStack), (class_1309)entity, holder.feather$getPartialTicks());

        this.transformApplied = true;
    }

    @Inject(
        method = "submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;ILnet/minecraft/client/renderer/entity/state/HumanoidRenderState;FF)V",
        at = @At("RETURN")
    )
    private void onSubmitReturn(CallbackInfo ci) {
        if (!transformApplied) {
            return;
        }

        transformApplied = false;
        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }
}
