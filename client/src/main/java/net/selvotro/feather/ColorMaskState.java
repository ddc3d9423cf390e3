package net.selvotro.feather;

/** Describes which color channels (rgba) should be written to the frame buffer. */
@SuppressWarnings("ClassCanBeRecord")
public class ColorMaskState {
    /** Allows all color channels to be written to the frame buffer. */
    public static final ColorMaskState ALL = new ColorMaskState(true, true, true, true);
    /** Disables color channels to be written to the frame buffer. */
    public static final ColorMaskState NONE = new ColorMaskState(false, false, false, false);
    /** If the red channel can be written to the frame buffer. */
    public final boolean red;
    /** If the green channel can be written to the frame buffer. */
    public final boolean green;
    /** If the blue channel can be written to the frame buffer. */
    public final boolean blue;
    /** If the alpha channel can be written to the frame buffer. */
    public final boolean alpha;

    private final int cachedHash;

    /**
     * Creates a color mask state for the given color channels.
     *
     * @param red if the red channel can be written to the frame buffer.
     * @param green if the green channel can be written to the frame buffer.
     * @param blue if the blue channel can be written to the frame buffer.
     * @param alpha if the alpha channel can be written to the frame buffer.
     */
    public ColorMaskState(boolean red, boolean green, boolean blue, boolean alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        // Fields are final, so the hash is taken once, from the four flags in red, green, blue,
        // alpha order.
        this.cachedHash = Functions.hashBooleans(red, green, blue, alpha);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return o.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode() {
        return this.cachedHash;
    }
}
