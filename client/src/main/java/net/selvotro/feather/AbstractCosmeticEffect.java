package net.selvotro.feather;

import java.util.Set;

import net.minecraft.class_1293;
import net.minecraft.class_3417;

/**
 * One shown status effect: holds the effect and derives its duration text, blinking and loss
 * sound from the module settings. Subclasses draw it.
 */
public abstract class AbstractCosmeticEffect {
    /**
     * Registry ids of effects whose level means nothing, so no amplifier is shown for them.
     */
    private static final Set<Integer> HIDDEN_AMPLIFIER_IDS = Set.of(8, 12, 13, 14, 15, 16);
    /**
     * Shared by all effects, so loss sounds of several effects within 5 ticks play once.
     */
    private static long lastSoundTime;

    class_1293 effect;

    /**
     * Plays the loss sound on the last tick and blinks during the last durationBlinkSeconds.
     * Infinite effects never blink.
     */
    protected void updateFromConfig(PotionEffectsModule.PotionEffectsSettings config) {
        int ticksRemaining = this.getRemainingTicks();
        if (ticksRemaining == 1 && config.effectLossSound) {
            if (TaskScheduler.getTickCount() - lastSoundTime > 5) {
                SoundUtil.playSoundAtListener(class_3417.field_14627, config.effectLossSoundVolume / 100.0F);
            }
            lastSoundTime = TaskScheduler.getTickCount();
        }
        this.setActive(config.enableIconBlink && ticksRemaining > 0 && config.durationBlinkSeconds * 20 >= ticksRemaining);
    }

    protected abstract void setActive(boolean blink);

    /**
     * 0 without an effect, -1 for an infinite one, else the remaining ticks.
     */
    protected int getRemainingTicks() {
        if (this.effect == null) {
            return 0;
        }
        return this.effect.method_48559() ? -1 : PotionEffectsModule.getEffectDuration(this.effect);
    }

    /**
     * In shorthand, more than 60 seconds shows whole minutes ("2M"), else seconds; otherwise
     * minutes and seconds ("2:03"). Infinite effects show "∞" or "**:**".
     */
    protected String getDurationText(boolean shorthand) {
        int ticksRemaining = this.getRemainingTicks();
        int seconds = ticksRemaining / 20;
        if (shorthand) {
            if (ticksRemaining < 0) {
                return "∞";
            }
            return seconds > 60 ? seconds / 60 + "M" : String.valueOf(seconds);
        }
        if (ticksRemaining < 0) {
            return "**:**";
        }
        int minutes = seconds / 60;
        return minutes >= 60
            ? String.format("%d:%02d:%02d", minutes / 60, minutes % 60, seconds % 60)
            : String.format("%d:%02d", minutes, seconds % 60);
    }

    /**
     * True for the effects whose amplifier is never shown.
     */
    protected boolean hasTimedEffect() {
        return this.effect != null && HIDDEN_AMPLIFIER_IDS.contains(PotionEffectsModule.getEffectRegistryId(this.effect));
    }
}
