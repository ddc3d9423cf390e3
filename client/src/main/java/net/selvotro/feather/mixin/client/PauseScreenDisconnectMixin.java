/*
 * Wraps the disconnectFromWorld call inside class_433's method_72129. When CoreModule's
 * leaveConfirm is set, a confirm screen from ConfirmScreens is shown instead, and the real
 * disconnect runs only after the user agrees.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ConfirmScreens;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_433.class)
public abstract class PauseScreenDisconnectMixin {

    @Unique
    private static final ValueHolder<CoreModule> confirmDisconnectConfig = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * This flag is static and so shared by every pause screen. While it is true, the next wrapped
     * call skips the prompt, clears it and disconnects.
     */
    @Unique
    private static boolean disconnectConfirmed = false;

    @WrapOperation(
            method = "method_72129",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;disconnectFromWorld(Lnet/minecraft/network/chat/Component;)V"
            )
    )
    private void wrapDisconnect(class_310 instance, class_2561 component, Operation<Void> operation) {
        // The config is read on every call. With leaveConfirm off, the original disconnect runs at
        // once.
        if (!confirmDisconnectConfig.getValue().getConfig().leaveConfirm) {
            operation.call(instance, component);
            return;
        }

        if (disconnectConfirmed) {
            disconnectConfirmed = false;
            operation.call(instance, component);
            return;
        }

        // The callback captures the operation, instance and component, so confirming later replays
        // exactly the original call. Both branches reset the flag to false.
        class_437 confirmScreen = ConfirmScreens.createConfirmScreen("feather.modules.core.confirmDisconnectTitle",
                "feather.modules.core.confirmDisconnectMsg", (confirmed) -> {
                    if (confirmed) {
                        disconnectConfirmed = false;
                        operation.call(instance, component);
                    } else {
                        disconnectConfirmed = false;
                        class_310.method_1551().method_1507(null);
                    }
                });

        // The original call is not made on this path, so method_72129 carries on without
        // disconnecting and only this screen is set.
        class_310.method_1551().method_1507(confirmScreen);
    }
}
