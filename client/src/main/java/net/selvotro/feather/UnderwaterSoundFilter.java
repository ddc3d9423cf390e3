/*
 * Keeps two shared static sound multipliers, volume and filter, that ease toward fluid-specific
 * targets taken from the SoundFilters settings. Each update call either runs applyFluidFilters,
 * which reads the fluid at the player's eye-level block and moves both multipliers halfway to the
 * water, lava or neutral targets, or resets everything to 1.0. shouldFilterSound and the two
 * getters then read that shared state.
 */
package net.selvotro.feather;

import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Unique;

public class UnderwaterSoundFilter {
    @Unique
    private static final ValueHolder<SoundFilters> filtersService = ModuleRegistry2.lazy(SoundFilters.class);

    private static boolean filtersActive = false;
    private static float volumeMultiplier = 1.0f;
    private static float filterMultiplier = 1.0f;
    private static float targetVolume = 1.0f;
    private static float targetFilter = 1.0f;

    /**
     * Only when all three checks pass do the multipliers ease; otherwise they snap straight back
     * to the neutral 1.0 state.
     */
    public static void update(class_310 client) {
        if (client.field_1687 != null && client.field_1724 != null && client.method_22108()) {
            applyFluidFilters(client);
        } else {
            reset();
        }
    }

    public static boolean shouldFilterSound(class_1113 soundInstance) {
        if (!filtersActive) {
            return false;
        }

        // Clamping writes back into the fields, so later getter calls also see values within 0 to
        // 1.
        volumeMultiplier = Math.max(0.0f, Math.min(volumeMultiplier, 1.0f));
        filterMultiplier = Math.max(0.0f, Math.min(filterMultiplier, 1.0f));

        // Sound is filtered whenever either multiplier is below 1; both at 1 means there is
        // nothing to change.
        if (volumeMultiplier >= 1.0f && filterMultiplier >= 1.0f) {
            return false;
        }

        return true;
    }

    public static float getVolumeMultiplier() {
        return volumeMultiplier;
    }

    public static float getFilterMultiplier() {
        return filterMultiplier;
    }

    private static void reset() {
        filtersActive = false;
        volumeMultiplier = 1.0f;
        filterMultiplier = 1.0f;
        targetVolume = 1.0f;
        targetFilter = 1.0f;
    }

    private static void applyFluidFilters(class_310 client) {
        SoundFilters soundFilters = filtersService.getValue();

        // When this turns false, the multipliers keep their last values, but shouldFilterSound
        // then returns false regardless.
        filtersActive = soundFilters.isEnabled() && soundFilters.getSettings().fluidFilterEnabled;

        if (filtersActive) {
            // block position at the player's eye height
            class_2338 playerPos = new class_2338(
                (int) Math.floor(client.field_1724.method_73189().method_10216()),
                (int) Math.floor(client.field_1724.method_73189().method_10214()
                    + client.field_1724.method_18381(client.field_1724.method_18376())),
                (int) Math.floor(client.field_1724.method_73189().method_10215())
            );

            class_3610 fluidState = client.field_1687.method_8316(playerPos);

            if (fluidState.method_15767(class_3486.field_15517)) {
                targetVolume = (float) soundFilters.getSettings().waterVolume;
                targetFilter = (float) soundFilters.getSettings().waterFilter;
            } else if (fluidState.method_15767(class_3486.field_15518)) {
                targetVolume = (float) soundFilters.getSettings().lavaVolume;
                targetFilter = (float) soundFilters.getSettings().lavaFilter;
            } else {
                // Outside both fluids the targets go back to 1.0, so the multipliers ease back
                // instead of jumping.
                targetVolume = 1.0f;
                targetFilter = 1.0f;
            }

            // move halfway toward the targets each update for a smooth transition
            volumeMultiplier = (targetVolume + volumeMultiplier) / 2.0f;
            filterMultiplier = (targetFilter + filterMultiplier) / 2.0f;
        }
    }
}
