/*
 * Colors or suppresses subtitles in class_359.method_4884 according to SubtitlesModule settings
 * chosen by sound category. At the head, captureSound records the sound's category from
 * method_4774, and cancelMutedSound reads that recorded category to cancel the call when its color
 * is NONE. Later, prefixText puts the category color's string form in front of the subtitle text
 * when colors are enabled. The category passes between these injections only through
 * lastSoundSource.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.SubtitlesModule;
import net.selvotro.feather.TextUtils;
import net.selvotro.feather.ValueHolder;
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
public class SubtitleOverlayMixin {
    @Unique
    private static final ValueHolder<SubtitlesModule> settingsHolder = ModuleRegistry2.lazy(SubtitlesModule.class);
    /**
     * Holds the category of the sound most recently passed to method_4884. It must be non-null
     * before categoryColor runs, because switching on a null enum throws NullPointerException.
     */
    @Unique
    private class_3419 lastSoundSource = null;

    @ModifyVariable(method = "method_4884", at = @At("HEAD"), argsOnly = true)
    public class_1113 captureSound(class_1113 sound) {
        this.lastSoundSource = sound.method_4774();
        return sound;
    }

    /**
     * Modifies the class_2561 local in scope where List.isEmpty is invoked, so the text used after
     * that point carries the prefix.
     */
    @ModifyVariable(method = "method_4884", at = @At(value = "INVOKE", target = "Ljava/util/List;isEmpty()Z"))
    public class_2561 prefixText(class_2561 text) {
        SubtitlesModule.Settings config = settingsHolder.getValue().getConfig();
        if (settingsHolder.getValue().isEnabled() && config.colorsEnabled) {
            // The prefix is the ChatColor's toString followed by the plain getString text. Any
            // styling on the original component is dropped in favor of a new literal.
            class_2561 other = TextUtils.literal(categoryColor(lastSoundSource).toString() + text.getString());
            return other;
        }
        return text;
    }

    // Sounds whose category color is NONE get no subtitle
    @Inject(method = "method_4884", at = @At("HEAD"), cancellable = true)
    public void cancelMutedSound(class_1113 soundInstance, class_1146 soundEvent, float f, CallbackInfo ci) {
        // Only the module's enabled flag is checked here, not colorsEnabled, so a NONE category
        // mutes subtitles even when coloring is off.
        if (settingsHolder.getValue().isEnabled() && categoryColor(lastSoundSource) == SubtitlesModule.ChatColor.NONE) {
            ci.cancel();
        }
    }

    @Unique
    private static SubtitlesModule.ChatColor categoryColor(class_3419 soundSource) {
        SubtitlesModule.Settings config = settingsHolder.getValue().getConfig();

        // Eight named categories each map to their own setting. Any other category falls to
        // neutralColor.
        return switch (soundSource) {
            case field_15253 -> config.musicColor;
            case field_15256 -> config.ambientColor;
            case field_15245 -> config.blocksColor;
            case field_15251 -> config.hostileColor;
            case field_15248 -> config.playersColor;
            case field_15247 -> config.recordsColor;
            case field_15252 -> config.weatherColor;
            case field_15246 -> config.voiceColor;
            default -> config.neutralColor;
        };
    }
}
