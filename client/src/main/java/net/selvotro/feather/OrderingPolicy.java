/*
 * compareItems puts null items last, then passes the items' policies to comparePolicies.
 * comparePolicies puts null policies last and otherwise dispatches to the first policy's
 * compareTo. sortData sorts a list in place with COMPARATOR, which wraps compareItems.
 */
package net.selvotro.feather;

import java.util.Comparator;
import java.util.List;

/**
 * Sort key for OrderedItem items. DoublePolicy values ascend, DefaultPolicy sorts after them,
 * and null items or policies go last.
 */
public interface OrderingPolicy {

    /**
     * The constructor is package-private, so outside code uses this shared instance.
     */
    OrderingPolicy DEFAULT = new DefaultPolicy();

    int compareTo(OrderingPolicy other);

    final class DefaultPolicy implements OrderingPolicy {
        DefaultPolicy() {
        }

        @Override
        public String toString() {
            return "DefaultOrderingPolicy{}";
        }

        @Override
        public int compareTo(OrderingPolicy other) {
            if (other instanceof DefaultPolicy) {
                return 0;
            }
            // Returns 1 against any other type, so a DefaultPolicy sorts after a DoublePolicy.
            return 1;
        }
    }

    static OrderingPolicy ofDouble(double value) {
        return new DoublePolicy(value);
    }

    class DoublePolicy implements OrderingPolicy {

        FeatherAssert logger = Assertions.forName("DoubleOrderingPolicy");

        private final double value;

        public DoublePolicy(double value) {
            this.value = value;
        }

        public double getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return "DoubleOrderingPolicy{" +
                    "value=" + this.value +
                    '}';
        }

        @Override
        public int compareTo(OrderingPolicy other) {
            if (other instanceof DoublePolicy otherPolicy) {
                // Double.compare orders -0.0 before 0.0 and NaN after every other value. Example:
                // 1.5 against 2.0 gives a negative result, so the 1.5 item comes first.
                return Double.compare(this.value, otherPolicy.value);
            } else if (other instanceof DefaultPolicy) {
                return -1;
            }
            // Any policy type other than these two is passed to logger.that with its class name,
            // and then this policy sorts after it.
            this.logger.that(false, "Cannot compare DoubleOrderingPolicy with {}", other.getClass().getSimpleName());
            return 1;
        }
    }

    Comparator<? super OrderedItem> COMPARATOR = OrderingPolicy::compareItems;

    static int compareItems(OrderedItem o1, OrderedItem o2) {
        if (o1 == null && o2 == null) return 0;
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        OrderingPolicy policy1 = o1.getOrdering();
        OrderingPolicy policy2 = o2.getOrdering();
        return comparePolicies(policy1, policy2);
    }

    static int comparePolicies(OrderingPolicy policy1, OrderingPolicy policy2) {
        if (policy1 == null && policy2 == null) return 0;
        if (policy1 == null) return 1;
        if (policy2 == null) return -1;
        return policy1.compareTo(policy2);
    }

    static void sortData(List<? extends OrderedItem> data) {
        // A null or empty list returns without sorting. Otherwise the list must allow sort, since
        // it is sorted in place.
        if (data == null || data.isEmpty()) return;
        data.sort(COMPARATOR);
    }
}
