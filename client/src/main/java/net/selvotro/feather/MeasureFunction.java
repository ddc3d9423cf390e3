/*
 * Lets callers supply how a node's size is measured, given available width and height and their
 * Yoga modes.
 */
package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaMeasureMode;
import org.appliedenergistics.yoga.YogaSize;

@FunctionalInterface
public interface MeasureFunction {
    YogaSize measure(Node2 node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
