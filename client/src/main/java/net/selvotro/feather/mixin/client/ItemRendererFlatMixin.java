/*
 * Provides a helper that applies AnimationsModule's flat-item transform to a class_4587 pose
 * stack, and falls back to the given rotation through method_22907 when the module declines.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.WorldMatrixStack;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.ErrorGuard;
import net.minecraft.class_4587;
import net.minecraft.class_916;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Skips the item rotation when flat items apply.
 *
 * @see ErrorGuard
 * @see net.selvotro.feather.AnimationsModule
 */
@Mixin(value = class_916.class, priority = 1)
public class ItemRendererFlatMixin {

    @Unique
    private static final Provider<AnimationsModule> flatItemModule = GuiceServices.getProvider(
            AnimationsModule.class);

    @Unique
    protected void feather$flatItemRender(boolean guiIcon, class_4587 poseStack, Quaternionf rotationCallback) {
        AnimationsModule module = flatItemModule.get();

        // ErrorGuard wraps the transform in a push and a pop of the same pose stack, and the
        // fallback rotation happens inside that pair.
        ErrorGuard.pushPoseStack(poseStack);
        // A false return means no flat transform was applied, so the rotation is kept.
        if (!module.applyFlatItemTransform(WorldMatrixStack.of(poseStack), guiIcon)) {
            poseStack.method_22907(rotationCallback);
        }
        ErrorGuard.popPoseStack();
    }
}
