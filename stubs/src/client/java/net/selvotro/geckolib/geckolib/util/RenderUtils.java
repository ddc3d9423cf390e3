// Stand-in for the animation library relocated under net.selvotro.geckolib (not served by any registry):
// a small working replacement of the members the cosmetics code uses, written from its callers.
// It names the client's own matrix-stack types, so it is compiled with the client, not in module stubs.
package net.selvotro.geckolib.geckolib.util;

import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import net.minecraft.class_630;
import net.selvotro.geckolib.geckolib.cache.object.GeoCube;
import net.selvotro.geckolib.geckolib.core.animatable.model.CoreGeoBone;
import org.joml.Quaternionf;

/** Matrix steps for drawing bones and cubes, and the render clock. Pivots and positions are in pixels (1/16 block). */
public final class RenderUtils {
    private RenderUtils() {
    }

    /** The render clock in ticks (20 a second). */
    public static double getCurrentTick() {
        return System.nanoTime() / 1_000_000_000.0 * 20;
    }

    /** Copies a game model part's rotation onto a bone (pitch and yaw change sign between the two). */
    public static void matchModelPartRot(class_630 from, CoreGeoBone to) {
        to.updateRotation(-from.field_3654, -from.field_3675, from.field_3674);
    }

    /** Position offset (x mirrored), then rotation and scale about the pivot. */
    public static void prepMatrixForBone(IWorldMatrixStack stack, CoreGeoBone bone) {
        stack.translate(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        stack.translate(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        if (bone.getRotZ() != 0) stack.rotate(new Quaternionf().rotationZ(bone.getRotZ()));
        if (bone.getRotY() != 0) stack.rotate(new Quaternionf().rotationY(bone.getRotY()));
        if (bone.getRotX() != 0) stack.rotate(new Quaternionf().rotationX(bone.getRotX()));
        stack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        stack.translate(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    public static void translateToPivotPoint(IWorldMatrixStack stack, GeoCube cube) {
        stack.translate((float) cube.pivot().method_10216() / 16f, (float) cube.pivot().method_10214() / 16f,
                (float) cube.pivot().method_10215() / 16f);
    }

    /** The cube's own rotation, z then y then x. */
    public static void rotateMatrixAroundCube(IWorldMatrixStack stack, GeoCube cube) {
        stack.rotate(new Quaternionf().rotationZ((float) cube.rotation().method_10215()));
        stack.rotate(new Quaternionf().rotationY((float) cube.rotation().method_10214()));
        stack.rotate(new Quaternionf().rotationX((float) cube.rotation().method_10216()));
    }

    public static void translateAwayFromPivotPoint(IWorldMatrixStack stack, GeoCube cube) {
        stack.translate(-(float) cube.pivot().method_10216() / 16f, -(float) cube.pivot().method_10214() / 16f,
                -(float) cube.pivot().method_10215() / 16f);
    }
}
