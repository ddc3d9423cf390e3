/*
 * Cancels method_1808 of class_338 at its start when it is called with clearSentHistory set and
 * CustomChatModule is present, enabled and has keepHistory on, so the sent history is kept. In
 * every other case the method runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CustomChatModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_338.class, priority = 1200)
public abstract class ChatHistoryMixin {
    @Unique
    private static final ValueHolder<CustomChatModule> customChatHolder = ModuleRegistry2.lazy(CustomChatModule.class);

    @Inject(method = "method_1808", at = @At("HEAD"), cancellable = true)
    private void onClearSentHistory(boolean clearSentHistory, CallbackInfo ci) {
        CustomChatModule customChat = customChatHolder.getValue();
        // A null module counts as absent, so the original method runs.
        if (clearSentHistory && customChat != null && customChat.isEnabled3() && customChat.getConfig().keepHistory) {
            ci.cancel();
        }
    }
}
