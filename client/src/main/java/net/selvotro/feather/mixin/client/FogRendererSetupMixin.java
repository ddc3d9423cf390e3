/*
 * Mixin on class_758 that records the camera argument of method_3211 into an instance field at the
 * head of each call. It also holds a CustomFogModule obtained through ModuleRegistry2.lazy and two
 * float constants.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CustomFogModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_758.class)
public class FogRendererSetupMixin {
    @Unique private static final ValueHolder<CustomFogModule> cameraSettingsSupplier =
            ModuleRegistry2.lazy(CustomFogModule.class);
    @Unique private static final float fogStartOffset = -8.0F;
    @Unique private static final float fogFarLimit = 1000000.0F;
    /**
     * Overwritten on every method_3211 call, so it holds the camera from the most recent call, or
     * null before the first one.
     */
    @Unique private class_4184 capturedCamera;
    @Inject(method = "method_3211", at = @At("HEAD"))
    private void captureCamera(class_4184 camera, int viewDistance, boolean thickFog, class_9779 deltaTracker, float skyDarkness,
            class_638 level, CallbackInfoReturnable<Vector4f> cir) {
        this.capturedCamera = camera;
    }
}
