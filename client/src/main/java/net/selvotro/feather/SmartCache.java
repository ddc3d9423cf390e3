/*
 * Makes a class_9799 buffer with smartness switched on during construction, and offers a
 * growth-size formula.
 */
package net.selvotro.feather;

import net.minecraft.class_9799;

@SuppressWarnings("UnstableApiUsage")
public class SmartCache extends class_9799 {
    public SmartCache(int initialCapacity) {
        super(initialCapacity);
        //noinspection DataFlowIssue
        ((SmartnessAccessor) this).feather$enableSmartness();
    }

    /**
     * Gives the smallest multiple of limit*load above limit+sizeToAdd: limit 4, add 10 and load 2
     * give (14/8+1)*8 = 16. A zero limit or load throws on the division.
     */
    public static int computeSize(int limit, int sizeToAdd, int load) {
        return ((limit + sizeToAdd) / (limit * load) + 1) * load * limit;
    }

    public static long computeSize(long limit, long sizeToAdd, long load) {
        return ((limit + sizeToAdd) / (limit * load) + 1L) * load * limit;
    }
}
