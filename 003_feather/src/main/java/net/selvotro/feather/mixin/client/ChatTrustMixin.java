/*
 * Wraps the call to ChatTrustLevel.evaluate inside evaluateTrustLevel on class_7594 and can swap
 * the level it returns, based on two ChatOptions flags. The original evaluation always runs first.
 * Its result is then compared by identity against two constants, and in the matching cases
 * field_39780 is returned instead. ChatOptions is read through a lazily resolved holder each time.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.time.Instant;

import net.selvotro.feather.ChatOptions;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2561;
import net.minecraft.class_7471;
import net.minecraft.class_7594;
import net.minecraft.class_7595;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_7594.class)
public abstract class ChatTrustMixin {
    @Unique
    private static final ValueHolder<ChatOptions> chatOptionsHolder = ModuleRegistry2.lazy(ChatOptions.class);

    @WrapOperation(method = {"evaluateTrustLevel"}, at = {@At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/chat/ChatTrustLevel;evaluate(Lnet/minecraft/network/chat/PlayerChatMessage;Lnet/minecraft/network/chat/Component;Ljava/time/Instant;)Lnet/minecraft/client/multiplayer/chat/ChatTrustLevel;")})
    private class_7595 wrapEvaluateTrustLevel(class_7471 message, class_2561 decoratedContent, Instant receivedAt, Operation<class_7595> original) {
        // The vanilla evaluation runs unconditionally, so any work it does still happens even when
        // its result is later replaced.
        class_7595 result = original.call(message, decoratedContent, receivedAt);
        // There are two independent cases: field_39782 is replaced only when hideRedIndicators is
        // set, and field_39781 only when hideYellowIndicators is set. Any other result, or a
        // disabled flag, passes through unchanged.
        if ((isSecureTrustLevel(result) && isTrustedOptionEnabled()) || (isPartialTrustLevel(result) && isOtherOptionEnabled())) {
            return class_7595.field_39780;
        }
        return result;
    }

    @Unique
    private static boolean isSecureTrustLevel(class_7595 level) {
        return level == class_7595.field_39782;
    }

    @Unique
    private static boolean isPartialTrustLevel(class_7595 level) {
        return level == class_7595.field_39781;
    }

    @Unique
    private static boolean isTrustedOptionEnabled() {
        // The config is read fresh on every evaluation, so toggling the option affects the next
        // message without a restart.
        return chatOptionsHolder.getValue().getConfig().hideRedIndicators;
    }

    @Unique
    private static boolean isOtherOptionEnabled() {
        return chatOptionsHolder.getValue().getConfig().hideYellowIndicators;
    }
}
