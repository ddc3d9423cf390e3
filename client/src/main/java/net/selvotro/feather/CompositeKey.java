package net.selvotro.feather;

/**
 * A gradient brush: one ARGB color for each of the four corners of the rectangle it fills.
 */
public class CompositeKey implements MarkerInterface {
    public final int partOne;
    public final int partTwo;
    public final int partThree;
    public final int partFour;

    public CompositeKey(int partOne, int partTwo, int partThree, int partFour) {
        this.partOne = partOne;
        this.partTwo = partTwo;
        this.partThree = partThree;
        this.partFour = partFour;
    }
}
