// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.algorithm;

import org.appliedenergistics.yoga.YogaMeasureMode;

/** How an available size constrains a node: fill it exactly, fit within it, or ignore it. */
public enum SizingMode {
    STRETCH_FIT, FIT_CONTENT, MAX_CONTENT;

    public YogaMeasureMode toMeasureMode() {
        return switch (this) {
            case STRETCH_FIT -> YogaMeasureMode.EXACTLY;
            case FIT_CONTENT -> YogaMeasureMode.AT_MOST;
            case MAX_CONTENT -> YogaMeasureMode.UNDEFINED;
        };
    }
}
