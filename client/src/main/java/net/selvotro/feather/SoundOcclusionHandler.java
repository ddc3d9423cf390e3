/*
 * Works out per-sound low-pass settings from an underwater filter and a block-obstruction
 * estimate, and writes them into one shared OpenAL EFX filter. tick updates UnderwaterSoundFilter
 * and, while a world and field_1724 are present, refreshes a map of smoothed obstruction amounts
 * per sound instance. applySoundFilter reads that map for each sound, puts sounds it has not seen
 * yet on a queue that the next tick moves into the map, and reports whether a filter applies. All
 * these members are static, so every sound shares one map, one queue and one filter id.
 */
package net.selvotro.feather;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;

import org.lwjgl.openal.EXTEfx;
import org.spongepowered.asm.mixin.Unique;

public class SoundOcclusionHandler {

    @Unique
    private static final ValueHolder<SoundFilters> soundFilters = ModuleRegistry2.lazy(SoundFilters.class);

    /**
     * -1 means no filter has been generated yet; applySoundFilter creates one on first use.
     */
    private static int filterId = -1;

    /**
     * True only while SoundFilters is enabled with underwaterEnabled set, and reset to false
     * whenever tick finds no world.
     */
    private static boolean obstructed = false;

    /**
     * Holds smoothed obstruction amounts keyed by sound instance; pendingSounds holds sounds seen
     * by applySoundFilter until the next tick adds them here.
     */
    private static Map<class_1113, Float> obstructionMap = new ConcurrentHashMap<>();
    private static Queue<class_1113> pendingSounds = new ConcurrentLinkedQueue<>();

    public static void generateFilter() {
        filterId = EXTEfx.alGenFilters();
    }

    /**
     * Updates the underwater filter and the obstruction state
     *
     * @param client the game instance
     */
    public static void tick(class_310 client) {
        UnderwaterSoundFilter.update(client);

        // UnderwaterSoundFilter.update has already run, even when out of world. reset() clears the
        // map but not pendingSounds, so queued sounds enter the map on the next in-world tick.
        if (client.field_1687 == null || client.field_1724 == null || !client.method_22108()) {
            // Reset filters if not in world
            reset();
            return;
        }

        updateObstruction(client);
    }

    /**
     * Configures the low-pass filter for a sound based on the current sound occlusion state
     *
     * @param soundInstance The sound to configure the filter for.
     * @return true if a filter has been configured, false otherwise.
     */
    public static boolean applySoundFilter(class_1113 soundInstance) {
        if (filterId == -1) {
            generateFilter();
        }

        float lowPassGain = 1.0F;
        float lowPassGainHF = 1.0F;

        if (UnderwaterSoundFilter.shouldFilterSound(soundInstance)) {
            lowPassGain = UnderwaterSoundFilter.getVolumeMultiplier();
            lowPassGainHF = UnderwaterSoundFilter.getFilterMultiplier();
        }

        // High frequencies are damped by the square root of the obstruction amount
        if (obstructed && soundInstance.method_4777() == class_1113.class_1114.field_5476) {
            Float obstructionAmount = obstructionMap.get(soundInstance);
            // A sound seen for the first time is treated as unobstructed for this call; if it is
            // queued again before the next tick, both copies land on the same map key.
            if (obstructionAmount == null) {
                pendingSounds.add(soundInstance);
                obstructionAmount = 0f;
            }

            // Amounts at or below 0.01 are ignored. Example: 0.25 multiplies gain by 0.75 and
            // high-frequency gain by 1 - sqrt(0.25) = 0.5.
            if (obstructionAmount > 0.01) {
                lowPassGain *= (1 - obstructionAmount);
                lowPassGainHF *= 1.0 - Math.sqrt(obstructionAmount);
            }
        }

        // Clamping keeps both gains in [0, 1], so an obstruction amount above 1 gives 0 rather
        // than a negative gain.
        lowPassGain = Math.max(0, Math.min(lowPassGain, 1));
        lowPassGainHF = Math.max(0, Math.min(lowPassGainHF, 1));

        // Skip filtering when gain is unchanged
        if (lowPassGain >= 1.0F && lowPassGainHF >= 1.0F) {
            // Nothing is written, so the shared filter keeps whatever the previous call set.
            return false;
        }

        // Every sound writes into the same filterId, so each call overwrites the settings left by
        // the previous one.
        EXTEfx.alFilteri(filterId, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
        EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAIN, lowPassGain);
        EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAINHF, lowPassGainHF);

