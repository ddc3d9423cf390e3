// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.node;

import org.appliedenergistics.yoga.algorithm.SizingMode;

/** One remembered call of a measure function: what it was offered and what it answered. */
public class CachedMeasurement {
    public float availableWidth = -1;
    public float availableHeight = -1;
    public SizingMode widthSizingMode = SizingMode.MAX_CONTENT;
    public SizingMode heightSizingMode = SizingMode.MAX_CONTENT;
    public float computedWidth = -1;
    public float computedHeight = -1;

    public boolean matches(float availableWidth, SizingMode widthMode, float availableHeight, SizingMode heightMode) {
        return computedWidth >= 0 && widthSizingMode == widthMode && heightSizingMode == heightMode
                && Float.compare(this.availableWidth, availableWidth) == 0
                && Float.compare(this.availableHeight, availableHeight) == 0;
    }
}
