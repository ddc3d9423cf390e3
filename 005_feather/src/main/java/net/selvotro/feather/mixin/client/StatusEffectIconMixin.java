package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.EffectIcons;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_1293;
import net.minecraft.class_2960;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets ChatFormatSettings hide individual effect icons in renderEffects by overriding the showIcon
 * check for each effect instance.
 */
@Mixin(class_329.class)
public class StatusEffectIconMixin {

    @Unique
    private static final LazyInstance<ChatFormatSettings> chatFormatHandle = LazyInstance
            .of(ChatFormatSettings.class);

    /**
     * With require and allow both set to 1, exactly one showIcon call must match in renderEffects,
     * or the mixin fails.
     */
    @WrapOperation(method = "renderEffects", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;showIcon()Z"), require = 1, allow = 1)
    public boolean hideEffectIcon(class_1293 instance, Operation<Boolean> original) {
        ChatFormatSettings chatFormatSettings = chatFormatHandle.get();
        // Looked up on every call, even when hiding is turned off.
        class_2960 spriteId = EffectIcons.getSpriteId(instance);
        // An icon is hidden only when hideEffectIcons is on, EffectIcons finds a sprite for the
        // effect, and that sprite is marked hidden; otherwise the effect's own showIcon decides.
        if (chatFormatSettings.getConfig().hideEffectIcons && spriteId != null
                && chatFormatSettings.isEffectHidden(spriteId)) {
            return false;
        }

        return original.call(instance);
    }
}
