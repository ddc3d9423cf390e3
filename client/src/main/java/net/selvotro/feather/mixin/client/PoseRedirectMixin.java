/*
 * Redirects the method_56822 call made on a pose inside method_74813 of class_11682.class_12047.
 * GeoCubeRenderer.identityPose is handed back as is, while every other pose still goes through
 * method_56822.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GeoCubeRenderer;
import net.minecraft.class_11682;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_11682.class_12047.class)
public class PoseRedirectMixin {

    @Redirect(
            method = "method_74813",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_4587$class_4665;method_56822()Lnet/minecraft/class_4587$class_4665;"
            )
    )
    private class_4587.class_4665 feather$redirectPoseCopy(class_4587.class_4665 pose) {
        // This is a reference comparison, so only that exact shared object skips the call; an
        // equal but separate pose still goes through method_56822.
        if (pose == GeoCubeRenderer.identityPose) {
            return pose;
        }

        return pose.method_56822();
    }

}
