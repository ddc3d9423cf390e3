/*
 * Adjusts class_4184 from a CameraModule fetched on each callback. While the module reports the
 * camera locked, setRotation, tick and setup all end by writing savedPosition, savedYaw and
 * savedPitch into field_18712, field_18717 and field_18718, so the view holds still. While the
 * module is enabled, setup's call to getMaxZoom receives the smoothed distance. After setup, the
 * position is moved by the configured offsets, each shortened where a ray cast through field_18710
 * hits something, and the configured rotations are added.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CameraModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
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

    @Shadow
    private class_243 field_18712;
    @Shadow
    private float field_18717;
    @Shadow
    private float field_18718;
    @Shadow
    @Final
    private Vector3f field_18716;
    @Shadow
    private class_1922 field_18710;
    @Shadow
    private class_1297 field_18711;
    @Shadow
    @Final
    private Vector3f field_18715;

    /**
     * Resolved lazily through ComponentRegistry2; each injector calls get() when it runs instead
     * of keeping the module in a field.
     */
    @Unique
    private static final Provider2<CameraModule> cameraStateHandle =
            ComponentRegistry2.lazyProvider(CameraModule.class);

    @Shadow
    protected abstract void method_19324(float distanceOffset, float verticalOffset, float horizontalOffset);

    /**
     * Runs after the original setRotation has stored its arguments; when locked, the saved yaw and
     * pitch overwrite them, so the y and x passed in are discarded.
     */
    @Inject(method = "setRotation", at = @At("RETURN"), cancellable = true)
    public void onSetRotation(float y, float x, CallbackInfo ci) {
        CameraModule model = cameraStateHandle.get();
        if (!model.isCameraLocked()) return;
        ci.cancel();
        this.field_18717 = model.savedYaw;
        this.field_18718 = model.savedPitch;
    }

    @Inject(method = "tick", at = @At("RETURN"))
    public void onTick(CallbackInfo ci) {
        CameraModule model = cameraStateHandle.get();
        if (!model.isCameraLocked()) return;
        this.field_18712 = model.savedPosition;
        this.field_18717 = model.savedYaw;
        this.field_18718 = model.savedPitch;
        // Besides restoring the saved state, this sets method_31043 on field_1690 to
        // class_5498.field_26665 on every tick the lock holds.
        class_310.method_1551().field_1690.method_31043(class_5498.field_26665);
    }

    @Inject(method = "setup", at = @At("RETURN"))
    public void applyCameraOffset(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        CameraModule model = cameraStateHandle.get();
        // Nothing changes while the module is disabled or while method_31044() returns
        // class_5498.field_26664.
        if (!model.isEnabled() || class_310.method_1551().field_1690.method_31044() == class_5498.field_26664)
            return;
        // xOffset goes into the third argument of method_19324, negated after clipping; yOffset
        // goes into the second argument with its sign kept.
        this.method_19324(0, 0, (float) -this.clipBackwardDistance(model.getSettings().xOffset));
        this.method_19324(0, (float) this.clipForwardDistance(model.getSettings().yOffset), 0);
        // The rotations are added straight to the fields after both moves; the clip rays above
        // used field_18716 and field_18715 as they stood before this.
        this.field_18717 = (float) (this.field_18717 + model.getSettings().xRotation);
        this.field_18718 = (float) (this.field_18718 + model.getSettings().yRotation);
    }

    /**
     * When locked, replaces whatever setup and the offset hook produced with the saved state, and
     * sets the same method_31043 value as onTick.
     */
    @Inject(method = "setup", at = @At("RETURN"))
    public void applyCameraState(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        CameraModule model = cameraStateHandle.get();
        if (!model.isCameraLocked()) return;
        this.field_18712 = model.savedPosition;
        this.field_18717 = model.savedYaw;
        this.field_18718 = model.savedPitch;
        class_310.method_1551().field_1690.method_31043(class_5498.field_26665);
    }

    /**
     * Casts eight rays, one from each corner of a 0.2-wide cube centred on field_18712, each
     * ending distance units along the negative of field_18716 from its corner. A hit closer to
     * field_18712 than |distance| shrinks distance to 0.2 short of the hit with its sign kept. The
     * shrunk value is used for the remaining rays, so the result is the tightest clip: distance 4
     * with one hit 2.5 away gives 2.3. A hit nearer than 0.2 turns a positive distance negative.
     */
    @Unique
    private double clipBackwardDistance(double distance) {
        for (int i = 0; i < 8; ++i) {
            // Bits 0, 1 and 2 of i pick -1 or +1 for each axis, so i = 5 (binary 101) gives +1,
            // -1, +1.
            float sign1 = (float) (2 * (i & 1) - 1);
            float sign2 = (float) (2 * (i >> 1 & 1) - 1);
            float sign3 = (float) (2 * (i >> 2 & 1) - 1);
            float sign1o2 = sign1 * 0.1f;
            float sign2o2 = sign2 * 0.1f;
            float sign3o2 = sign3 * 0.1f;

            class_243 vec3d1 = this.field_18712.method_1031(sign1o2, sign2o2, sign3o2);
            class_243 vec3d2 = new class_243(this.field_18712.field_1352 - this.field_18716.x() * distance + sign1o2, this.field_18712.field_1351 - this.field_18716.y() * distance + sign2o2, this.field_18712.field_1350 - this.field_18716.z() * distance + sign3o2);

            class_3959 context = new class_3959(vec3d1, vec3d2, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, this.field_18711);
            class_239 hitResult = this.field_18710.method_17742(context);
            // A miss leaves distance unchanged for this corner.
            if (hitResult.method_17783() == class_239.class_240.field_1333) continue;
            double dist = hitResult.method_17784().method_1022(this.field_18712);
            if (dist < Math.abs(distance)) {
                if (distance > 0) {
                    distance = dist - 0.2;
                } else {
                    distance = -dist + 0.2;
                }
            }
        }
        return distance;
    }

    /**
     * Same eight-corner test as clipBackwardDistance, but the rays run along +field_18715. A
     * positive distance is clipped to the hit distance itself with no 0.2 gap, while a negative
     * one still gets the gap, so -3 with a hit 1.5 away becomes -1.3.
     */
    @Unique
    private double clipForwardDistance(double distance) {
        for (var i = 0; i < 8; ++i) {
            var sign1 = (float) (2 * (i & 1) - 1);
            var sign2 = (float) (2 * (i >> 1 & 1) - 1);
            var sign3 = (float) (2 * (i >> 2 & 1) - 1);
            var sign1x01 = sign1 * 0.1f;
            var sign2x01 = sign2 * 0.1f;
            var sign3x01 = sign3 * 0.1f;

            var vec3d = this.field_18712.method_1031(sign1x01, sign2x01, sign3x01);
            var vec3d2 = new class_243(this.field_18712.field_1352 + this.field_18715.x() * distance + sign1x01, this.field_18712.field_1351 + this.field_18715.y() * distance + sign2x01, this.field_18712.field_1350 + this.field_18715.z() * distance + sign3x01);

            var context = new class_3959(vec3d, vec3d2, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, this.field_18711);
            var hitResult = this.field_18710.method_17742(context);
            if (hitResult.method_17783() != class_239.class_240.field_1333) {
                var dist = hitResult.method_17784().method_1022(this.field_18712);

                if (dist < Math.abs(distance)) {
                    if (distance > 0) {
                        distance = dist;
                    } else {
                        distance = -dist + 0.2;
                    }
                }
            }
        }

        return distance;
    }

    /*
     * Replaces the max zoom distance with the module's smoothed distance while the module is enabled.
     */
    @ModifyArg(method = "setup", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;getMaxZoom(F)F"), index = 0)
    public float modifyMaxZoom(float distance) {
        CameraModule model = cameraStateHandle.get();
        if (!model.isEnabled()) return distance;

        // The double from the module is narrowed to float to fit getMaxZoom's argument.
        return (float) model.getSmoothedDistance();
    }

}
