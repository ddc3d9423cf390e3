/*
 * Adjusts class_4184 using a CameraModule that is read on every call. While the module reports a
 * detached camera, the rotation, tick and setup hooks overwrite field_18712, field_18718 and
 * field_18717 with savedPosition, savedYaw and savedPitch. Otherwise, once the module is loaded,
 * setup passes configured offsets to method_19324 after shortening them with raycasts against the
 * level, then adds configured rotations. The max zoom argument in setup is also replaced.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CameraModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_5498;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    /**
     * Receives savedPitch and xRotation here, while field_18718 receives savedYaw and yRotation.
     */
    @Shadow
    private float field_18717;
    @Shadow
    private float field_18718;
    @Shadow
    private class_243 field_18712;
    @Shadow
    @Final
    private Vector3f field_18716;
    @Shadow
    @Final
    private Vector3f field_18715;
    @Shadow
    private class_1297 field_18711;

    @Shadow
    protected abstract void method_19324(float x, float y, float z);

    @Unique
    private static final Provider<CameraModule> cameraConfig = GuiceServices.getProvider(CameraModule.class);

    @Inject(method = "method_19325", at = @At("RETURN"), cancellable = true)
    public void onSetRotation(float yaw, float pitch, CallbackInfo ci) {
        CameraModule config = cameraConfig.get();
        if (!config.isCameraDetached()) {
            return;
        }

        // Runs after the original rotation update, so the saved angles replace whatever it
        // computed.
        ci.cancel();
        field_18718 = config.savedYaw;
        field_18717 = config.savedPitch;
    }

    @Inject(method = "method_19317", at = @At("RETURN"))
    public void onTick(CallbackInfo ci) {
        CameraModule config = cameraConfig.get();
        if (!config.isCameraDetached()) {
            return;
        }
        // Runs after every tick while detached: it restores the saved values and passes
        // field_26665 to method_31043 on field_1690 of class_310.method_1551().
        field_18712 = config.savedPosition;
        field_18718 = config.savedYaw;
        field_18717 = config.savedPitch;
        class_310.method_1551().field_1690.method_31043(class_5498.field_26665);
    }

    @Inject(method = "method_19321", at = @At("RETURN"))
    public void onSetup(class_1937 level, class_1297 cameraEntity, boolean detached, boolean thirdPersonReverse, float tickDelta, CallbackInfo ci) {
        CameraModule config = cameraConfig.get();
        // Skipped before the module is loaded or while method_31044() returns
        // class_5498.field_26664.
        if (!config.isLoaded() || class_310.method_1551().field_1690.method_31044() == class_5498.field_26664) {
            return;
        }

        // xOffset is clipped, negated and passed as the third argument; yOffset is clipped and
        // passed as the second. Each clip reads field_18712 when it is called.
        this.method_19324(0, 0, (float) -this.clipBackDistance(config.getConfig().xOffset));
        this.method_19324(0, (float) this.clipFrontDistance(config.getConfig().yOffset), 0);
        field_18718 += config.getConfig().yRotation;
        field_18717 += config.getConfig().xRotation;
    }

    @Inject(method = "method_19321", at = @At("RETURN"))
    public void onSetupRestore(class_1937 level, class_1297 cameraEntity, boolean detached, boolean thirdPersonReverse, float tickDelta, CallbackInfo ci) {
        CameraModule config = cameraConfig.get();
        if (!config.isCameraDetached()) {
            return;
        }

        // While detached, this writes the saved values over position and rotation, replacing
        // onSetup's offsets if onSetup ran first in the same call.
        field_18712 = config.savedPosition;
        field_18718 = config.savedYaw;
        field_18717 = config.savedPitch;
        class_310.method_1551().field_1690.method_31043(class_5498.field_26665);
    }

    // Casts rays from the eight corners of a small box around the camera and shortens the distance to the nearest hit.
    @Unique
    private double clipBackDistance(double distance) {
        double d = distance;
        class_243 vec3 = field_18712;
        class_1937 level = class_310.method_1551().field_1687;

        for (int i = 0; i < 8; ++i) {
            // Bits 0, 1 and 2 of i pick each axis sign. For example, i = 5 (binary 101) gives
            // (0.1, -0.1, 0.1).
            float f = (float) ((i & 1) * 2 - 1);
            float g = (float) ((i >> 1 & 1) * 2 - 1);
            float h = (float) ((i >> 2 & 1) * 2 - 1);

            f *= 0.1F;
            g *= 0.1F;
            h *= 0.1F;

            class_243 vec32 = vec3.method_1031(f, g, h);
            class_243 vec33 = new class_243(
                    vec3.field_1352 - (double) field_18716.x() * d + (double) f,
                    vec3.field_1351 - (double) field_18716.y() * d + (double) g,
                    vec3.field_1350 - (double) field_18716.z() * d + (double) h
            );
            class_239 hitResult = level.method_17742(new class_3959(vec32, vec33, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, this.field_18711));
            // A hit shortens d only when its method_1022 value e against field_18712 is below |d|,
            // leaving a 0.2 margin with d's sign. So d = 4 and e = 2.5 give 2.3, and d = -4 gives
            // -2.3. Later corners compare against the shortened d.
            if (hitResult.method_17783() != class_239.class_240.field_1333) {
                double e = hitResult.method_17784().method_1022(vec3);
                if (e < Math.abs(d)) {
                    if (d > 0) {
                        d = e - 0.2;
                    } else {
                        d = -e + 0.2;
                    }
                }
            }
        }

        return d;
    }

    @Unique
    private double clipFrontDistance(double distance) {
        double d = distance;
        class_243 vec3 = field_18712;
        class_1937 level = class_310.method_1551().field_1687;

        for (int i = 0; i < 8; ++i) {
            float f = (float) ((i & 1) * 2 - 1);
            float g = (float) ((i >> 1 & 1) * 2 - 1);
            float h = (float) ((i >> 2 & 1) * 2 - 1);

            f *= 0.1F;
            g *= 0.1F;
            h *= 0.1F;

            class_243 vec32 = vec3.method_1031(f, g, h);
            // Same corner scheme as clipBackDistance, but the ray runs along positive field_18715.
            class_243 vec33 = new class_243(
                vec3.field_1352 + (double) field_18715.x() * d + (double) f,
                vec3.field_1351 + (double) field_18715.y() * d + (double) g,
                vec3.field_1350 + (double) field_18715.z() * d + (double) h
            );
            class_239 hitResult = level.method_17742(new class_3959(vec32, vec33, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, this.field_18711));
            if (hitResult.method_17783() != class_239.class_240.field_1333) {
                double e = hitResult.method_17784().method_1022(vec3);
                // Here a positive d becomes e with no margin: d = 3 and e = 1.5 give 1.5, while d
                // = -3 gives -1.3.
                if (e < Math.abs(d)) {
                    if (d > 0) {
                        d = e;
                    } else {
                        d = -e + 0.2;
                    }
                }
            }
        }

        return d;
    }

    /**
     * Replaces the first argument of the getMaxZoom call inside setup with config.getSmoothDistance().
     * Until the config is loaded, the original value passes through.
     */
    @ModifyArg(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19318(F)F"), index = 0)
    public float modifyMaxZoom(float maxZoom) {
        CameraModule config = cameraConfig.get();
        if (!config.isLoaded()) {
            return maxZoom;
        }
        return (float) config.getSmoothDistance();
    }
}
