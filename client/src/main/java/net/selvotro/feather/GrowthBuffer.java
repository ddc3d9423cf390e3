package net.selvotro.feather;

import net.minecraft.class_9799;

/**
 * A byte buffer builder with the mod's smart growth enabled.
 */
public class GrowthBuffer extends class_9799 {

    public GrowthBuffer(int i) {
        // Smart growth is enabled right after construction, before anything is written.
        super(i);

        ((SmartnessToggle) this).feather$enableSmartness();
    }

    /**
     * Implements the growth algorithm. Returns the smallest multiple of {@code size * growth} that is
     * larger than {@code size + exceededCapacity}, so the result overshoots by less than one growth step.
     */
    public static int computeCapacity(int size, int exceededCapacity, int growth) {
        // Example: size 16, exceeded 40, growth 2 gives 56 / 32 + 1 = 2, so 64. An exact multiple
        // still adds a step: 64 gives 96. size and growth must be nonzero.
        int minimizeWaste = (size + exceededCapacity) / (size * growth) + 1;

        return minimizeWaste * growth * size;
    }

    /**
     * @see #computeCapacity(int, int, int)
     */
    public static long computeCapacity(long size, long exceededCapacity, long growth) {
        long minimizeWaste = (size + exceededCapacity) / (size * growth) + 1;

        return minimizeWaste * growth * size;
    }
}
