/*
 * Rewrites the key of class_2588 right after construction so that ChatTabsModule can supply its
 * own translations for plain and team chat. The final field_11876 is made writable with Mutable.
 * When the module is present, enabled and has removeAngleBrackets on, the three listed keys are
 * prefixed. Any other key, or a missing module, leaves the object unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatTabsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2588;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2588.class)
public abstract class TranslatableContentMixin {
    @Mutable
    // @formatter:off
    @Shadow @Final private String field_11876;
    // @formatter:on

    @Unique
    private static final ValueHolder<ChatTabsModule> translationFeature = ModuleRegistry2.lazy(ChatTabsModule.class);

    /**
     * Runs at TAIL because the check reads field_11876, which the constructor has assigned by
     * then. The injected arguments are not used.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onTranslationInit(String key, String defaultText, Object[] args, CallbackInfo info) {
        overrideTranslationKey();
    }

    @Unique
    private void overrideTranslationKey() {
        ChatTabsModule chatTabs = translationFeature.getValue();
        if (chatTabs == null) {
            return;
        }

        // For example, "chat.type.team.sent" becomes
        // "feather.modules.customchat.translationoverride.chat.type.team.sent". Keys that do not
        // match exactly are left alone.
        if (chatTabs.isEnabled() && chatTabs.getConfig().removeAngleBrackets && (field_11876.equals("chat.type.text") || field_11876.equals("chat.type.team.text") || field_11876.equals("chat.type.team.sent"))) {
            field_11876 = "feather.modules.customchat.translationoverride." + field_11876;
        }
    }

}
