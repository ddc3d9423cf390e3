/*
 * Steps an index one place forward or back around itemCount entries with wraparound. Example with
 * 5 items: 4 forward gives 0 and 0 back gives 4. An out-of-range index restarts at the first or
 * last entry, and an empty count gives -1.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

@ProfileClass
public final class CircularIndex {

    private CircularIndex() {
    }

    public static int cycle(int itemCount, int index, boolean reverse) {
        if (itemCount <= 0) {
            return -1;
        } else if (index < 0 || index >= itemCount) {
            return reverse ? itemCount - 1 : 0;
        } else {
            return reverse ? ((index - 1 + itemCount) % itemCount) : ((index + 1) % itemCount);
        }
    }

}
