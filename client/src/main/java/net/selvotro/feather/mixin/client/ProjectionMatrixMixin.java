/*
 * Keeps the last Matrix4f passed to method_71123 on each class_11286 and returns it through
 * ProjectionMatrixAccessor. The getter returns null until method_71123 has run once on that
 * instance. The field holds the passed reference, so later changes to that matrix object show
 * through the getter.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.selvotro.feather.ProjectionMatrixAccessor;
import net.minecraft.class_11286;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_11286.class)
public class ProjectionMatrixMixin implements ProjectionMatrixAccessor {
    
    @Unique
    private Matrix4f projectionMatrix;
    
    @Inject(method = "method_71123", at = @At("HEAD"))
    private void captureMatrix(Matrix4f matrix4f, CallbackInfoReturnable<GpuBufferSlice> cir) {
        this.projectionMatrix = matrix4f;
    }
    
    @Override
    public Matrix4f feather$getProjectionMatrix() {
        return this.projectionMatrix;
    }
}
