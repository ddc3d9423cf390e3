/*
 * Replaces the yaw and pitch that setup passes to setRotation with values from PerspectiveModule,
 * but only while that module reports both isEnabled3 and isActive. In every other case the
 * original arguments pass through unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.PerspectiveModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(class_4184.class)
public abstract class CameraRotationMixin {

    /**
     * A shared static handle; getValue is called on every setRotation call, so each call reads the
     * module's current state.
     */
    @Unique
    private static final ValueHolder<PerspectiveModule> cameraHandle = ModuleRegistry2.lazy(PerspectiveModule.class);

    @ModifyArgs(
            method = "setup",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Camera;setRotation(FF)V"
            )
    )
    private void onSetRotation(Args args) {
        PerspectiveModule manager = cameraHandle.getValue();
        if (manager.isEnabled3()) {
            if (manager.isActive()) {
                // Argument 0 takes getYaw and argument 1 takes getPitch, following the (FF) order
                // in the target descriptor.
                args.set(0, manager.getYaw());
                args.set(1, manager.getPitch());
            }
        }
    }

}
