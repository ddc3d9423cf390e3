// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga.style;

import java.util.Arrays;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaDimension;
import org.appliedenergistics.yoga.YogaDirection;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaFlexDirection;
import org.appliedenergistics.yoga.YogaGutter;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaOverflow;
import org.appliedenergistics.yoga.YogaPhysicalEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.appliedenergistics.yoga.YogaWrap;
import org.appliedenergistics.yoga.numeric.FloatOptional;

/**
 * The style of one node. Edge values are kept per {@link YogaEdge} as set; {@link #resolveEdge}
 * picks the value that applies to a physical edge (the edge itself, then START/END, then
 * HORIZONTAL/VERTICAL, then ALL), with left-to-right text.
 */
public class YogaStyle {
    private YogaDirection direction = YogaDirection.INHERIT;
    private YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
    private YogaJustify justifyContent = YogaJustify.FLEX_START;
    private YogaAlign alignContent = YogaAlign.FLEX_START;
    private YogaAlign alignItems = YogaAlign.STRETCH;
    private YogaAlign alignSelf = YogaAlign.AUTO;
    private YogaPositionType positionType = YogaPositionType.RELATIVE;
    private YogaWrap flexWrap = YogaWrap.NO_WRAP;
    private YogaOverflow overflow = YogaOverflow.VISIBLE;
    private YogaDisplay display = YogaDisplay.FLEX;
    private float flexGrow;
    private float flexShrink;
    private StyleSizeLength flexBasis = StyleSizeLength.ofAuto();
    private final StyleLength[] margin = undefinedEdges();
    private final StyleLength[] position = undefinedEdges();
    private final StyleLength[] padding = undefinedEdges();
    private final StyleLength[] border = undefinedEdges();
    private final StyleLength[] gap = {StyleLength.undefined(), StyleLength.undefined(), StyleLength.undefined()};
    private final StyleSizeLength[] dimensions = {StyleSizeLength.ofAuto(), StyleSizeLength.ofAuto()};
    private final StyleSizeLength[] minDimensions = {StyleSizeLength.undefined(), StyleSizeLength.undefined()};
    private final StyleSizeLength[] maxDimensions = {StyleSizeLength.undefined(), StyleSizeLength.undefined()};
    private FloatOptional aspectRatio = FloatOptional.of();

    private static StyleLength[] undefinedEdges() {
        StyleLength[] edges = new StyleLength[YogaEdge.values().length];
        Arrays.fill(edges, StyleLength.undefined());
        return edges;
    }

    public YogaDirection getDirection() { return direction; }
    public void setDirection(YogaDirection direction) { this.direction = direction; }
    public YogaFlexDirection getFlexDirection() { return flexDirection; }
    public void setFlexDirection(YogaFlexDirection flexDirection) { this.flexDirection = flexDirection; }
    public YogaJustify getJustifyContent() { return justifyContent; }
    public void setJustifyContent(YogaJustify justifyContent) { this.justifyContent = justifyContent; }
    public YogaAlign getAlignContent() { return alignContent; }
    public void setAlignContent(YogaAlign alignContent) { this.alignContent = alignContent; }
    public YogaAlign getAlignItems() { return alignItems; }
    public void setAlignItems(YogaAlign alignItems) { this.alignItems = alignItems; }
    public YogaAlign getAlignSelf() { return alignSelf; }
    public void setAlignSelf(YogaAlign alignSelf) { this.alignSelf = alignSelf; }
    public YogaPositionType getPositionType() { return positionType; }
    public void setPositionType(YogaPositionType positionType) { this.positionType = positionType; }
    public YogaWrap getFlexWrap() { return flexWrap; }
    public void setFlexWrap(YogaWrap flexWrap) { this.flexWrap = flexWrap; }
    public YogaOverflow getOverflow() { return overflow; }
    public void setOverflow(YogaOverflow overflow) { this.overflow = overflow; }
    public YogaDisplay getDisplay() { return display; }
    public void setDisplay(YogaDisplay display) { this.display = display; }
    public float getFlexGrow() { return flexGrow; }
    public void setFlexGrow(float flexGrow) { this.flexGrow = flexGrow; }
    public float getFlexShrink() { return flexShrink; }
    public void setFlexShrink(float flexShrink) { this.flexShrink = flexShrink; }
    public StyleSizeLength getFlexBasis() { return flexBasis; }
    public void setFlexBasis(StyleSizeLength flexBasis) { this.flexBasis = flexBasis; }
    public FloatOptional getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(FloatOptional aspectRatio) { this.aspectRatio = aspectRatio; }

