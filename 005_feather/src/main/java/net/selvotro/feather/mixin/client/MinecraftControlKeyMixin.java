/*
 * Wraps the hasControlDown calls made by handleKeybinds in class_310 so their result comes from
 * ChatFormatSettings, like the container-screen wrapper on keyPressed.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_310.class, priority = 999)
public abstract class MinecraftControlKeyMixin {

    @Unique
    private static final LazyInstance<ChatFormatSettings> controlService = LazyInstance.of(ChatFormatSettings.class);

    @WrapOperation(
            method = {"handleKeybinds"},
            at = {
                    @At(
                            value = "INVOKE",
                            target = "Lnet/minecraft/client/gui/screens/Screen;hasControlDown()Z"
                    )
            }
    )
    public boolean wrapHasControlDown(Operation<Boolean> original) {
        // the configured key stands in for the control key
        ChatFormatSettings service = controlService.get();
        // Until the settings instance is available the real check is used. After that only
        // controlKey.isDown() counts, whatever the physical control key's state.
        if (service == null) return original.call();
        return service.getSettings().controlKey.isDown();
    }
}
