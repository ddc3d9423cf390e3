package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_1113;
import net.minecraft.class_310;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.EXTEfx;

/**
 * Sound filters and reverb. The filter state lives in UnderwaterSoundFilter, SoundOcclusionHandler
 * and ReverbController; this module updates them every client tick and attaches their OpenAL
 * filter and effect slot to each sound source as it starts.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.SOUND_FILTERS,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.soundfilters",
                iconUrl = "https://assets.cdn.example/assets/game/mods/soundfilters.svg",
                description = "wish.moduledescription.soundfilters",
                keywords = {}
        )
)
public class SoundFilters extends ModBase<SoundFilters.SoundFilterSettings> {

    private final class_310 client;

    @Inject
    public SoundFilters(class_310 client) {
        this.client = client;
    }

    @Override
    public void initialize() {
        // The handlers check the module and its settings themselves, and reset their state when
        // it is off or there is no world, so they are updated on every tick.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.END)
                return;
            SoundOcclusionHandler.tick(this.client);
            ReverbController.update(this.client);
        });
    }

    /**
     * Sets the direct low-pass filter and the reverb send of the source that plays the sound.
     * Sources are reused, so a source whose sound needs no filter or reverb is set back to none.
     */
    public void applyFilters(class_1113 soundInstance, int sourceId) {
        if (SoundOcclusionHandler.applySoundFilter(soundInstance)) {
            AL10.alSourcei(sourceId, EXTEfx.AL_DIRECT_FILTER, SoundOcclusionHandler.getFilterId());
        } else {
            AL10.alSourcei(sourceId, EXTEfx.AL_DIRECT_FILTER, EXTEfx.AL_FILTER_NULL);
        }

        if (ReverbController.applyReverb(soundInstance)) {
            AL11.alSource3i(sourceId, EXTEfx.AL_AUXILIARY_SEND_FILTER, ReverbController.getAuxSlot(), 0, EXTEfx.AL_FILTER_NULL);
        } else {
            AL11.alSource3i(sourceId, EXTEfx.AL_AUXILIARY_SEND_FILTER, EXTEfx.AL_EFFECTSLOT_NULL, 0, EXTEfx.AL_FILTER_NULL);
        }
    }

    public static class SoundFilterSettings extends ModuleConfig {

        // Fluid filter: volume and high-frequency multipliers (0 to 1) while the player's eyes are
        // in water or lava.
        @SettingInfo(key = "fluidFilterEnabled", translationKey = "wish.modules.soundfilters.fluidFilterEnabled", defaultValue = "true", order = @Order(value = 0))
        public boolean fluidFilterEnabled;

        @SettingInfo(key = "waterVolume", translationKey = "wish.modules.soundfilters.waterVolume", defaultValue = "0.8", order = @Order(value = 1))
        @Range(min = 0.0, max = 1.0)
        public double waterVolume;

        @SettingInfo(key = "waterFilter", translationKey = "wish.modules.soundfilters.waterFilter", defaultValue = "0.3", order = @Order(value = 2))
        @Range(min = 0.0, max = 1.0)
        public double waterFilter;

        @SettingInfo(key = "lavaVolume", translationKey = "wish.modules.soundfilters.lavaVolume", defaultValue = "0.6", order = @Order(value = 3))
        @Range(min = 0.0, max = 1.0)
        public double lavaVolume;

        @SettingInfo(key = "lavaFilter", translationKey = "wish.modules.soundfilters.lavaFilter", defaultValue = "0.2", order = @Order(value = 4))
        @Range(min = 0.0, max = 1.0)
        public double lavaFilter;

        // Occlusion: obstruction added per block of solid path between sound and player, and its
        // cap.
        @SettingInfo(key = "underwaterEnabled", translationKey = "wish.modules.soundfilters.underwaterEnabled", defaultValue = "true", order = @Order(value = 5))
        public boolean underwaterEnabled;

        @SettingInfo(key = "obstructionStep", translationKey = "wish.modules.soundfilters.obstructionStep", defaultValue = "0.1", order = @Order(value = 6))
        @Range(min = 0.0, max = 1.0)
        public double obstructionStep;

        @SettingInfo(key = "obstructionMax", translationKey = "wish.modules.soundfilters.obstructionMax", defaultValue = "0.8", order = @Order(value = 7))
        @Range(min = 0.0, max = 1.0)
        public double obstructionMax;

        // Reverb
        @SettingInfo(key = "reverbEnabled", translationKey = "wish.modules.soundfilters.reverbEnabled", defaultValue = "true", order = @Order(value = 8))
        public boolean reverbEnabled;

        @SettingInfo(key = "reverbPercent", translationKey = "wish.modules.soundfilters.reverbPercent", defaultValue = "1.0", order = @Order(value = 9))
        @Range(min = 0.0, max = 2.0)
        public double reverbPercent;

        @SettingInfo(key = "maxBlocks", translationKey = "wish.modules.soundfilters.maxBlocks", defaultValue = "500", order = @Order(value = 10))
        @Range(min = 1, max = 5000)
        public int maxBlocks;

        @SettingInfo(key = "checkSky", translationKey = "wish.modules.soundfilters.checkSky", defaultValue = "true", order = @Order(value = 11))
        public boolean checkSky;

        @SettingInfo(key = "baseReverb", translationKey = "wish.modules.soundfilters.baseReverb", defaultValue = "0.5", order = @Order(value = 12))
        @Range(min = 0.0, max = 1.0)
        public double baseReverb;

        @SettingInfo(key = "minDecayTime", translationKey = "wish.modules.soundfilters.minDecayTime", defaultValue = "0.1", order = @Order(value = 13))
        @Range(min = 0.1, max = 20.0)
        public double minDecayTime;

        @SettingInfo(key = "density", translationKey = "wish.modules.soundfilters.density", defaultValue = "0.2", order = @Order(value = 14))
        @Range(min = 0.0, max = 1.0)
        public double density;

        @SettingInfo(key = "diffusion", translationKey = "wish.modules.soundfilters.diffusion", defaultValue = "0.6", order = @Order(value = 15))
        @Range(min = 0.0, max = 1.0)
        public double diffusion;

        @SettingInfo(key = "gain", translationKey = "wish.modules.soundfilters.gain", defaultValue = "0.15", order = @Order(value = 16))
        @Range(min = 0.0, max = 1.0)
        public double gain;

        @SettingInfo(key = "gainHF", translationKey = "wish.modules.soundfilters.gainHF", defaultValue = "0.8", order = @Order(value = 17))
        @Range(min = 0.0, max = 1.0)
        public double gainHF;

        @SettingInfo(key = "decayHFRatio", translationKey = "wish.modules.soundfilters.decayHFRatio", defaultValue = "0.7", order = @Order(value = 18))
        @Range(min = 0.1, max = 2.0)
        public double decayHFRatio;

        @SettingInfo(key = "airAbsorption", translationKey = "wish.modules.soundfilters.airAbsorption", defaultValue = "0.99", order = @Order(value = 19))
        @Range(min = 0.892, max = 1.0)
        public double airAbsorption;

        @SettingInfo(key = "reflectionGainBase", translationKey = "wish.modules.soundfilters.reflectionGainBase", defaultValue = "0.05", order = @Order(value = 20))
        @Range(min = 0.0, max = 3.16)
        public double reflectionGainBase;

        @SettingInfo(key = "reflectionGainMultiplier", translationKey = "wish.modules.soundfilters.reflectionGainMultiplier", defaultValue = "0.05", order = @Order(value = 21))
        @Range(min = 0.0, max = 3.16)
        public double reflectionGainMultiplier;

        @SettingInfo(key = "reflectionDelayMultiplier", translationKey = "wish.modules.soundfilters.reflectionDelayMultiplier", defaultValue = "0.025", order = @Order(value = 22))
        @Range(min = 0.0, max = 0.3)
        public double reflectionDelayMultiplier;

        @SettingInfo(key = "lateReverbGainBase", translationKey = "wish.modules.soundfilters.lateReverbGainBase", defaultValue = "1.0", order = @Order(value = 23))
        @Range(min = 0.0, max = 10.0)
        public double lateReverbGainBase;

        @SettingInfo(key = "lateReverbGainMultiplier", translationKey = "wish.modules.soundfilters.lateReverbGainMultiplier", defaultValue = "0.5", order = @Order(value = 24))
        @Range(min = 0.0, max = 10.0)
        public double lateReverbGainMultiplier;

        @SettingInfo(key = "lateReverbDelayMultiplier", translationKey = "wish.modules.soundfilters.lateReverbDelayMultiplier", defaultValue = "0.01", order = @Order(value = 25))
        @Range(min = 0.0, max = 0.1)
        public double lateReverbDelayMultiplier;

        // A block with blast resistance or resistance at or above the high thresholds counts as a
        // hard surface; at or below the low ones as a soft surface.
        @SettingInfo(key = "highBlastThreshold", translationKey = "wish.modules.soundfilters.highBlastThreshold", defaultValue = "4.2", order = @Order(value = 26))
        @Range(min = 0.0)
        public double highBlastThreshold;

        @SettingInfo(key = "highResistanceThreshold", translationKey = "wish.modules.soundfilters.highResistanceThreshold", defaultValue = "1.25", order = @Order(value = 27))
        @Range(min = 0.0)
        public double highResistanceThreshold;

        @SettingInfo(key = "lowBlastThreshold", translationKey = "wish.modules.soundfilters.lowBlastThreshold", defaultValue = "1.0", order = @Order(value = 28))
        @Range(min = 0.0)
        public double lowBlastThreshold;

        @SettingInfo(key = "lowResistanceThreshold", translationKey = "wish.modules.soundfilters.lowResistanceThreshold", defaultValue = "0.5", order = @Order(value = 29))
        @Range(min = 0.0)
        public double lowResistanceThreshold;
    }
}
