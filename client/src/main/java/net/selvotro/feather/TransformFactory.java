/*
 * Factory methods for transform stacks: wrap puts a GuiGraphicsMatrixStack around a given
 * class_332, and create returns a new GuiMatrixStack.
 */
package net.selvotro.feather;

import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Matrix4fStack;

public class TransformFactory {
    public static ReadOnlyTransform fromMatrixStack(Matrix4fStack matrix4fStack) {
        throw new UnsupportedOperationException();
    }
    public static ReadOnlyTransform fromPoseStack(class_4587 poseStack) {
        throw new UnsupportedOperationException();
    }
    public static TransformStack wrap(class_332 poseStack) {
        // Wraps the passed object on each call rather than reusing an earlier wrapper.
        return new GuiGraphicsMatrixStack(poseStack);
    }
    public static TransformStack create() {
        // Each call builds a new, independent stack.
        return new GuiMatrixStack();
    }
}
