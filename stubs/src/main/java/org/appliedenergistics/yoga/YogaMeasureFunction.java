// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga;

/** Measures a leaf node from the space offered and how that space constrains it (NaN when undefined). */
@FunctionalInterface
public interface YogaMeasureFunction {
    YogaSize measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
