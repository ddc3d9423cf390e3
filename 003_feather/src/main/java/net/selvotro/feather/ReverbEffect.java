/*
 * Drives one OpenAL EFX reverb effect and auxiliary slot, shared by all sounds, from a sampled
 * picture of the space around the listener. update either resets the parameters to configured
 * defaults or, on every 21st call while enabled, samples the surroundings. Sampling randomly
 * flood-fills nearby non-boundary blocks, classifies the bordering block states and probes
 * heightmap coverage. It turns the resulting openness, density and enclosure into decay time and
 * into reflection and late-reverb values. applyReverb clamps these shared fields and loads them
 * into the effect; only the room rolloff depends on the sound passed in.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lwjgl.openal.EXTEfx;
import org.spongepowered.asm.mixin.Unique;

public class ReverbEffect {

    @Unique
    private static final ValueHolder<ModConfig> settingsProvider = ModuleRegistry2.lazy(ModConfig.class);

    /**
     * Both ids stay -1 until applyReverb first creates them, so getSlotId returns -1 before that.
     */
    private static int effectId = -1;
    private static int slotId = -1;

    private static boolean active = false;

    /**
     * Counts updateReverb calls made while active; sampling runs when it reaches 20, and it then
     * restarts at 0.
     */
    private static int tickCounter = 0;

    /**
     * Results of the previous sampling round; each new sample is averaged with these, so a change
     * takes several rounds to settle.
     */
    private static float smoothedOpenness = 0.0f;
    private static float smoothedDensity = 0.0f;
    private static float smoothedEnclosure = 0.0f;

    /**
     * Working reverb parameters for all sounds. updateReverb and reset write them, and applyReverb
     * clamps them in place before loading them into the effect.
     */
    private static float density = 0.2f;
    private static float diffusion = 0.6f;
    private static float gain = 0.15f;
    private static float gainHf = 0.8f;
    private static float decayTime = 0.1f;
    private static float decayHfRatio = 0.7f;
    private static float reflectionsGain = 0.0f;
    private static float reflectionsDelay = 0.0f;
    private static float lateReverbGain = 0.0f;
    private static float lateReverbDelay = 0.0f;
    private static float airAbsorptionGainHf = 0.99f;
    private static float roomRolloffFactor = 0.0f;

    /**
     * Sent as AL_REVERB_DECAY_HFLIMIT; reset does not change it.
     */
    private static int decayHfLimit = 1;

    public static void createEffect() {
        effectId = EXTEfx.alGenEffects();
        slotId = EXTEfx.alGenAuxiliaryEffectSlots();
    }

    public static boolean applyReverb(class_1113 soundInstance) {
        if (effectId == -1) {
            createEffect();
        }

        if (!active) {
            return false;
        }

        // No reverb if unnoticeable
        if (reflectionsDelay <= 0 && lateReverbDelay <= 0) {
            return false;
        }

        // Room rolloff depends on volume only for linearly attenuated sounds
        if (soundInstance.method_4777() == class_1113.class_1114.field_5476) {
            // Example: a method_4781() of 4 gives 2 / 6 ≈ 0.33, while any value at or below 1
            // gives the largest factor, 2 / 3.
            roomRolloffFactor = 2.0f / (Math.max(soundInstance.method_4781(), 1f) + 2.0f);
        } else {
            roomRolloffFactor = 0.0f;
        }

        // Keeps every parameter within the range EFX reverb accepts and writes the clamped value
        // back, so it persists into later calls.
        density = Math.max(0.0f, Math.min(density, 1.0f));
        diffusion = Math.max(0.0f, Math.min(diffusion, 1.0f));
        gain = Math.max(0.0f, Math.min(gain, 1.0f));
        gainHf = Math.max(0.0f, Math.min(gainHf, 1.0f));
        decayTime = Math.max(0.1f, Math.min(decayTime, 20.0f));
        decayHfRatio = Math.max(0.1f, Math.min(decayHfRatio, 2.0f));
        reflectionsGain = Math.max(0.0f, Math.min(reflectionsGain, 3.16f));
        reflectionsDelay = Math.max(0.0f, Math.min(reflectionsDelay, 0.3f));
        lateReverbGain = Math.max(0.0f, Math.min(lateReverbGain, 10.0f));
        lateReverbDelay = Math.max(0.0f, Math.min(lateReverbDelay, 0.1f));
        airAbsorptionGainHf = Math.max(0.892f, Math.min(airAbsorptionGainHf, 1.0f));
        roomRolloffFactor = Math.max(0.0f, Math.min(roomRolloffFactor, 10.0f));
        decayHfLimit = Math.max(0, Math.min(decayHfLimit, 1));

        // Mutes the slot while the effect is reconfigured. EFX copies an effect's parameters into
        // a slot only when the effect is attached, so re-attaching after the changes is what makes
        // them take effect; the slot gain is then restored.
        EXTEfx.alAuxiliaryEffectSlotf(slotId, EXTEfx.AL_EFFECTSLOT_GAIN, 0);

        EXTEfx.alEffecti(effectId, EXTEfx.AL_EFFECT_TYPE, EXTEfx.AL_EFFECT_REVERB);

        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_DENSITY, density);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_DIFFUSION, diffusion);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_GAIN, gain);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_GAINHF, gainHf);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_DECAY_TIME, decayTime);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_DECAY_HFRATIO, decayHfRatio);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_REFLECTIONS_GAIN, reflectionsGain);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_REFLECTIONS_DELAY, reflectionsDelay);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_LATE_REVERB_GAIN, lateReverbGain);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_LATE_REVERB_DELAY, lateReverbDelay);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_AIR_ABSORPTION_GAINHF, airAbsorptionGainHf);
        EXTEfx.alEffectf(effectId, EXTEfx.AL_REVERB_ROOM_ROLLOFF_FACTOR, roomRolloffFactor);
        EXTEfx.alEffecti(effectId, EXTEfx.AL_REVERB_DECAY_HFLIMIT, decayHfLimit);

        EXTEfx.alAuxiliaryEffectSloti(slotId, EXTEfx.AL_EFFECTSLOT_EFFECT, effectId);
        EXTEfx.alAuxiliaryEffectSlotf(slotId, EXTEfx.AL_EFFECTSLOT_GAIN, 1.0f);

        return true;
    }

    public static int getSlotId() {
        return slotId;
    }

    /**
     * Restores the configured base values and zeroes both delays, so applyReverb returns false
     * until a sampling round produces nonzero delays. decayHfLimit, tickCounter and the smoothed
     * values are left unchanged.
     */
    private static void reset() {
        ModConfig config = settingsProvider.getValue();

        active = false;

        density = (float) config.getSettings().reverbDensity;
        diffusion = (float) config.getSettings().reverbDiffusion;
        gain = (float) config.getSettings().reverbGain;
        gainHf = (float) config.getSettings().reverbGainHf;
        decayTime = (float) config.getSettings().reverbDecayTime;
        decayHfRatio = (float) config.getSettings().reverbDecayHfRatio;
        reflectionsGain = 0.0f;
        reflectionsDelay = 0.0f;
        lateReverbGain = 0.0f;
        lateReverbDelay = 0.0f;
        airAbsorptionGainHf = (float) config.getSettings().reverbAirAbsorptionGainHf;
        roomRolloffFactor = 0.0f;
    }

    public static void update(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || !client.method_22108()) {
            reset();
            return;
        }

        updateReverb(client);
    }

    private static void updateReverb(class_310 client) {
        ModConfig config = settingsProvider.getValue();

        active = config.isEnabled() && config.getSettings().reverbEnabled;

        int sampleCount = config.getSettings().reverbSampleCount;

        boolean coverageCheck = config.getSettings().reverbCoverageCheck;

        float reverbScale = (float) config.getSettings().reverbScale;
        float minDecayTime = (float) config.getSettings().reverbDecayTime;
        float reflectionsGainBase = (float) config.getSettings().reflectionsGainBase;
        float reflectionsGainDensity = (float) config.getSettings().reflectionsGainDensity;
        float reflectionsDelayScale = (float) config.getSettings().reflectionsDelayScale;
        float lateReverbGainBase = (float) config.getSettings().lateReverbGainBase;
        float lateReverbGainDensity = (float) config.getSettings().lateReverbGainDensity;
        float lateReverbDelayScale = (float) config.getSettings().lateReverbDelayScale;
        float baseEnclosure = (float) config.getSettings().reverbBaseEnclosure;

        // Because of the short-circuit, tickCounter advances only while active. With the
        // post-increment, counter values 0 through 19 fail and 20 succeeds, so sampling happens on
        // every 21st active call.
        if (active && tickCounter++ == 20) {
            tickCounter = 0;

            // Starts from the block containing the player's eyes, floored on each axis so negative
            // coordinates round down.
            class_2338 rootPos = new class_2338(
                    (int) Math.floor(client.field_1724.method_23317()),
                    (int) Math.floor(client.field_1724.method_23318() + client.field_1724.method_18381(client.field_1724.method_18376())),
                    (int) Math.floor(client.field_1724.method_23321())
            );

            Random random = new Random();

            // path holds visited cells and next is the frontier; taking a random frontier cell
            // each time makes the fill spread irregularly rather than breadth-first.
            Set<class_2338> path = new TreeSet<>();
            List<class_2680> surroundings = new ArrayList<>();

            List<class_2338> next = new LinkedList<>();
            next.add(rootPos);

            // Visits at most sampleCount cells and stops early if the frontier empties, which
            // happens when the reachable space is smaller than the budget.
            for (int i = 0; i < sampleCount && !next.isEmpty(); ++i) {
                class_2338 cursor = next.remove(random.nextInt(next.size()));
                path.add(cursor);

                for (class_2350 direction : class_2350.values()) {
                    class_2338 surroundingPos = cursor.method_10093(direction);

                    class_2680 state = client.field_1687.method_8320(surroundingPos);

                    // States passing method_51366 are recorded as boundaries and never expanded.
                    // Other cells join the frontier once and are recorded only when neither
                    // method_26215 nor method_51176 holds. The same state can be recorded several
                    // times from different cells.
                    if (state.method_51366()) {
                        surroundings.add(state);
                    } else {
                        if (!path.contains(surroundingPos) && !next.contains(surroundingPos)) {
                            next.add(surroundingPos);
                        }

                        if (!state.method_26215() && !state.method_51176()) {
                            surroundings.add(state);
                        }
                    }
                }
            }

            double solidSurroundingCount = 0.0;
            double mediumFluidSurroundingCount = 0.0;
            double openSurroundingCount = 0.0;

            for (class_2680 state : surroundings) {
                // Solid is tested first, so a state meeting both a solid and an open threshold
                // counts as solid; a state meeting neither goes into the middle count.
                boolean solidBlock = state.method_26204().method_23349() >= config.getSettings().solidGainThreshold ||
                        state.method_26204().method_9520() >= config.getSettings().solidGainHfThreshold;

                boolean openBlock = state.method_26204().method_23349() <= config.getSettings().openGainThreshold ||
                        state.method_26204().method_9520() <= config.getSettings().openGainHfThreshold;

                if (solidBlock) {
                    ++solidSurroundingCount;
                } else if (openBlock) {
                    ++openSurroundingCount;
                } else {
                    ++mediumFluidSurroundingCount;
                }
            }

            float openness = baseEnclosure;

            // Example: baseEnclosure 0.2 with 30 solid, 10 middle and 10 open states gives 0.2 +
            // 20 / 50 = 0.6. With no recorded states, openness is just baseEnclosure before the
            // clamp.
            if (solidSurroundingCount + mediumFluidSurroundingCount + openSurroundingCount > 0) {
                openness += (solidSurroundingCount - openSurroundingCount) / (solidSurroundingCount + mediumFluidSurroundingCount + openSurroundingCount);
            }

            openness = Math.max(0.0f, Math.min(openness, 1.0f));

            float pathSize = path.size();
            float maxPathSize = sampleCount;

            // Share of the sample budget actually visited. With sampleCount 100 and only 40
            // reachable cells, density is 0.4, so small closed spaces get shorter, weaker reverb.
            float density = pathSize / maxPathSize;
            float enclosure = 0.0f;

            // Coverage is checked only when the fill used its whole budget; otherwise enclosure
            // stays 0 and the formula below gives 1.
            if (coverageCheck && pathSize == maxPathSize) {
                if (isCovered(client.field_1687, rootPos)) {
                    enclosure += 1;
                }

                for (class_2350 direction : new class_2350[] {
                        class_2350.field_11043,
                        class_2350.field_11035,
                        class_2350.field_11034,
                        class_2350.field_11039
                }) {
                    // Each horizontal direction gets two probes at independent random distances of
                    // 5 to 9 blocks, the second also moved 5 blocks along field_11036. Together
                    // with the root, that makes up to nine checks.
                    if (isCovered(client.field_1687, rootPos.method_10079(direction, random.nextInt(5) + 5))) {
                        enclosure += 1;
                    }

                    if (isCovered(client.field_1687, rootPos.method_10079(direction, random.nextInt(5) + 5).method_10079(class_2350.field_11036, 5))) {
                        enclosure += 1;
                    }
                }
            }

            // Example: 3 covered probes give (1 - 3/9)² ≈ 0.44; none give 1 and all nine give 0.
            enclosure = (1 - enclosure / 9.0f);
            enclosure *= enclosure;

            // Each value is averaged with the previous smoothed one and stored back. A jump from 0
            // to 1 reads 0.5, 0.75, then 0.875 over three rounds.
            openness = (openness + smoothedOpenness) / 2.0f;
            density = (density + smoothedDensity) / 2.0f;
            enclosure = (enclosure + smoothedEnclosure) / 2.0f;

            smoothedOpenness = openness;
            smoothedDensity = density;
            smoothedEnclosure = enclosure;

            // Decay grows only when openness, density and enclosure are all high, since a low
            // value in any one pulls the product down. The configured reverbDecayTime acts as the
            // floor.
            decayTime = reverbScale * 6.0f * openness * density * enclosure;

            if (decayTime < minDecayTime) {
                decayTime = minDecayTime;
            }

            // Gains and delays depend only on density; applyReverb's clamps still bound them
            // afterwards.
            reflectionsGain = reverbScale * (reflectionsGainBase + reflectionsGainDensity * density);
            reflectionsDelay = reflectionsDelayScale * density;
            lateReverbGain = reverbScale * (lateReverbGainBase + lateReverbGainDensity * density);
            lateReverbDelay = lateReverbDelayScale * density;
        }
    }

    /**
     * Returns false at once when world.method_8597().comp_643() is true. Otherwise it reads the
     * field_13197 heightmap of the chunk at blockPos and converts the position to chunk-local x
     * and z clamped to 0..15. It reports true when the height there is at most the position's y; a
     * null heightmap gives false.
     */
    private static boolean isCovered(class_638 world, class_2338 blockPos) {
        if (world.method_8597().comp_643()) {
            return false;
        }

        class_2791 chunk = world.method_22350(blockPos);

        class_2902 heightmap = chunk.method_12032(class_2902.class_2903.field_13197);

        int x = blockPos.method_10263() - chunk.method_12004().method_8326();
        int z = blockPos.method_10260() - chunk.method_12004().method_8329();

        x = Math.max(0, Math.min(x, 15));
        z = Math.max(0, Math.min(z, 15));

        return heightmap != null && heightmap.method_12603(x, z) <= blockPos.method_10264();
    }
}
