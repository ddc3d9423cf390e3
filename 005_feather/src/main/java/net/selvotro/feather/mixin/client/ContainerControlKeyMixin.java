/*
 * Redirects every hasControlDown check inside keyPressed of class_465 to a key read from
 * ChatFormatSettings.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_465.class)
public class ContainerControlKeyMixin {

    @Unique
    private static final LazyInstance<ChatFormatSettings> containerControlService = LazyInstance.of(ChatFormatSettings.class);

    @WrapOperation(
            method = {"keyPressed"},
            at = {
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/client/gui/screens/inventory/AbstractContainerScreen;hasControlDown()Z"
                    )
            }
    )
    public boolean wrapContainerHasControlDown(Operation<Boolean> original) {
        // the configured key stands in for the control key in container screens
        ChatFormatSettings service = containerControlService.get();
        // While the settings instance is not available, the game's own hasControlDown result is
        // kept; once it is, only controlKey.isDown() decides the result, and the physical control
        // key no longer counts in these checks.
        if (service == null) return original.call();
        return service.getSettings().controlKey.isDown();
    }
}
