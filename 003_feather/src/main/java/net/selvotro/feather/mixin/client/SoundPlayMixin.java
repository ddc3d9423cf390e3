/*
 * Adjusts subtitles per sound category using SubtitlesModule settings. A HEAD hook on onPlaySound
 * saves the incoming sound's category in an instance field, and the other hooks read it to look up
 * the configured ChatColor, either prefixing the subtitle text with that color or cancelling the
 * call when the color is NONE.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.SubtitlesModule;
import net.selvotro.feather.TextUtil;
import net.minecraft.class_1113;
import net.minecraft.class_1146;
import net.minecraft.class_2561;
import net.minecraft.class_3419;
import net.minecraft.class_359;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_359.class)
public class SoundPlayMixin {

    @Unique
    private static final Provider2<SubtitlesModule> soundSettingsProvider = ComponentRegistry2.lazyProvider(SubtitlesModule.class);

    @Unique
    private class_3419 currentSoundCategory = null;

    @ModifyVariable(method = "onPlaySound", at = @At("HEAD"), argsOnly = true)
    public class_1113 captureSoundInstance(class_1113 instance) {
        currentSoundCategory = instance.method_4774();
        return instance;
    }

    /**
     * Replaces the class_2561 local with the returned value at the point where onPlaySound calls
     * List.isEmpty.
     */
    @ModifyVariable(method = "onPlaySound", at = @At(value = "INVOKE", target = "Ljava/util/List;isEmpty()Z"))
    public class_2561 prefixSubtitle(class_2561 text) {
        SubtitlesModule.SubtitlesSettings source = soundSettingsProvider.provide().getSettings();
        if (soundSettingsProvider.provide().isEnabled() && source.subtitleColorsEnabled) {
            // The color's toString output goes in front of the subtitle's plain string, so a color
            // whose toString is "X" and the subtitle "Door creaks" give "XDoor creaks". The new
            // literal carries none of the original text styling.
            return TextUtil.literal(resolveSoundOption(currentSoundCategory).toString() + text.getString());
        }

        return text;
    }

    @Inject(
            method = "onPlaySound",
            at = @At("HEAD"),
            cancellable = true
    )
    public void cancelMutedSound(
            class_1113 sound,
            class_1146 weighedSound,
            float f,
            CallbackInfo ci
    ) {
        // Skip the subtitle when its category is set to NONE.
        if (soundSettingsProvider.provide().isEnabled()
                && resolveSoundOption(currentSoundCategory) == SubtitlesModule.ChatColor.NONE
        ) {
            ci.cancel();
        }
    }

    @Unique
    private static SubtitlesModule.ChatColor resolveSoundOption(class_3419 soundCategory) {
        SubtitlesModule.SubtitlesSettings source = soundSettingsProvider.provide().getSettings();
        // Any category that matches no case falls back to neutralColor.
        switch (soundCategory) {
            case field_15253: return source.musicColor;
            case field_15256: return source.ambientColor;
            case field_15245: return source.blocksColor;
            case field_15251: return source.hostileColor;
            case field_15248: return source.playersColor;
            case field_15247: return source.recordsColor;
            case field_15252: return source.weatherColor;
            case field_15246: return source.voiceColor;
            default: return source.neutralColor;
        }
    }

}
