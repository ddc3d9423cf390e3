/*
 * Orders key codes by first mapping each one through KeyCodeMappings to a common code. Codes found
 * in PRIORITY_KEYS come before all others, in list order, and the remaining codes sort
 * numerically. It is a raw Comparator, so any element that is not an Integer fails the cast in
 * compare.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class KeyOrderComparator implements Comparator {
    // AWT key codes that sort first, in this order
    private static final List<Integer> PRIORITY_KEYS = Arrays.asList(
            18,
            17,
            16,
            10018,
            10017,
            10016,
            524,
            10,
            10524,
            10010
    );

    public int compareKeys(Integer keyOne, Integer keyTwo) {
        final Integer awtKeyOne = KeyCodeMappings.fromKeyCode(keyOne).getCommonKeyCode();
        final Integer awtKeyTwo = KeyCodeMappings.fromKeyCode(keyTwo).getCommonKeyCode();

        final boolean containsOne = PRIORITY_KEYS.stream().anyMatch(i -> Objects.equals(i, awtKeyOne));
        final boolean containsTwo = PRIORITY_KEYS.stream().anyMatch(i -> Objects.equals(i, awtKeyTwo));

        if (containsOne && containsTwo) {
            // The two list positions decide the order: comparing 17 with 18 gives 1, so 18 sorts
            // first. A zero difference happens only when both codes are equal.
            final int sgn = PRIORITY_KEYS.indexOf(awtKeyOne) - PRIORITY_KEYS.indexOf(awtKeyTwo);

            return sgn != 0 ? sgn : awtKeyOne.compareTo(awtKeyTwo);
        } else if (containsOne) {
            return -1;
        } else if (containsTwo) {
            return 1;
        }

        return awtKeyOne.compareTo(awtKeyTwo);
    }

    @Override
    public int compare(Object o, Object o1) {
        return this.compareKeys((Integer) o, (Integer) o1);
    }
}
