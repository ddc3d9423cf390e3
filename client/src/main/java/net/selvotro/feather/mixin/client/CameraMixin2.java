/*
 * Routes mouse turning to PerspectiveModule while that module is enabled and active. The deltas
 * passed to class_1156.method_4908 inside method_1606 are handed to perspective.turn, and the
 * class_746.method_5872 call in the same method is skipped. When the module is missing, disabled
 * or inactive, both hooks leave the vanilla calls as they are.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PerspectiveModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_312.class)
public abstract class CameraMixin2 {
    @Unique
    private static final ValueHolder<PerspectiveModule> perspectiveHolder = ModuleRegistry2.lazy(PerspectiveModule.class);

    /**
     * Controls the turning of the camera
     *
     * @param deltaX    player yaw movement
     * @param deltaY    player pitch movement
     * @return the unchanged yaw movement
     */
    @ModifyArg(
            method = "method_1606",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1156;method_4908(DD)V"
            ),
            index = 0,
            require = 1,
            allow = 1
    )
    private double onRotationYaw(double deltaX, double deltaY) {
        // The ModifyArg captures both arguments but only targets index 0 and always returns deltaX
        // unchanged, so it acts purely as a hook; both doubles are narrowed to float before they
        // reach turn.
        PerspectiveModule perspective = perspectiveHolder.getValue();
        if (perspective != null && perspective.isEnabled() && perspective.isActive()) {
            perspective.turn((float) deltaX, (float) deltaY);
        }
        return deltaX;
    }

    @WrapOperation(
            method = "method_1606",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_746;method_5872(DD)V"
            ),
            require = 1,
            allow = 1
    )
    private void onPlayerRotate(class_746 instance, double xx, double yy, Operation<Void> original) {
    	PerspectiveModule perspective = perspectiveHolder.getValue();
        // original.call is the only path to the wrapped rotation, so with an active perspective
        // nothing is called and that rotation is dropped for this input.
        if (perspective == null || !perspective.isEnabled() || !perspective.isActive()) {
        	original.call(instance, xx, yy);
        }
    }
}
