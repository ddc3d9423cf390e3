package net.selvotro.feather;

/**
 * Each rank equals the constant's position, from ANIMATION 0 to UNSET 5.
 */
public enum CascadeOrigin {

    ANIMATION(0),
    LOCAL_VALUE(1),
    STYLE_TRIGGER(2),
    STYLE(3),
    INHERITED(4),
    UNSET(5);

    private final int rank;

    CascadeOrigin(int rank) {
        this.rank = rank;
    }

    /**
     * Only STYLE_TRIGGER and STYLE count as frame-based.
     */
    public boolean isFrameBased() {
        return this == STYLE_TRIGGER || this == STYLE;
    }

    public int getRank() { return rank; }

}
