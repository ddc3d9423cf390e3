// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.algorithm;

import org.appliedenergistics.yoga.YogaDimension;
import org.appliedenergistics.yoga.YogaNode;
import org.appliedenergistics.yoga.YogaPhysicalEdge;
import org.appliedenergistics.yoga.node.LayoutResults;

/** Snaps computed layouts to the device pixel grid of the node's config. */
public final class PixelGrid {
    private PixelGrid() {
    }

    public static float roundValueToPixelGrid(double value, double pointScaleFactor) {
        if (pointScaleFactor == 0) {
            return (float) value;
        }
        return (float) (Math.round(value * pointScaleFactor) / pointScaleFactor);
    }

    /**
     * Rounds each node's edges in absolute coordinates, so adjacent nodes stay flush: the size is
     * the difference of the rounded far and near edges.
     */
    public static void roundLayoutResultsToPixelGrid(YogaNode node, double absoluteLeft, double absoluteTop) {
        double scale = node.getConfig().getPointScaleFactor();
        LayoutResults layout = node.getLayout();
        double left = layout.position(YogaPhysicalEdge.LEFT);
        double top = layout.position(YogaPhysicalEdge.TOP);
        double width = layout.dimension(YogaDimension.WIDTH);
        double height = layout.dimension(YogaDimension.HEIGHT);
        double absLeft = absoluteLeft + left;
        double absTop = absoluteTop + top;

        float roundedLeft = roundValueToPixelGrid(left, scale);
        float roundedTop = roundValueToPixelGrid(top, scale);
        float roundedWidth = roundValueToPixelGrid(absLeft + width, scale) - roundValueToPixelGrid(absLeft, scale);
        float roundedHeight = roundValueToPixelGrid(absTop + height, scale) - roundValueToPixelGrid(absTop, scale);
        layout.setPosition(YogaPhysicalEdge.RIGHT, layout.position(YogaPhysicalEdge.RIGHT) + (float) (left + width) - (roundedLeft + roundedWidth));
        layout.setPosition(YogaPhysicalEdge.BOTTOM, layout.position(YogaPhysicalEdge.BOTTOM) + (float) (top + height) - (roundedTop + roundedHeight));
        layout.setPosition(YogaPhysicalEdge.LEFT, roundedLeft);
        layout.setPosition(YogaPhysicalEdge.TOP, roundedTop);
        layout.setDimension(YogaDimension.WIDTH, roundedWidth);
        layout.setDimension(YogaDimension.HEIGHT, roundedHeight);

        for (YogaNode child : node.getChildren()) {
            roundLayoutResultsToPixelGrid(child, absLeft, absTop);
        }
    }
}
