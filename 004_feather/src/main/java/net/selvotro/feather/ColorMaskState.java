/*
 * Immutable RGBA write-mask flags, with the hash computed once in the constructor.
 */
package net.selvotro.feather;

public class ColorMaskState {
    /**
     * ALL writes every channel; NONE_WRITE writes none.
     */
    public static final ColorMaskState ALL = new ColorMaskState(true, true, true, true);
    public static final ColorMaskState NONE_WRITE = new ColorMaskState(false, false, false, false);
    public final boolean red;
    public final boolean green;
    public final boolean blue;
    public final boolean alpha;
    private final int hash;

    public ColorMaskState(boolean red, boolean green, boolean blue, boolean alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.hash = FutureUtils.hash(red, green, blue, alpha);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Equality rests on the class and the cached hash alone, with no field-by-field
        // comparison.
        return o.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
