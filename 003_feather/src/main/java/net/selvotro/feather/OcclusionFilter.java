/*
 * Attenuates sounds with one OpenAL EFX low-pass filter whose gain and high-frequency gain combine
 * the submersion gains from SubmersionFilter with a per-sound occlusion estimate. Each update call
 * first refreshes SubmersionFilter. It then either clears the state when the client check fails,
 * or drains the pending queue into the cache and moves each cached value a quarter of the way
 * toward a fresh ray-marched estimate. applyFilter only reads the cache; a sound missing from it
 * is queued and treated as unoccluded until the next update. The one filter id is reused for every
 * call, so its parameters are those of the last sound passed to applyFilter.
 */
package net.selvotro.feather;

import java.util.HashMap;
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

public class OcclusionFilter {

    @Unique
    private static final ValueHolder<ModConfig> settingsProvider = ModuleRegistry2.lazy(ModConfig.class);

    /**
     * Stays -1 until applyFilter first generates the filter, so getFilterId returns -1 before
     * that.
     */
    private static int filterId = -1;
    private static boolean active = false;

    /**
     * Smoothed occlusion per sound, written only by updateOcclusion and emptied by reset; an entry
     * is dropped once client.method_1483().method_4877 returns false for its key.
     */
    private static Map<class_1113, Float> occlusionCache = new HashMap<>();
    /**
     * Sounds seen by applyFilter but not yet cached; updateOcclusion moves each one into the cache
     * with a starting value of 0.
     */
    private static Queue<class_1113> pendingSounds = new ConcurrentLinkedQueue<>();

    public static void createFilter() {
        filterId = EXTEfx.alGenFilters();
    }

    /**
     * Returns false when both gains end at 1 and leaves the filter untouched; otherwise it
     * configures the filter as a low-pass with the computed gains and returns true.
     */
    public static boolean applyFilter(class_1113 soundInstance) {
        if (filterId == -1) {
            createFilter();
        }

        float gain = 1.0f;
        float gainHf = 1.0f;

        if (SubmersionFilter.shouldFilter(soundInstance)) {
            gain = SubmersionFilter.getGain();
            gainHf = SubmersionFilter.getGainHf();
        }

        // Occlusion is applied only while enabled and only when method_4777() returns
        // class_1114.field_5476; any other sound keeps just the submersion gains.
        if (active && soundInstance.method_4777() == class_1113.class_1114.field_5476) {
            Float occlusion = occlusionCache.get(soundInstance);

            // Delay occlusion update to next tick
            if (occlusion == null) {
                pendingSounds.add(soundInstance);
                occlusion = 0.0f;
            }

            // Example: a cached occlusion of 0.25 scales gain by 0.75 and gainHf by 1 - 0.5 = 0.5,
            // so high frequencies drop faster than overall volume. Values at or below 0.01 change
            // nothing.
            if (occlusion > 0.01) {
                gain *= 1.0f - occlusion;
                gainHf *= (1.0 - Math.sqrt(occlusion));
            }
        }

        // Occlusion above 1 makes the factors negative; clamping turns them into 0 before they
        // reach OpenAL.
        gain = Math.max(0.0f, Math.min(gain, 1.0f));
        gainHf = Math.max(0.0f, Math.min(gainHf, 1.0f));

        if (gain >= 1.0f && gainHf >= 1.0f) {
            return false;
        }

        EXTEfx.alFilteri(filterId, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
        EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAIN, gain);
        EXTEfx.alFilterf(filterId, EXTEfx.AL_LOWPASS_GAINHF, gainHf);

        return true;
    }

    public static int getFilterId() {
        return filterId;
    }

    /**
     * pendingSounds is left as it is, so queued sounds still enter the cache on the next
     * successful update.
     */
    private static void reset() {
        active = false;

        occlusionCache.clear();
    }

    public static void update(class_310 client) {
        // Runs before the client check and the occlusion step, so the submersion gains are current
        // whether or not occlusion is enabled.
        SubmersionFilter.update(client);

        if (client.field_1687 == null || client.field_1724 == null || !client.method_22108()) {
            reset();
            return;
        }

        updateOcclusion(client);
    }

    private static void updateOcclusion(class_310 client) {
        ModConfig config = settingsProvider.getValue();

        active = config.isEnabled() && config.getSettings().occlusionEnabled;

        // Update cache to remove stopped sounds
        occlusionCache.entrySet().removeIf(e -> !client.method_1483().method_4877(e.getKey()));

        class_1113 soundInstance = null;

        // Set cache for pending sounds
        while ((soundInstance = pendingSounds.poll()) != null) {
            // New entries start at 0 and are smoothed straight away in the loop below, so their
            // first value is a quarter of the ray-march result.
            occlusionCache.put(soundInstance, 0.0f);
        }

        // Update occlusion using ray casts
        for (Map.Entry<class_1113, Float> entry : occlusionCache.entrySet()) {
            // Weights the old value 3:1 against the new estimate, and runs even while occlusion is
            // disabled. Example: starting at 0 with a steady estimate of 0.8, the value goes 0.2,
            // 0.35, then about 0.46.
            float occlusion = (entry.getValue() * 3.0f + computeOcclusion(client, entry.getKey())) / 4.0f;

            entry.setValue(occlusion);
        }
    }

