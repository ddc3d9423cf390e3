/*
 * Cuts allocations in class_11243. The Matrix4f created in method_70917 becomes one shared
 * instance reset to identity. The class_11231 built in comp_4056 is reused while its texture, its
 * sampler and the view from currentTextureView() match the last one. Both redirects use require =
 * 0, so a missing target leaves the original code in place.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_11231;
import net.minecraft.class_11243;
import net.minecraft.class_12137;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_11243.class)
public class TextureViewCacheMixin {

    @Unique
    private static final Matrix4f identityMatrix = new Matrix4f();

    @Unique
    private static @Nullable class_11231 cachedView;

    // Reuse a shared identity matrix instead of new Matrix4f()
    @Redirect(method = "method_70917", at = @At(value = "NEW", target = "()Lorg/joml/Matrix4f;"), require = 0)
    private Matrix4f newIdentityMatrix() {
        // identity() resets the shared matrix on every use, so edits made through a previous
        // result don't carry over, but every caller receives the same object.
        return identityMatrix.identity();
    }

    // Reuse the last created instance while texture, sampler and current view are unchanged
    @Redirect(method = "comp_4056", require = 0, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11231;method_70902(Lcom/mojang/blaze3d/textures/GpuTextureView;Lnet/minecraft/class_12137;)Lnet/minecraft/class_11231;"))
    private class_11231 createView(GpuTextureView texture, class_12137 sampler) {
        class_11231 last = cachedView;
        // Comparisons use ==, so only the identical objects hit the cache; an equal but distinct
        // texture or sampler builds a new view.
        if (last != null && last.comp_4052() == texture && last.comp_5053() == sampler && last.comp_4054() == currentTextureView()) {
            return last;
        }
        last = class_11231.method_70902(texture, sampler);
        // Only one view is kept, in a static field; alternating between two textures rebuilds and
        // replaces it each time.
        cachedView = last;
        return last;
    }

    @Unique
    private static GpuTextureView currentTextureView() {
        return class_310.method_1551().field_1773.method_22974().method_71650();
    }
}
