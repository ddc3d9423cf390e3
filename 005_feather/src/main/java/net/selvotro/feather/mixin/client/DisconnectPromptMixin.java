/*
 * Intercepts disconnectFromWorld at its head and, when leaveConfirm is on, shows a confirm screen
 * instead of disconnecting. The static bypassConfirm flag links the prompt's callback to the next
 * run of this hook: a confirmed choice sets it before calling class_433.method_72130 with the same
 * minecraft and reason, and the next run of this hook clears it and lets the original method
 * proceed without a prompt.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ConfirmScreens;
import net.selvotro.feather.CoreModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class DisconnectPromptMixin {

    @Unique
    private static final LazyInstance<CoreModule> settingsService = LazyInstance.of(CoreModule.class);
    @Unique
    private static boolean bypassConfirm = false;

    @Inject(
            method = "disconnectFromWorld",
           at = @At("HEAD"),
            cancellable = true
    )
    private static void confirmDisconnect(class_310 minecraft, class_2561 reason, CallbackInfo info) {
        if (!settingsService.get().getSettings().leaveConfirm) {
            return;
        }

        // A one-shot pass: clearing the flag here makes every later disconnect prompt again.
        if (bypassConfirm) {
            bypassConfirm = false;
            return;
        }

        class_437 screen = ConfirmScreens.createConfirmScreen(
                "feather.modules.core.confirmDisconnectTitle",
                "feather.modules.core.confirmDisconnectMsg",
                confirmed -> {
                    if (confirmed) {
                        bypassConfirm = true;
                        class_433.method_72130(minecraft, reason);
                    } else {
                        bypassConfirm = false;
                        class_310.method_1551().method_1507(null);
                    }
                }
        );

        class_310.method_1551().method_1507(screen);
        // Cancelling keeps the original disconnect from running while the prompt is open.
        info.cancel();
    }
}