    /**
     * Marches from the sound's block toward the eye block one block boundary at a time. For each
     * block whose state passes method_26216 it adds wallGain times the segment length, doubled
     * when method_9520() >= 4.2 and method_23349() >= 1.25. It returns maxGain as soon as the sum
     * exceeds it, the sum on reaching the eye block, 0 when either position has a NaN coordinate,
     * and the partial sum after the step limit.
     */
    private static float computeOcclusion(class_310 client, class_1113 soundInstance) {
        ModConfig config = settingsProvider.getValue();

        float wallGain = (float) config.getSettings().occlusionWallGain;
        float maxGain = (float) config.getSettings().occlusionMaxGain;

        class_243 eyesPos = client.field_1724.method_73189().method_1031(0.0, client.field_1724.method_18381(client.field_1724.method_18376()), 0.0);
        class_243 soundPos = new class_243(soundInstance.method_4784(), soundInstance.method_4779(), soundInstance.method_4778());

        class_243 currentPos = soundPos;

        if (Double.isNaN(eyesPos.field_1352) || Double.isNaN(eyesPos.field_1351) || Double.isNaN(eyesPos.field_1350)) {
            return 0.0f;
        }

        if (Double.isNaN(soundPos.field_1352) || Double.isNaN(soundPos.field_1351) || Double.isNaN(soundPos.field_1350)) {
            return 0.0f;
        }

        // The target block comes from truncating int casts, while the moving cursor is built from
        // the raw doubles of the sound position.
        class_2338 blockPos = new class_2338((int) eyesPos.field_1352, (int) eyesPos.field_1351, (int) eyesPos.field_1350);
        class_2338.class_2339 currentBlockPos = new class_2338.class_2339(soundPos.field_1352, soundPos.field_1351, soundPos.field_1350);

        float occlusion = 0.0f;
        class_243 nextPos;

        // Safe guard to avoid game hanging
        for (int i = 0; i < 100; i++) {
            class_243 prevPos = currentPos;

            if (blockPos.equals(currentBlockPos)) {
                return occlusion;
            }

            boolean xChanged = currentBlockPos.method_10263() != blockPos.method_10263();
            boolean yChanged = currentBlockPos.method_10264() != blockPos.method_10264();
            boolean zChanged = currentBlockPos.method_10260() != blockPos.method_10260();

            // For each axis that still differs from the eye block, this is the next integer
            // coordinate one step toward it; axes that already match are ruled out by an infinite
            // distance below.
            int xToBlock = (currentBlockPos.method_10263() + (xChanged ? (currentBlockPos.method_10263() < blockPos.method_10263() ? 1 : -1) : 0));
            int yToBlock = (currentBlockPos.method_10264() + (yChanged ? (currentBlockPos.method_10264() < blockPos.method_10264() ? 1 : -1) : 0));
            int zToBlock = (currentBlockPos.method_10260() + (zChanged ? (currentBlockPos.method_10260() < blockPos.method_10260() ? 1 : -1) : 0));

            // Fraction of the way from the sound coordinate to the eye block's coordinate at which
            // that next boundary lies. The smallest fraction across the axes picks the crossing
            // reached first and then serves as the interpolation factor between the sound and eye
            // positions.
            double xDistance = xChanged ? Math.abs((xToBlock - soundPos.method_10216()) / (blockPos.method_10263() - soundPos.method_10216())) : Double.POSITIVE_INFINITY;
            double yDistance = yChanged ? Math.abs((yToBlock - soundPos.method_10214()) / (blockPos.method_10264() - soundPos.method_10214())) : Double.POSITIVE_INFINITY;
            double zDistance = zChanged ? Math.abs((zToBlock - soundPos.method_10215()) / (blockPos.method_10260() - soundPos.method_10215())) : Double.POSITIVE_INFINITY;

            double distance = Math.min(Math.min(xDistance, yDistance), zDistance);

            currentPos = nextPos = new class_243(
                    soundPos.method_10216() + (eyesPos.method_10216() - soundPos.method_10216()) * distance,
                    soundPos.method_10214() + (eyesPos.method_10214() - soundPos.method_10214()) * distance,
                    soundPos.method_10215() + (eyesPos.method_10215() - soundPos.method_10215()) * distance
            );

            currentBlockPos.method_10102(nextPos.method_10216(), nextPos.method_10214(), nextPos.method_10215());

            class_2680 blockState = client.field_1687.method_8320(currentBlockPos);

            if (blockState.method_26216()) {
                // Example: with wallGain 0.3, a 0.8-long step through a block that meets both
                // thresholds adds 0.3 × 2 × 0.8 = 0.48.
                occlusion += ((
                        blockState.method_26204().method_9520() >= 4.2f &&
                                blockState.method_26204().method_23349() >= 1.25f
                ) ? wallGain * 2 : wallGain) * nextPos.method_1022(prevPos);

                if (occlusion > maxGain) {
                    return maxGain;
                }
            }
        }

        return occlusion;
    }
}
