package net.selvotro.feather;

/**
 * Abstract base class for HUD elements that declare minimum and maximum width and height.
 */
public abstract class SizedElement extends HudElement {
    /**
     * The bounds are only declared here; nothing in this class enforces them.
     */
    public abstract int getMinWidth();
    public abstract int getMaxWidth();
    public abstract int getMinHeight();
    public abstract int getMaxHeight();
}
