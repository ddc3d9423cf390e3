package net.selvotro.feather;

import java.util.Comparator;
import java.util.List;

/**
 * Total order for sorting OrderedItem lists: DoubleOrderingPolicy values ascending, then
 * DefaultOrderingPolicy, then nulls. Example: ofDouble(1), DEFAULT_POLICY and ofDouble(-2) sort as
 * -2, 1, default.
 */
public interface OrderingPolicy {
    public final static OrderingPolicy DEFAULT_POLICY = new DefaultOrderingPolicy();

    /// Compares this ordering policy to another.
    int compareTo(OrderingPolicy other);

    public static OrderingPolicy ofDouble(double value) {
        return new DoubleOrderingPolicy(value);
    }

    /**
     * Null items and null policies both sort after everything else.
     */
    Comparator<? super OrderedItem> COMPARATOR = OrderingPolicy::compareItems;

    /// Compares two ordered items based on their ordering policies.
    /// 0 means equal; -1 means `a` precedes `b`; 1 means `b` precedes `a`. Null items sort last.
    ///
    /// @param a First item to compare
    /// @param b Second item to compare
    public static int compareItems(OrderedItem a, OrderedItem b) {
        if (a == null && b == null) return 0;
        if (a == null) return 1;
        if (b == null) return -1;
        return compareOrdering(a.getOrdering(), b.getOrdering());
    }

    /// Compares this ordering policy to another.
    /// 0 means equal; -1 means this one precedes `other`; 1 means `other` precedes this one. Null policies sort last.
    public static int compareOrdering(OrderingPolicy self, OrderingPolicy other) {
        if (self == null && other == null) return 0;
        if (self == null) return 1;
        if (other == null) return -1;
        return self.compareTo(other);
    }

    /// Sorts the given list of ordered items in place based on their ordering policies.
    public static void sortItems(List<? extends OrderedItem> r) {
        if (r == null || r.isEmpty()) return;
        // List.sort is stable, so items with equal policies keep their relative order.
        r.sort(OrderingPolicy.COMPARATOR);
    }

    /// The default ordering policy; it sorts after every other policy.
    public final class DefaultOrderingPolicy implements OrderingPolicy {
        DefaultOrderingPolicy() {}

        @Override
        public String toString() {
            return "DefaultOrderingPolicy{}";
        }

        @Override
        public int compareTo(OrderingPolicy other) {
            // Returns 1 for every non-default policy, which matches DoubleOrderingPolicy returning
            // -1 against a default one.
            if(other instanceof DefaultOrderingPolicy) {
                return 0;
            }
            return 1;
        }
    }

    public class DoubleOrderingPolicy implements OrderingPolicy {
        private final double value;

        public DoubleOrderingPolicy(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "DoubleOrderingPolicy{value=" + value + '}';
        }

        @Override
        public int compareTo(OrderingPolicy other) {
            if(other instanceof DoubleOrderingPolicy otherDouble) {
                // Double.compare puts -0.0 before 0.0 and NaN after every other value.
                return Double.compare(value, otherDouble.value);
            }
            else if(other instanceof DefaultOrderingPolicy) {
                return -1; // double ordering always precedes default ordering
            }
            Assert.assertThat(false, "Cannot compare DoubleOrderingPolicy with " + other.getClass().getSimpleName());
            return 1;
        }
    }
}
