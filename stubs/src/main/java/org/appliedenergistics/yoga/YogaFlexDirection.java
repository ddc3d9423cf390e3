// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga;

/** Main axis of a container. */
public enum YogaFlexDirection {
    COLUMN, COLUMN_REVERSE, ROW, ROW_REVERSE;

    public boolean isRow() {
        return this == ROW || this == ROW_REVERSE;
    }

    public boolean isReverse() {
        return this == COLUMN_REVERSE || this == ROW_REVERSE;
    }
}
