package net.selvotro.feather;

import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Utility class for sounds
 */
public final class SoundUtils {

    private SoundUtils() {
        // Utility class
    }

    /**
     * Click sound
     */
    public static final class_3414 clickSound = class_3417.field_49045;
    /**
     * The category used to play the UI effects in.
     */
    public static final class_3419 soundCategory = class_3419.field_15254;
    /**
     * Default sound volume
     */
    public static final float DEFAULT_VOLUME = 0.5f;

    /**
     * Maps a random sample to a value that gives the sound effect some variance.
     *
     * @param random A float value within [0, 1]
     */
    public static float attenuate(float random) {
        // NaN fails both range comparisons, so isFinite has to reject it first.
        if (!Float.isFinite(random) || random < 0.0F || random > 1.0F) {
            throw new IllegalArgumentException("random sample must be finite and between zero and one");
        }

        // Maps [0, 1] onto [1/3, 1/2]: 0 gives 0.4 / 0.8 = 0.5, and 1 gives 0.4 / 1.2 ≈ 0.333.
        return 0.4f / (random * 0.4F + 0.8F);
    }
}
