/*
 * Replaces class_4588's default method_22918 so the point (x, y, z) is transformed by the matrix's
 * affine part and forwarded to method_22912. Each output coordinate is one row of the matrix times
 * (x, y, z, 1), built from nested fma calls; the fourth row is never read, so no perspective
 * divide occurs.
 */
package net.selvotro.feather.mixin.client;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import net.selvotro.feather.ModuleId;
import net.minecraft.class_4588;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@ProfileDisable
@ModuleId(id = "sodium==0")
@Mixin(class_4588.class)
public interface FillVertexOverwriteMixin {

    @Shadow
    public class_4588 method_22912(float x, float y, float z);

    @Overwrite
    default class_4588 method_22918(Matrix4fc matrix4fc, float x, float y, float z) {
        // For example, a pure translation matrix with m30 = 5 maps (1, 2, 3) to (6, 2, 3).
        return this.method_22912(org.joml.Math.fma(matrix4fc.m00(), x, org.joml.Math.fma(matrix4fc.m10(), y, org.joml.Math.fma(matrix4fc.m20(), z, matrix4fc.m30()))), org.joml.Math.fma(matrix4fc.m01(), x, org.joml.Math.fma(matrix4fc.m11(), y, org.joml.Math.fma(matrix4fc.m21(), z, matrix4fc.m31()))), org.joml.Math.fma(matrix4fc.m02(), x, org.joml.Math.fma(matrix4fc.m12(), y, org.joml.Math.fma(matrix4fc.m22(), z, matrix4fc.m32()))));
    }
}
