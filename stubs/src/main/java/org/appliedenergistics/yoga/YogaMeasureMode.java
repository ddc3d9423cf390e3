// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga;

/** How the size handed to a measure function constrains it. */
public enum YogaMeasureMode {
    UNDEFINED, EXACTLY, AT_MOST
}
