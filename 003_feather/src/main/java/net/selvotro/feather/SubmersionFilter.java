/*
 * Tracks low-pass gains for when the fluid state at the listener's eye block matches one of two
 * fluid tags, and supplies them to OcclusionFilter. update picks target gains from the config for
 * field_15517 or field_15518, or 1 otherwise, and moves the current gains halfway toward them. A
 * failed client check resets everything to 1. shouldFilter tells callers whether the gains would
 * change anything.
 */
package net.selvotro.feather;

import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Unique;

public class SubmersionFilter {

    @Unique
    private static final ValueHolder<ModConfig> settingsProvider = ModuleRegistry2.lazy(ModConfig.class);

    private static boolean active = false;

    /**
     * Smoothed gains read through getGain and getGainHf; targetGain and targetGainHf are the
     * values they move toward.
     */
    private static float gain = 1.0f;
    private static float gainHf = 1.0f;

    private static float targetGain = 1.0f;
    private static float targetGainHf = 1.0f;

    public static boolean shouldFilter(class_1113 soundInstance) {
        if (!active) {
            return false;
        }

        // Clamped in place, so the getters return values in 0..1 after this call. Returns true
        // only while active and at least one gain is below 1.
        gain = Math.max(0.0f, Math.min(gain, 1.0f));
        gainHf = Math.max(0.0f, Math.min(gainHf, 1.0f));

        if (gain >= 1.0f && gainHf >= 1.0f) {
            return false;
        }

        return true;
    }

    public static float getGain() {
        return gain;
    }

    public static float getGainHf() {
        return gainHf;
    }

    private static void reset() {
        active = false;

        gain = 1.0f;
        gainHf = 1.0f;

        targetGain = 1.0f;
        targetGainHf = 1.0f;
    }

    public static void update(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || !client.method_22108()) {
            reset();
            return;
        }

        updateSubmersion(client);
    }

    private static void updateSubmersion(class_310 client) {
        ModConfig config = settingsProvider.getValue();

        active = config.isEnabled() && config.getSettings().submersionEnabled;

        if (active) {
            class_2338 eyesPos = new class_2338(
                    (int) Math.floor(client.field_1724.method_73189().method_10216()),
                    (int) Math.floor(client.field_1724.method_73189().method_10214() + client.field_1724.method_18381(client.field_1724.method_18376())),
                    (int) Math.floor(client.field_1724.method_73189().method_10215())
            );

            class_3610 fluidState = client.field_1687.method_8316(eyesPos);

            // field_15517 is tested first, so a state matching both tags uses the waterGain
            // settings.
            if (fluidState.method_15767(class_3486.field_15517)) {
                targetGain = (float) config.getSettings().waterGain;
                targetGainHf = (float) config.getSettings().waterGainHf;
            } else if (fluidState.method_15767(class_3486.field_15518)) {
                targetGain = (float) config.getSettings().lavaGain;
                targetGainHf = (float) config.getSettings().lavaGainHf;
            } else {
                targetGain = 1.0f;
                targetGainHf = 1.0f;
            }

            // Halfway smoothing: moving from 1 toward a target of 0.2 gives 0.6, 0.4, then 0.3.
            // When inactive these gains are left as they are, but shouldFilter returns false.
            gain = (targetGain + gain) / 2.0f;
            gainHf = (targetGainHf + gainHf) / 2.0f;
        }
    }
}
