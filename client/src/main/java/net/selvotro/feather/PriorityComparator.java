/*
 * Orders key codes by first mapping each one through KeyCodeMappings to a common code. Codes in
 * the priority list sort before all others and keep the list's order among themselves. The
 * remaining codes sort in ascending numeric order.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

class PriorityComparator implements Comparator<Integer> {

    private final static List<Integer> priorityOrder = Arrays.asList(
            18, 17, 16,
            10018, 10017, 10016,
            524, 10, 10524,
            10010
    );

    @Override
    public int compare(final Integer o1, final Integer o2) {
        // Look up the type of each id
        final Integer o11 = KeyCodeMappings.fromKeyCode(o1).getCommonKeyCode();
        final Integer o22 = KeyCodeMappings.fromKeyCode(o2).getCommonKeyCode();

        // Check if both values are priority
        boolean o11Priority = priorityOrder.stream().anyMatch(p -> Objects.equals(p, o11));
        boolean o22Priority = priorityOrder.stream().anyMatch(p -> Objects.equals(p, o22));

        // Example: common codes 10 and 5 give -1 because only 10 is listed. Codes 10 and 18 give 7
        // - 0 = 7 from indexOf, so 18 comes first.
        if (!(o11Priority && o22Priority)) {
            // At least one of the numbers is not a priority

            if (o11Priority) {
                return -1;
            } else if (o22Priority) {
                return 1;
            }

            return o11.compareTo(o22);
        }

        int compare = priorityOrder.indexOf(o11) - priorityOrder.indexOf(o22);
        if (compare == 0) {
            compare = o11.compareTo(o22);
        }

        return compare;
    }

}
