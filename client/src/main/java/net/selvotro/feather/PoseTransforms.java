/*
 * Four static factories take a Matrix4fStack, a class_4587, a class_332 or a Matrix3x2fStack, and
 * are typed to return a ReadOnlyDrawTransform or a GuiDrawContext. Each one returns null.
 */
package net.selvotro.feather;

import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Matrix3x2fStack;
import org.joml.Matrix4fStack;

/**
 * Helper class for converting GUI transforms into {@link DrawTransform}s
 */
public class PoseTransforms {

    public static ReadOnlyDrawTransform ofMatrix4fStack(final Matrix4fStack stack) {
        return null;
    }

    public static ReadOnlyDrawTransform ofPoseStack(final class_4587 stack) {
        return null;
    }

    public static GuiDrawContext ofDrawContext(final class_332 context) {
        return null;
    }

    public static GuiDrawContext ofMatrix3x2Stack(final Matrix3x2fStack stack) {
        return null;
    }
}