        return true;
    }

    public static int getFilterId() {
        return filterId;
    }

    private static void reset() {
        obstructed = false;
        obstructionMap.clear();
    }

    private static void updateObstruction(class_310 client) {
        SoundFilters filters = soundFilters.getValue();
        obstructed = filters.isEnabled() && filters.getSettings().underwaterEnabled;

        // Drops entries for which method_4877 on client.method_1483() returns false, then adds
        // queued sounds at 0 so they fade in.
        obstructionMap.entrySet().removeIf(entry -> !client.method_1483().method_4877(entry.getKey()));

        class_1113 newSoundInstance = null;
        while((newSoundInstance = pendingSounds.poll()) != null) {
            obstructionMap.put(newSoundInstance, 0f);
        }

        for (Map.Entry<class_1113, Float> e : obstructionMap.entrySet()) {
            float currentAmount = e.getValue();
            float nextAmount = computeObstruction(client, e.getKey());
            // Each tick moves a quarter of the way toward the new estimate: from 0 with a steady
            // 0.8 it reads 0.2, then 0.35.
            e.setValue((currentAmount * 3 + nextAmount) / 4f);
        }
    }

    /**
     * Walks a straight line from the sound's block toward the block at field_1724's position
     * raised by method_18381(method_18376()), for at most 100 steps. Each step goes to the nearest
     * next block boundary on an axis whose block coordinate still differs. Whenever the block
     * reached has method_26216() true, obstructionStep times the step length is added, doubled for
     * tough blocks, and the total is capped at obstructionMax.
     */
    private static float computeObstruction(class_310 client, class_1113 soundInstance) {
        SoundFilters filters = soundFilters.getValue();

        float obstructionStep = (float) filters.getSettings().obstructionStep;
        float obstructionMax = (float) filters.getSettings().obstructionMax;

        class_243 playerPosD = client.field_1724.method_73189().method_1031(0, client.field_1724.method_18381(client.field_1724.method_18376()), 0);
        class_243 soundPosD = new class_243(soundInstance.method_4784(), soundInstance.method_4779(), soundInstance.method_4778());
        class_243 currentPosD = soundPosD;

        // A NaN coordinate in either position gives no obstruction instead of walking the line.
        if (Double.isNaN(playerPosD.field_1352) || Double.isNaN(playerPosD.field_1351) || Double.isNaN(playerPosD.field_1350))
            return 0;
        if (Double.isNaN(soundPosD.field_1352) || Double.isNaN(soundPosD.field_1351) || Double.isNaN(soundPosD.field_1350))
            return 0;

        class_2338 playerPos = new class_2338((int) Math.floor(playerPosD.field_1352), (int) Math.floor(playerPosD.field_1351), (int) Math.floor(playerPosD.field_1350));
        class_2338.class_2339 currentPos = new class_2338.class_2339(soundPosD.field_1352, soundPosD.field_1351, soundPosD.field_1350);
        float obstruction = 0;

        // The walk stops after 100 steps even if the player's block is not reached, so a very
        // distant sound keeps only the obstruction gathered so far.
        for (int i = 0; i < 100; i++) {
            class_243 prevPosD = currentPosD;

            if (playerPos.equals(currentPos)) {
                break;
            }

            boolean changeX = currentPos.method_10263() != playerPos.method_10263();
            boolean changeY = currentPos.method_10264() != playerPos.method_10264();
            boolean changeZ = currentPos.method_10260() != playerPos.method_10260();
            int nextBlockX = currentPos.method_10263() + (changeX ? ((currentPos.method_10263() < playerPos.method_10263()) ? 1 : -1) : 0);
            int nextBlockY = currentPos.method_10264() + (changeY ? ((currentPos.method_10264() < playerPos.method_10264()) ? 1 : -1) : 0);
            int nextBlockZ = currentPos.method_10260() + (changeZ ? ((currentPos.method_10260() < playerPos.method_10260()) ? 1 : -1)
                    : 0);

            // Fraction of the line needed to reach the next boundary on each axis; aligned axes
            // get infinity so they never win the min. Example: sound x = 0.5, player block x = 3,
            // next x = 1 gives |0.5 / 2.5| = 0.2.
            double progressPercentX = changeX ? Math.abs((nextBlockX - soundPosD.field_1352) / (playerPos.method_10263() - soundPosD.field_1352))
                    : Double.POSITIVE_INFINITY;
            double progressPercentY = changeY ? Math.abs((nextBlockY - soundPosD.field_1351) / (playerPos.method_10264() - soundPosD.field_1351))
                    : Double.POSITIVE_INFINITY;
            double progressPercentZ = changeZ ? Math.abs((nextBlockZ - soundPosD.field_1350) / (playerPos.method_10260() - soundPosD.field_1350))
                    : Double.POSITIVE_INFINITY;
            double progressPercent = Math.min(Math.min(progressPercentX, progressPercentY), progressPercentZ);

            // The point is recomputed from the sound position each step instead of being added to,
            // so rounding errors don't build up.
            currentPosD = new class_243(
                    soundPosD.field_1352 + (playerPosD.field_1352 - soundPosD.field_1352) * progressPercent,
                    soundPosD.field_1351 + (playerPosD.field_1351 - soundPosD.field_1351) * progressPercent,
                    soundPosD.field_1350 + (playerPosD.field_1350 - soundPosD.field_1350) * progressPercent);

            currentPos.method_10102(currentPosD.field_1352, currentPosD.field_1351, currentPosD.field_1350);

            class_2680 blockState = client.field_1687.method_8320(currentPos);
            boolean isSolidRender = blockState.method_26216();
            if (isSolidRender) {
                // A block counts as tough when method_9520() is at least 4.2 and method_23349() is
                // at least 1.25.
                boolean toughBlock = blockState.method_26204().method_9520() >= 4.2f
                        && blockState.method_26204().method_23349() >= 1.25f;
                float newObstruction = toughBlock ? obstructionStep * 2 : obstructionStep;
                obstruction += newObstruction * currentPosD.method_1022(prevPosD);

                // Once the total passes the cap it is clamped and the walk ends, since further
                // blocks can't add more.
                if (obstruction > obstructionMax) {
                    obstruction = obstructionMax;
                    break;
                }
            }
        }

        return obstruction;
    }
}
