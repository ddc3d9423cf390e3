package net.selvotro.feather;

/**
 * Immutable two-value container.
 *
 * @param <FirstType>  first value
 * @param <SecondType> second value
 */
public class Pair2<FirstType, SecondType> {
    /**
     * The fields are final, but the values they hold may be mutable. Nulls are accepted.
     */
    private final FirstType first;
    private final SecondType second;

    /**
     * Create a pair.
     *
     * @param first  first
     * @param second second
     */
    public Pair2(FirstType first, SecondType second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Get the first.
     *
     * @return first
     */
    public FirstType getFirst() {
        return first;
    }

    /**
     * Get the second.
     *
     * @return second
     */
    public SecondType getSecond() {
        return second;
    }

    /**
     * Create a pair.
     *
     * @param first  first
     * @param second second
     * @param <FirstType>  first
     * @param <SecondType> second
     * @return pair
     */
    public static <FirstType, SecondType> Pair2<FirstType, SecondType> of(FirstType first, SecondType second) {
        // equals and hashCode are not overridden, so two pairs holding equal values compare by
        // identity. This matters when a pair is used as a map key.
        return new Pair2<>(first, second);
    }
}
