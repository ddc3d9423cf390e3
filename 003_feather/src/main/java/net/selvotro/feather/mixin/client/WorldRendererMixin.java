/*
 * Captures the class_4604 returned by prepareCullFrustum on class_761 and exposes it through
 * FrustumProvider. Each call replaces the stored value, so readers get the most recent one. It is
 * null until prepareCullFrustum has run at least once.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.FrustumProvider;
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
public class WorldRendererMixin implements FrustumProvider {
    @Override
    public class_4604 feather$getFrustum() {
        return frustum;
    }

    @Unique
    private class_4604 frustum;

    @Inject(method = "prepareCullFrustum", at = @At("RETURN"))
    public void captureCullFrustum(Matrix4f modelView, Matrix4f projection, class_243 cameraPos, CallbackInfoReturnable<class_4604> cir) {
        // Injecting at RETURN makes the computed value available through cir; the method's own
        // return is not altered.
        frustum = cir.getReturnValue();
    }
}
