/*
 * Applies the flat-item transform from AnimationsModule inside a pushed pose. Only when that
 * transform is not applied does it fall back to rotating by newRotation.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.WorldMatrixStack;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_4587;
import net.minecraft.class_916;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Priority 1 is below Mixin's default of 1000.
 */
@Mixin(value = class_916.class, priority = 1)
public class ItemRendererMixin {
    @Unique
    private static final ValueHolder<AnimationsModule> FLAT_ITEM_FEATURE = ModuleRegistry2.lazy(AnimationsModule.class);

    @Unique
    protected void feather$flatItemRender(boolean checkNeedsFlat, class_4587 poseStack, Quaternionf newRotation) {
        AnimationsModule feature = FLAT_ITEM_FEATURE.getValue();

        RenderMatrices.pushPose(poseStack);

        // method_22907 with newRotation runs only when applyFlatItemTransform returns false.
        // Either way, the pose is popped afterwards.
        if (!feature.applyFlatItemTransform(WorldMatrixStack.of(poseStack), checkNeedsFlat)) {
            poseStack.method_22907(newRotation);
        }

        RenderMatrices.popPose();
    }
}
