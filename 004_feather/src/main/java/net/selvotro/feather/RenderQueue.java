/*
 * Reusable container of four lists of labels, elements, widgets and evaluators. It also holds a
 * timestamp and a persistent flag, which the one-argument constructor sets to true.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public class RenderQueue {
    public final long timestamp;
    public final boolean persistent;

    public final List<StyledLabel> items;

    public final List<StyledElement> entries;
    public final List<ThemedWidget> references;

    public final List<AbstractValueEvaluator> segments;

    public RenderQueue(long timestamp) {
        this(timestamp, true);
    }

    public RenderQueue(long timestamp, boolean persistent) {
        this.timestamp = timestamp;
        this.persistent = persistent;
        this.items = new ArrayList<>();
        this.entries = new ArrayList<>();
        this.references = new ArrayList<>();
        this.segments = new ArrayList<>();
    }

    /**
     * Clears all lists so they can be reused.
     */
    public void clear() {
        // Empties the four lists but leaves timestamp and persistent as they were.
        entries.clear();
        items.clear();
        references.clear();
        segments.clear();
    }

    public void addEntry(AbstractValueEvaluator evaluator) {
        // Adds nothing to segments, so callers fill the public lists directly.
        Check.failWithMessage("This function is deprecated");
    }
}
