package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for the overlay's panels.
 */
@ProfileClass
public class RoutedPanel extends Box {

    @Nullable private ScreenStack router;

    public RoutedPanel(String debugName) {
        super(debugName);

        // Absolute position with 0 on every edge stretches the panel over its whole parent.
        setPositionType(YogaPositionType.ABSOLUTE);
        setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0F));
    }

    /** The router this panel is installed in, if any. */
    public @Nullable ScreenStack getSource() {
        return this.router;
    }

    /**
     * Package-private; getSource returns null until this is called with a router.
     */
    void setRouter(@Nullable ScreenStack router) {
        this.router = router;
    }

    /** An inactive page stays mounted under the pages pushed over it, but takes no layout or drawing. */
    public void setActive(boolean active) {
        setDisplay(active ? org.appliedenergistics.yoga.YogaDisplay.FLEX : org.appliedenergistics.yoga.YogaDisplay.NONE);
    }

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onClose() {
    }

    public void tick() {
    }

    public void cleanup() {
    }

    /** Returns {@code true} when the panel handled the back action, {@code false} to let navigation run. */
    protected boolean handleBack() {
        return false;
    }
}
