/*
 * Checks whether an embedded tick count has reached a fixed threshold of 20 * 60 = 1200 ticks; a
 * count of exactly 1200 counts as reached.
 */
package net.selvotro.feather;

public final class EmbeddedTickCheck {
    public static final int EMBEDDED_TICK_THRESHOLD = 20 * 60;

    private EmbeddedTickCheck() {
    }

    public static boolean isAtLeastThreshold(int embeddedTicks) {
        return embeddedTicks >= EMBEDDED_TICK_THRESHOLD;
    }
}
