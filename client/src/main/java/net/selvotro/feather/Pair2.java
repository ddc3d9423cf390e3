/*
 * Immutable pair of two references set only in the constructor, and either may be null. of builds
 * the same pair as the constructor.
 */
package net.selvotro.feather;

public class Pair2<FirstType, SecondType> {

    private final FirstType first;
    private final SecondType second;

    public Pair2(FirstType first, SecondType second) {
        this.first = first;
        this.second = second;
    }

    public FirstType getFirst() {
        return this.first;
    }

    public SecondType getSecond() {
        return this.second;
    }

    public static <FirstType, SecondType> Pair2<FirstType, SecondType> of(FirstType first, SecondType second) {
        return new Pair2<>(first, second);
    }
}
