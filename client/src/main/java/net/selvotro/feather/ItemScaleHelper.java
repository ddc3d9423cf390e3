package net.selvotro.feather;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;

/**
 * Scales held and dropped items by the UHC overlay module's per-item setting. A pose is pushed only
 * when the module is enabled and the item has a scale; popItemScale repeats the same checks, so
 * pushes and pops pair up while the config and the stack stay unchanged between the two calls.
 */
public class ItemScaleHelper {
    private final UhCoverlayModule module;

    public ItemScaleHelper(UhCoverlayModule module) {
        this.module = module;
    }

    public void applyItemScale(class_4587 poseStack, @Nullable class_1799 stack) {
        if (stack != null && this.module.isEnabled()) {
            class_1792 item = stack.method_7909();
            Double scale = this.module.scaleFor(item);
            if (scale != null) {
                float scaleFactor = scale.floatValue();
                poseStack.method_22903();
                poseStack.method_22905(scaleFactor, scaleFactor, scaleFactor);
            }
        }
    }

    public void popItemScale(class_4587 poseStack, @Nullable class_1799 stack) {
        if (stack != null && this.module.isEnabled()) {
            if (this.module.scaleFor(stack.method_7909()) != null) {
                poseStack.method_22909();
            }
        }
    }
}