    public StyleLength getMargin(YogaEdge edge) { return margin[edge.ordinal()]; }
    public void setMargin(YogaEdge edge, StyleLength value) { margin[edge.ordinal()] = value; }
    public StyleLength getPosition(YogaEdge edge) { return position[edge.ordinal()]; }
    public void setPosition(YogaEdge edge, StyleLength value) { position[edge.ordinal()] = value; }
    public StyleLength getPadding(YogaEdge edge) { return padding[edge.ordinal()]; }
    public void setPadding(YogaEdge edge, StyleLength value) { padding[edge.ordinal()] = value; }
    public StyleLength getBorder(YogaEdge edge) { return border[edge.ordinal()]; }
    public void setBorder(YogaEdge edge, StyleLength value) { border[edge.ordinal()] = value; }
    public StyleLength getGap(YogaGutter gutter) { return gap[gutter.ordinal()]; }
    public void setGap(YogaGutter gutter, StyleLength value) { gap[gutter.ordinal()] = value; }
    public StyleSizeLength getDimension(YogaDimension dimension) { return dimensions[dimension.ordinal()]; }
    public void setDimension(YogaDimension dimension, StyleSizeLength value) { dimensions[dimension.ordinal()] = value; }
    public StyleSizeLength getMinDimension(YogaDimension dimension) { return minDimensions[dimension.ordinal()]; }
    public void setMinDimension(YogaDimension dimension, StyleSizeLength value) { minDimensions[dimension.ordinal()] = value; }
    public StyleSizeLength getMaxDimension(YogaDimension dimension) { return maxDimensions[dimension.ordinal()]; }
    public void setMaxDimension(YogaDimension dimension, StyleSizeLength value) { maxDimensions[dimension.ordinal()] = value; }

    public StyleLength resolveMargin(YogaPhysicalEdge edge) { return resolveEdge(margin, edge); }
    public StyleLength resolvePosition(YogaPhysicalEdge edge) { return resolveEdge(position, edge); }
    public StyleLength resolvePadding(YogaPhysicalEdge edge) { return resolveEdge(padding, edge); }
    public StyleLength resolveBorder(YogaPhysicalEdge edge) { return resolveEdge(border, edge); }

    /** The gap between items along the row (COLUMN gutter) or between rows (ROW gutter); ALL stands in for either. */
    public StyleLength resolveGap(YogaGutter gutter) {
        StyleLength own = gap[gutter.ordinal()];
        return own.isUndefined() ? gap[YogaGutter.ALL.ordinal()] : own;
    }

    private static StyleLength resolveEdge(StyleLength[] values, YogaPhysicalEdge edge) {
        YogaEdge[] order = switch (edge) {
            case LEFT -> new YogaEdge[]{YogaEdge.LEFT, YogaEdge.START, YogaEdge.HORIZONTAL, YogaEdge.ALL};
            case RIGHT -> new YogaEdge[]{YogaEdge.RIGHT, YogaEdge.END, YogaEdge.HORIZONTAL, YogaEdge.ALL};
            case TOP -> new YogaEdge[]{YogaEdge.TOP, YogaEdge.VERTICAL, YogaEdge.ALL};
            case BOTTOM -> new YogaEdge[]{YogaEdge.BOTTOM, YogaEdge.VERTICAL, YogaEdge.ALL};
        };
        for (YogaEdge e : order) {
            if (!values[e.ordinal()].isUndefined()) {
                return values[e.ordinal()];
            }
        }
        return StyleLength.undefined();
    }
}
