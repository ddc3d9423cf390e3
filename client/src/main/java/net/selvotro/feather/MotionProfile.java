/*
 * Holds per-tick gravity and drag factors, checked when the record is constructed. fromPlayer
 * builds one from a player's current state.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;

public record MotionProfile(
        double gravityPerTick,
        double horizontalDrag,
        double verticalDrag,
        double firstHorizontalDrag
) {

    /**
     * A float literal widened to double, so the field holds the float value nearest 0.91 rather
     * than the double 0.91.
     */
    public static final double DEFAULT_HORIZONTAL_DRAG = 0.91F;

    public static final double DEFAULT_VERTICAL_DRAG = 0.98F;

    /**
     * Rejects NaN, infinities and negative values for every component.
     */
    public MotionProfile {
        requireNonNegative(gravityPerTick, "gravityPerTick");
        requireNonNegative(horizontalDrag, "horizontalDrag");
        requireNonNegative(verticalDrag, "verticalDrag");
        requireNonNegative(firstHorizontalDrag, "firstHorizontalDrag");
    }

    public static MotionProfile create(final double gravityPerTick, final double firstHorizontalDrag) {
        return new MotionProfile(gravityPerTick, DEFAULT_HORIZONTAL_DRAG, DEFAULT_VERTICAL_DRAG, firstHorizontalDrag);
    }

    public static MotionProfile fromPlayer(final class_1657 player) {
        // Stays 0.91 unless method_24828 is true. On that branch, the block value from method_9499
        // is multiplied by 0.91.
        double firstHorizontalDrag = 0.91F;
        if (player.method_24828()) {
            final var groundPos = player.method_73183().method_8320(player.method_23314());
            firstHorizontalDrag = groundPos.method_26204().method_9499() * 0.91F;
        }
        return create(player.method_56989(), firstHorizontalDrag);
    }

    private static void requireNonNegative(final double value, final String name) {
        if (!Double.isFinite(value) || value < 0.0D) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
    }
}
