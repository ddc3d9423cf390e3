/*
 * Collects Placement2 elements into one list per kind, tagged with a timestamp and an enabled flag
 * that are fixed at construction.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public class RenderBatch {
    public final long timestamp;
    public final boolean enabled;

    public final List<Placement> textElements;
    public final List<PlacedElement> rectElements;
    public final List<ColoredPosition> itemElements;

    public final List<Placement2> deferredElements;

    /**
     * Sets enabled to true by default.
     */
    public RenderBatch(long timestamp) {
        this(timestamp, true);
    }
    
    public RenderBatch(long timestamp, boolean active) {
        this.timestamp = timestamp;
        this.enabled = active;
        textElements = new ArrayList<>();
        rectElements = new ArrayList<>();
        itemElements = new ArrayList<>();
        deferredElements = new ArrayList<>();
    }

    /**
     * Empties all four lists; timestamp and enabled are final and keep the values they were given.
     */
    public void clear() {
        rectElements.clear();
        textElements.clear();
        itemElements.clear();
        deferredElements.clear();
    }

    public void add(Placement2 element) {
        // Checked before the type switch, so a deferred element goes to deferredElements whatever
        // its kind. Other elements are matched against the cases in order, and any Placement2 that
        // is none of the three types throws UnsupportedOperationException.
        if (element.isDeferred()) {
            deferredElements.add(element);
            return;
        }

        switch (element) {
            case PlacedElement t -> rectElements.add(t);
            case ColoredPosition c -> itemElements.add(c);
            case Placement p -> textElements.add(p);
            default -> throw new UnsupportedOperationException();
        }
    }
}
