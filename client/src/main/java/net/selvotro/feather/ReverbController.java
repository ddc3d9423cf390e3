/*
 * Estimates the reverb of the space around the player and feeds it into one OpenAL EFX reverb
 * effect and auxiliary slot. On each update call it either restores config defaults, or, once
 * every 21 active calls, flood-fills from the player. That scan scores the blast and resistance
 * values of the blocks it finds, measures room size and sky exposure, and derives decay, gain and
 * delay values smoothed against the previous scan. applyReverb later clamps those shared static
 * values and writes them into the effect, creating the effect and slot on first use.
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

public class ReverbController {
    
    /**
     * Resolved on each reset and updateReverb call; its config supplies the defaults, thresholds
     * and multipliers used below.
     */
    @Unique
    private static final ValueHolder<SoundFilters> soundFiltersHolder = ModuleRegistry2.lazy(SoundFilters.class);

    /**
     * -1 marks the effect and slot as not yet generated; applyReverb tests reverbEffect against it
     * to create both lazily.
     */
    private static int reverbEffect = -1;
    private static int auxSlot = -1;
    /**
     * Set by updateReverb from the module and config switches and cleared by reset; applyReverb
     * returns false while it is false.
     */
    private static boolean active = false;
    /**
     * Counts active updateReverb calls; the scan runs when it reaches 20 and restarts it at 0,
     * giving one scan per 21 active calls.
     */
    private static int tickCounter = 0;
    /**
     * Last smoothed factors, kept across scans so each new value is averaged with the previous
     * one; reset leaves them untouched.
     */
    private static float prevDecayFactor = 0.0F;
    private static float prevRoomFactor = 0.0F;
    private static float prevSkyFactor = 0.0F;
    /**
     * Current reverb parameters, written by reset and updateReverb and clamped in place by
     * applyReverb before being sent; these initial values hold only until the first reset or scan.
     */
    private static float density = 0.2F;
    private static float diffusion = 0.6F;
    private static float gain = 0.15F;
    private static float gainHF = 0.8F;
    private static float decayTime = 0.1F;
    private static float decayHFRatio = 0.7F;
    private static float reflectionsGain = 0.0F;
    private static float reflectionsDelay = 0.0F;
    private static float lateGain = 0.0F;
    private static float lateDelay = 0.0F;
    private static float airAbsorption = 0.99F;
    private static float roomRolloff = 0.0F;
    private static int decayHFLimit = 1;

    /**
     * Generates one effect and one auxiliary slot whose ids every later applyReverb call reuses.
     */
    public static void initEffects() {
        reverbEffect = EXTEfx.alGenEffects();
        auxSlot = EXTEfx.alGenAuxiliaryEffectSlots();
    }

    /**
     * Restoring defaults when there is no world or player, or method_22108 returns false, also
     * makes applyReverb return false until a later scan sets the delays again.
     */
    public static void update(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null || !client.method_22108()) {
            ReverbController.reset();
        } else {
            ReverbController.updateReverb(client);
        }
    }

    /**
     * Returns true only after writing the current parameters into the effect; returns false when
     * inactive or when both delays are zero or less, as they are after reset and before the first
     * scan.
     */
    public static boolean applyReverb(class_1113 soundInstance) {
        if (reverbEffect == -1) {
            ReverbController.initEffects();
        }
        if (!active) {
            return false;
        } else if (reflectionsDelay <= 0.0F && lateDelay <= 0.0F) {
            return false;
        } else {
            // Per-sound rolloff: when method_4777 equals field_5476 it is 2 / (max(method_4781, 1)
            // + 2), so 16 gives 2 / 18 ≈ 0.11 and anything at or below 1 gives 2 / 3; every other
            // type gets 0.
            roomRolloff = soundInstance.method_4777() == class_1113.class_1114.field_5476 ? 2.0F / (Math.max(soundInstance.method_4781(), 1.0F) + 2.0F) : 0.0F;
            // Clamping in place keeps the stored fields within these bounds on later calls too, so
            // each write below receives an in-range value.
            density = Math.max(0.0F, Math.min(density, 1.0F));
            diffusion = Math.max(0.0F, Math.min(diffusion, 1.0F));
            gain = Math.max(0.0F, Math.min(gain, 1.0F));
            gainHF = Math.max(0.0F, Math.min(gainHF, 1.0F));
            decayTime = Math.max(0.1F, Math.min(decayTime, 20.0F));
            decayHFRatio = Math.max(0.1F, Math.min(decayHFRatio, 2.0F));
            reflectionsGain = Math.max(0.0F, Math.min(reflectionsGain, 3.16F));
            reflectionsDelay = Math.max(0.0F, Math.min(reflectionsDelay, 0.3F));
            lateGain = Math.max(0.0F, Math.min(lateGain, 10.0F));
            lateDelay = Math.max(0.0F, Math.min(lateDelay, 0.1F));
            airAbsorption = Math.max(0.892F, Math.min(airAbsorption, 1.0F));
            roomRolloff = Math.max(0.0F, Math.min(roomRolloff, 10.0F));
            decayHFLimit = Math.max(0, Math.min(decayHFLimit, 1));
            // Mute the slot while the reverb parameters are rewritten, then re-attach the effect
            EXTEfx.alAuxiliaryEffectSlotf(auxSlot, 2, 0.0F);
            // Parameters are written into the effect before it is attached, because an EFX slot
            // takes the effect's values when the effect is attached.
            EXTEfx.alEffecti(reverbEffect, 32769, 1);
            EXTEfx.alEffectf(reverbEffect, 1, density);
            EXTEfx.alEffectf(reverbEffect, 2, diffusion);
            EXTEfx.alEffectf(reverbEffect, 3, gain);
            EXTEfx.alEffectf(reverbEffect, 4, gainHF);
            EXTEfx.alEffectf(reverbEffect, 5, decayTime);
            EXTEfx.alEffectf(reverbEffect, 6, decayHFRatio);
            EXTEfx.alEffectf(reverbEffect, 7, reflectionsGain);
            EXTEfx.alEffectf(reverbEffect, 8, reflectionsDelay);
            EXTEfx.alEffectf(reverbEffect, 9, lateGain);
            EXTEfx.alEffectf(reverbEffect, 10, lateDelay);
            EXTEfx.alEffectf(reverbEffect, 11, airAbsorption);
            EXTEfx.alEffectf(reverbEffect, 12, roomRolloff);
            EXTEfx.alEffecti(reverbEffect, 13, decayHFLimit);
            // Re-attaching after every rewrite is what makes the slot pick up the new values; the
            // slot's gain then goes from 0 back to 1.
            EXTEfx.alAuxiliaryEffectSloti(auxSlot, 1, reverbEffect);
            EXTEfx.alAuxiliaryEffectSlotf(auxSlot, 2, 1.0F);
            return true;
        }
    }

    public static int getAuxSlot() {
        return auxSlot;
    }

    /**
     * tickCounter and the prev* values are left as they were, so the next scan still averages with
     * the last sample taken before the reset.
     */
    private static void reset() {
        SoundFilters soundFilters = ReverbController.soundFiltersHolder.getValue();
        active = false;
        density = (float)soundFilters.getConfig().density;
        diffusion = (float)soundFilters.getConfig().diffusion;
        gain = (float)soundFilters.getConfig().gain;
        gainHF = (float)soundFilters.getConfig().gainHF;
        decayTime = (float)soundFilters.getConfig().minDecayTime;
        decayHFRatio = (float)soundFilters.getConfig().decayHFRatio;
        reflectionsGain = 0.0F;
        reflectionsDelay = 0.0F;
        lateGain = 0.0F;
        lateDelay = 0.0F;
        airAbsorption = (float)soundFilters.getConfig().airAbsorption;
        roomRolloff = 0.0F;
    }

    private static void updateReverb(class_310 client) {
        SoundFilters soundFilters = ReverbController.soundFiltersHolder.getValue();
        // Recomputed on every call, so switching the module or reverbEnabled off stops the scan
        // and makes applyReverb return false at once.
        active = soundFilters.isEnabled3() && soundFilters.getConfig().reverbEnabled;
        int maxBlocks = soundFilters.getConfig().maxBlocks;
        boolean checkSky = soundFilters.getConfig().checkSky;
        float reverbPercent = (float)soundFilters.getConfig().reverbPercent;
        float minDecayTime = (float)soundFilters.getConfig().minDecayTime;
        float reflectionGainBase = (float)soundFilters.getConfig().reflectionGainBase;
        float reflectionGainMultiplier = (float)soundFilters.getConfig().reflectionGainMultiplier;
        float reflectionDelayMultiplier = (float)soundFilters.getConfig().reflectionDelayMultiplier;
        float lateReverbGainBase = (float)soundFilters.getConfig().lateReverbGainBase;
        float lateReverbGainMultiplier = (float)soundFilters.getConfig().lateReverbGainMultiplier;
        float lateReverbDelayMultiplier = (float)soundFilters.getConfig().lateReverbDelayMultiplier;
        float baseReverb = (float)soundFilters.getConfig().baseReverb;
        // The post-increment compares the old value, so the scan runs on the call where the
        // counter was 20; while inactive the && short-circuits and the counter does not advance.
        if (active && tickCounter++ == 20) {
            tickCounter = 0;
            class_2338 playerPos = new class_2338(
                    (int) Math.floor(client.field_1724.method_23317()),
                    (int) Math.floor(client.field_1724.method_23318() + client.field_1724.method_18381(client.field_1724.method_18376())),
                    (int) Math.floor(client.field_1724.method_23321())
            );
            Random random = new Random();
            // Each pass adds a position not seen before, because queued and visited positions are
            // never queued again, so the size equals the number of passes.
            Set<class_2338> visited = new TreeSet<>();
            // A block next to several visited cells is added once per such cell.
            List<class_2680> blocksFound = new ArrayList<>();
            List<class_2338> toVisit = new LinkedList<>();
            toVisit.add(playerPos);
            // Randomised flood fill from the player's eye position to estimate the enclosing room
            for (int i = 0; i < maxBlocks && !toVisit.isEmpty(); i++) {
                // Taking a random pending position rather than the oldest means repeated scans of
                // one area can cover different cells when maxBlocks cuts the fill short.
                class_2338 current = toVisit.remove(random.nextInt(toVisit.size()));
                visited.add(current);
                for (class_2350 direction : class_2350.values()) {
                    class_2338 pos = current.method_10093(direction);
                    class_2680 blockState = client.field_1687.method_8320(pos);
                    // Blocks for which method_51366 is true stop the fill and are counted; others
                    // are queued and still counted unless method_26215 or method_51176 is true.
                    if (blockState.method_51366()) {
                        blocksFound.add(blockState);
                    } else {
                        if (!visited.contains(pos) && !toVisit.contains(pos)) {
                            toVisit.add(pos);
                        }
                        if (!blockState.method_26215() && !blockState.method_51176()) {
                            blocksFound.add(blockState);
                        }
                    }
                }
            }
            double highReverb = 0.0;
            double midReverb = 0.0;
            double lowReverb = 0.0;
            for (class_2680 blockState : blocksFound) {
                float blast = blockState.method_26204().method_9520();
                float resis = blockState.method_26204().method_23349();
                // High wins when both high and low match; a block matching neither counts as mid,
                // which only enlarges the divisor below.
                boolean isHighReverb = blast >= soundFilters.getConfig().highBlastThreshold || resis >= soundFilters.getConfig().highResistanceThreshold;
                boolean isLowReverb = blast <= soundFilters.getConfig().lowBlastThreshold || resis <= soundFilters.getConfig().lowResistanceThreshold;
                if (isHighReverb) {
                    highReverb++;
                } else if (isLowReverb) {
                    lowReverb++;
                } else {
                    midReverb++;
                }
            }
            float decayFactor = baseReverb;
            if (highReverb + midReverb + lowReverb > 0.0) {
                // Example: baseReverb 0.5 with 30 high, 10 mid and 10 low gives 0.5 + 20 / 50 =
                // 0.9; with no blocks found it stays baseReverb until the clamp.
                decayFactor = (float) (decayFactor + (highReverb - lowReverb) / (highReverb + midReverb + lowReverb));
            }
            decayFactor = Math.max(0.0F, Math.min(decayFactor, 1.0F));
            int roomSize = visited.size();
            // Float division: 300 visited with maxBlocks 600 gives 0.5, and a fill that hits the
            // limit gives 1.
            float roomFactor = (float) roomSize / maxBlocks;
            float skyFactor = 0.0F;
            // Sky is sampled only when the fill used all maxBlocks passes; nine points are tested,
            // the start plus two for each listed direction.
            if (checkSky && roomSize == maxBlocks) {
                if (isExposedToSky(client.field_1687, playerPos)) {
                    skyFactor += 1.0F;
                }
                class_2350[] directions = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039};
                for (class_2350 direction : directions) {
                    if (isExposedToSky(client.field_1687, playerPos.method_10079(direction, random.nextInt(5) + 5))) {
                        skyFactor += 1.0F;
                    }
                    // Draws its own random offset of 5 to 9, so this column need not match the one
                    // tested just above, then moves 5 along field_11036.
                    if (isExposedToSky(client.field_1687, playerPos.method_10079(direction, random.nextInt(5) + 5).method_10079(class_2350.field_11036, 5))) {
                        skyFactor += 1.0F;
                    }
                }
            }
            // Hits lower the factor quadratically: 3 of 9 give 1 − 3/9 ≈ 0.667, squared ≈ 0.444;
            // with no check or no hits it stays 1.
            skyFactor = 1.0F - skyFactor / 9.0F;
            skyFactor *= skyFactor;
            // Smooth against the previous sample
            decayFactor = (decayFactor + prevDecayFactor) / 2.0F;
            roomFactor = (roomFactor + prevRoomFactor) / 2.0F;
            skyFactor = (skyFactor + prevSkyFactor) / 2.0F;
            // The smoothed values are stored, so older scans keep halving in weight; starting from
            // 0, a steady 0.9 gives 0.45, then 0.675.
            prevDecayFactor = decayFactor;
            prevRoomFactor = roomFactor;
            prevSkyFactor = skyFactor;
            // Example: reverbPercent 1, decayFactor 0.9, roomFactor 0.5 and skyFactor 1 give 6 ×
            // 0.45 = 2.7; applyReverb later caps it at 20.
            decayTime = reverbPercent * 6.0F * decayFactor * roomFactor * skyFactor;
            if (decayTime < minDecayTime) {
                decayTime = minDecayTime;
            }
            // Gains and delays grow linearly with roomFactor and are not bounded here; applyReverb
            // clamps them before use.
            reflectionsGain = reverbPercent * (reflectionGainBase + reflectionGainMultiplier * roomFactor);
            reflectionsDelay = reflectionDelayMultiplier * roomFactor;
            lateGain = reverbPercent * (lateReverbGainBase + lateReverbGainMultiplier * roomFactor);
            lateDelay = lateReverbDelayMultiplier * roomFactor;
        }
    }

    /**
     * Returns false outright when comp_643 of the dimension from method_8597 is true; otherwise
     * compares the column height from heightmap field_13197 with pos's y.
     */
    private static boolean isExposedToSky(class_638 world, class_2338 pos) {
        if (world.method_8597().comp_643()) {
            return false;
        }
        class_2791 chunk = world.method_22350(pos);
        class_2902 heightMap = chunk.method_12032(class_2902.class_2903.field_13197);
        int x = pos.method_10263() - chunk.method_12004().method_8326();
        int z = pos.method_10260() - chunk.method_12004().method_8328();
        // Coordinates relative to the chunk's origin; clamping keeps the heightmap lookup within
        // 0–15 even if pos lies outside the chunk method_22350 returned.
        if (x < 0) {
            x = 0;
        } else if (x > 15) {
            x = 15;
        }
        if (z < 0) {
            z = 0;
        } else if (z > 15) {
            z = 15;
        }
        // Exposed when the stored height is at or below pos's y; a null heightmap counts as not
        // exposed.
        return heightMap != null && heightMap.method_12603(x, z) <= pos.method_10264();
    }
}
