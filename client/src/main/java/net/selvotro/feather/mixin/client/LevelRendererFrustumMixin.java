/*
 * Keeps the class_4604 returned by each method_32133 call on class_761 and exposes it through
 * FrustumHolder, so other code can read the most recent value without recomputing it.
 */
package net.selvotro.feather.mixin.client;

import javax.annotation.Nullable;

import net.selvotro.feather.FrustumHolder;
import net.minecraft.class_243;
import net.minecraft.class_4604;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_761.class)
public abstract class LevelRendererFrustumMixin implements FrustumHolder {

    /**
     * Null until method_32133 first returns on this instance; each later call overwrites it, so
     * readers see only the latest result.
     */
    @Unique
    private class_4604 feather$frustum;

    @Override
    @Nullable
    public class_4604 feather$getFrustum() {
        return feather$frustum;
    }

    @Inject(method = "method_32133", at = @At("RETURN"))
    public void captureFrustum(Matrix4f matrix4f, Matrix4f matrix4f2, class_243 vec3, CallbackInfoReturnable<class_4604> cir) {
        feather$frustum = cir.getReturnValue();
    }


}
