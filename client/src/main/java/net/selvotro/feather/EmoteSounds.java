/*
 * Constants for emote sounds: two sound and category pairs, a shared volume, and a pitch computed
 * from a random sample.
 */
package net.selvotro.feather;

import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class EmoteSounds {

    public static final class_3414 DEFAULT_SOUND = class_3417.field_14757;
    public static final class_3419 DEFAULT_SOUND_CATEGORY = class_3419.field_15254;
    public static final float VOLUME = 0.5F;

    public static final class_3414 ALT_SOUND = class_3417.field_46945;
    public static final class_3419 ALT_SOUND_CATEGORY = class_3419.field_15248;

    private EmoteSounds() {
    }

    /**
     * Rejects NaN, infinite or out-of-range samples. The pitch falls as the sample rises: 0 gives
     * 0.4 / 0.8 = 0.5 and 1 gives 0.4 / 1.2, about 0.333.
     */
    public static float pitchFromRandom(float random) {
        if (!Float.isFinite(random) || random < 0F || random > 1F) {
            throw new IllegalArgumentException("random sample must be finite and between zero and one");
        }

        return 0.4F / (random * 0.4F + 0.8F);
    }

}
