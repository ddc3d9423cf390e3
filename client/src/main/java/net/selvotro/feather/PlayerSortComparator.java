package net.selvotro.feather;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class PlayerSortComparator implements Comparator<Integer> {
    // Key codes that sort before all others, in this order
    private static final List<Integer> PRIORITY_ORDER = Arrays.asList(
            18, 17, 16, 10018, 10017, 10016, 524, 10,
            10524, 10010
    );

    @Override
    public int compare(Integer k1, Integer k2) {
        Integer key1 = KeyCodeMappings.fromKeyCode(k1).getCommonKeyCode();
        Integer key2 = KeyCodeMappings.fromKeyCode(k2).getCommonKeyCode();

        // Priority membership and order are tested on the common key codes, not on the raw ids passed in.
        boolean containsKey1 = PRIORITY_ORDER.stream().anyMatch($ -> Objects.equals($, key1));
        boolean containsKey2 = PRIORITY_ORDER.stream().anyMatch($ -> Objects.equals($, key2));
        if (containsKey1 && containsKey2) {
            // The earlier list entry wins, and a difference of zero means both sort values are
            // equal.
            int index = PRIORITY_ORDER.indexOf(key1) - PRIORITY_ORDER.indexOf(key2);
            if (index != 0) {
                return index;
            }

            return key1.compareTo(key2);
        }

        // Listed keys always sort before unlisted ones.
        if (containsKey1) {
            return -1;
        }

        if (containsKey2) {
            return 1;
        }

        return key1.compareTo(key2);
    }
}
