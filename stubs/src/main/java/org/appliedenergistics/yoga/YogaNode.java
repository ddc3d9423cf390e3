// Stand-in for the flex layout library org.appliedenergistics.yoga (no served artifact holds it):
// only the members this client uses, written from its callers.
package org.appliedenergistics.yoga;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.appliedenergistics.yoga.algorithm.CalculateLayout;
import org.appliedenergistics.yoga.config.YogaConfig;
import org.appliedenergistics.yoga.node.LayoutResults;
import org.appliedenergistics.yoga.style.StyleLength;
import org.appliedenergistics.yoga.style.StyleSizeLength;
import org.appliedenergistics.yoga.style.YogaStyle;

/**
 * A node of the layout tree: its style, its children, an optional measure function for leaves,
 * and the layout computed by {@link #calculateLayout}. Every style change that alters a value
 * marks the node and its owners dirty.
 */
public class YogaNode {
    private final YogaStyle style = new YogaStyle();
    private final List<YogaNode> children = new ArrayList<>();
    private LayoutResults layout = new LayoutResults();
    private YogaConfig config = YogaConfig.getDefault();
    private YogaNode owner;
    private YogaMeasureFunction measureFunction;
    private boolean dirty = true;

    public YogaStyle getStyle() {
        return style;
    }

    public YogaConfig getConfig() {
        return config;
    }

    public LayoutResults getLayout() {
        return layout;
    }

    public void setLayout(LayoutResults layout) {
        this.layout = layout;
    }

    public YogaNode getOwner() {
        return owner;
    }

    public void setOwner(YogaNode owner) {
        this.owner = owner;
    }

    public List<YogaNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public int getChildCount() {
        return children.size();
    }

    public YogaNode getChild(int index) {
        return children.get(index);
    }

