/*
 * Wraps the trust evaluation call inside class_7594's evaluateTrustLevel, so that two flags in the
 * ChatConfig settings can replace certain trust results before the caller sees them. The game's
 * evaluation always runs first, and the override only rewrites its answer. The helper predicates
 * compare by identity against enum constants. The settings are fetched through the lazily created
 * config on every call and are not cached in this class.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.time.Instant;

import net.selvotro.feather.ChatConfig;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_2561;
import net.minecraft.class_7471;
import net.minecraft.class_7594;
import net.minecraft.class_7595;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_7594.class)
public abstract class ChatTrustLevelOverride {

    /**
     * Created on the first get() through LazyInstance. Being static, one config is shared by every
     * instance of the target class.
     */
    @Unique
    private static final LazyInstance<ChatConfig> configProvider = LazyInstance.of(ChatConfig.class);

    @WrapOperation(method = "evaluateTrustLevel",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/chat/ChatTrustLevel;evaluate(Lnet/minecraft/network/chat/PlayerChatMessage;Lnet/minecraft/network/chat/Component;Ljava/time/Instant;)Lnet/minecraft/client/multiplayer/chat/ChatTrustLevel;"))
    private class_7595 overrideTrustLevel(class_7471 message,
                              class_2561 component,
                              Instant instant,
                              Operation<class_7595> original) {
        // Calling the original first means the override can only replace a level that has already
        // been computed; it never skips the game's evaluation.
        class_7595 level = original.call(message, component, instant);
        // field_39782 paired with hideNotSecure, or field_39781 paired with hideUntrusted,
        // collapses to field_39780. Any other value, or a disabled setting, passes through
        // unchanged.
        if ((isTrustedLevel(level) && shouldHideNotSecure()) || (isUntrustedLevel(level) && shouldHideUntrusted())) {
            return class_7595.field_39780;
        }
        return level;
    }

    @Unique
    private static boolean isTrustedLevel(class_7595 level) {
        return level == class_7595.field_39782;
    }

    @Unique
    private static boolean isUntrustedLevel(class_7595 level) {
        return level == class_7595.field_39781;
    }

    @Unique
    private static boolean shouldHideUntrusted() {
        // Read from the settings object each time, so toggling the flag applies to the next
        // evaluated message without any extra state here.
        return configProvider.get().getSettings().hideUntrusted;
    }

    @Unique
    private static boolean shouldHideNotSecure() {
        return configProvider.get().getSettings().hideNotSecure;
    }
}