    public YogaMeasureFunction getMeasureFunction() {
        return measureFunction;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        if (measureFunction != null && !children.isEmpty()) {
            throw new IllegalStateException("Cannot set a measure function on a node with children");
        }
        this.measureFunction = measureFunction;
        markDirtyAndPropagate();
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Marks this node and every owner above it for a new layout. */
    public void markDirtyAndPropagate() {
        YogaNode node = this;
        while (node != null && !node.dirty) {
            node.dirty = true;
            node = node.owner;
        }
    }

    /** Called by the layout pass once this node's layout is current. */
    public void clearDirty() {
        dirty = false;
    }

    // region children
    public void addChildAt(YogaNode child, int index) {
        if (measureFunction != null) {
            throw new IllegalStateException("Cannot add a child to a node with a measure function");
        }
        if (child.owner != null && child.owner != this) {
            throw new IllegalStateException("Child already has an owner, it must be removed first");
        }
        children.add(index, child);
        child.owner = this;
        markDirtyAndPropagate();
    }

    /** Takes the child at the index out of the list; its owner and layout are left to the caller. */
    public YogaNode removeChild(int index) {
        YogaNode child = children.remove(index);
        markDirtyAndPropagate();
        return child;
    }

    /** Takes the child out and, if this node owned it, clears its layout and owner. */
    public void removeChildAndInvalidate(YogaNode child) {
        if (!children.remove(child)) {
            return;
        }
        if (child.owner == this) {
            child.layout = new LayoutResults();
            child.owner = null;
        }
        child.dirty = true;
        markDirtyAndPropagate();
    }

    public void clearChildren() {
        if (children.isEmpty()) {
            return;
        }
        for (YogaNode child : children) {
            if (child.owner == this) {
                child.layout = new LayoutResults();
                child.owner = null;
            }
            child.dirty = true;
        }
        children.clear();
        markDirtyAndPropagate();
    }

    /** Children are not shared between trees here; a child still owned elsewhere is taken over. */
    public void cloneChildrenIfNeeded() {
        for (YogaNode child : children) {
            if (child.owner != this) {
                child.owner = this;
            }
        }
    }
    // endregion

    public void calculateLayout(float width, float height) {
        CalculateLayout.calculateLayout(this, width, height, style.getDirection());
    }

    // region computed layout
    public float getLayoutPadding(YogaEdge edge) {
        return layout.padding(physical(edge));
    }

    public float getLayoutBorder(YogaEdge edge) {
        return layout.border(physical(edge));
    }

    private static YogaPhysicalEdge physical(YogaEdge edge) {
        return switch (edge) {
            case LEFT, START -> YogaPhysicalEdge.LEFT;
            case RIGHT, END -> YogaPhysicalEdge.RIGHT;
            case TOP -> YogaPhysicalEdge.TOP;
            case BOTTOM -> YogaPhysicalEdge.BOTTOM;
            default -> throw new IllegalArgumentException("Cannot get layout properties of multi-edge shorthands: " + edge);
        };
    }
    // endregion

    // region style setters
    private boolean changed(Object oldValue, Object newValue) {
        if (Objects.equals(oldValue, newValue)) {
            return false;
        }
        markDirtyAndPropagate();
        return true;
    }

    public void setWidth(StyleSizeLength value) {
        if (changed(style.getDimension(YogaDimension.WIDTH), value)) style.setDimension(YogaDimension.WIDTH, value);
    }

    public void setHeight(StyleSizeLength value) {
        if (changed(style.getDimension(YogaDimension.HEIGHT), value)) style.setDimension(YogaDimension.HEIGHT, value);
    }

    public void setMinWidth(StyleSizeLength value) {
        if (changed(style.getMinDimension(YogaDimension.WIDTH), value)) style.setMinDimension(YogaDimension.WIDTH, value);
    }

    public void setMinHeight(StyleSizeLength value) {
        if (changed(style.getMinDimension(YogaDimension.HEIGHT), value)) style.setMinDimension(YogaDimension.HEIGHT, value);
    }

    public void setMaxWidth(StyleSizeLength value) {
        if (changed(style.getMaxDimension(YogaDimension.WIDTH), value)) style.setMaxDimension(YogaDimension.WIDTH, value);
    }

    public void setMaxHeight(StyleSizeLength value) {
        if (changed(style.getMaxDimension(YogaDimension.HEIGHT), value)) style.setMaxDimension(YogaDimension.HEIGHT, value);
    }

    public void setFlexDirection(YogaFlexDirection value) {
        if (changed(style.getFlexDirection(), value)) style.setFlexDirection(value);
    }

    public void setWrap(YogaWrap value) {
        if (changed(style.getFlexWrap(), value)) style.setFlexWrap(value);
    }

    public void setAlignItems(YogaAlign value) {
        if (changed(style.getAlignItems(), value)) style.setAlignItems(value);
    }

    public void setAlignSelf(YogaAlign value) {
        if (changed(style.getAlignSelf(), value)) style.setAlignSelf(value);
    }

    public void setAlignContent(YogaAlign value) {
        if (changed(style.getAlignContent(), value)) style.setAlignContent(value);
    }

    public void setJustifyContent(YogaJustify value) {
        if (changed(style.getJustifyContent(), value)) style.setJustifyContent(value);
    }

    public void setDisplay(YogaDisplay value) {
        if (changed(style.getDisplay(), value)) style.setDisplay(value);
    }

    public void setPositionType(YogaPositionType value) {
        if (changed(style.getPositionType(), value)) style.setPositionType(value);
    }

    public void setOverflow(YogaOverflow value) {
        if (changed(style.getOverflow(), value)) style.setOverflow(value);
    }

    public void setFlexGrow(float value) {
        if (changed(style.getFlexGrow(), value)) style.setFlexGrow(value);
    }

    public void setFlexShrink(float value) {
        if (changed(style.getFlexShrink(), value)) style.setFlexShrink(value);
    }

    public void setMargin(YogaEdge edge, StyleLength value) {
        if (changed(style.getMargin(edge), value)) style.setMargin(edge, value);
    }

    public void setPadding(YogaEdge edge, StyleLength value) {
        if (changed(style.getPadding(edge), value)) style.setPadding(edge, value);
    }

    public void setPosition(YogaEdge edge, StyleLength value) {
        if (changed(style.getPosition(edge), value)) style.setPosition(edge, value);
    }

    public void setBorder(YogaEdge edge, float value) {
        StyleLength length = StyleLength.points(value);
        if (changed(style.getBorder(edge), length)) style.setBorder(edge, length);
    }

    public void setGap(YogaGutter gutter, StyleLength value) {
        if (changed(style.getGap(gutter), value)) style.setGap(gutter, value);
    }
    // endregion
}
