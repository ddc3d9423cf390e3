/*
 * Lays out the children one after another along a single axis, chosen by a FlowDirection, and
 * sizes itself along that axis to fit them. The sizes list holds one cached main-axis extent per
 * child, at the same index as the child. Each extent is the child's size plus its margin on that
 * axis. The child callbacks keep the list aligned as children change, insert or leave, and
 * layoutChildren turns the list into positions and this element's width or height. When no child
 * has a positive size, the layout reports itself hidden.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends UiElement {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    public enum FlowDirection {

        UP(Orientation.VERTICAL, true),
        DOWN(Orientation.VERTICAL, false),
        LEFT(Orientation.HORIZONTAL, true),
        RIGHT(Orientation.HORIZONTAL, false);

        private final Orientation orientation;
        /**
         * True means children are placed from the last one to the first.
         */
        private final boolean flowReversed;

        FlowDirection(Orientation orientation, boolean flowReversed) {
            this.orientation = orientation;
            this.flowReversed = flowReversed;
        }

        public Orientation getOrientation() {
            return this.orientation;
        }

        public boolean isFlowReversed() {
            return this.flowReversed;
        }
    }

    protected int spacing = 0;
    protected int offset2 = 0;
    protected int padding = 0;

    protected FlowDirection direction;
    protected boolean hasContent = false;
    /**
     * Kept index-aligned with the children, so any insert or removal must also change this list.
     */
    protected List<Float> sizes = new ArrayList<>();

    public FlowLayout(Content content, int hSizing, int vSizing, FlowDirection direction) {
        super(content, hSizing, vSizing);
        this.direction = direction;
        relayout();
    }

    protected float measureMainSize(UiElement c) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            return c.getWidth();
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            return c.getHeight();
        }
        return 0;
    }

    protected float measureGap(UiElement c) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            return c.getMarginX();
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            return c.getMarginY();
        }
        return 0;
    }

    protected void setMainPosition(UiElement c, float v) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            this.propagateInsetX(c, v);
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            this.propagateInsetY(c, v);
        }
    }

    protected void setTrailingEdge(float v) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            this.setWidth(v);
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            this.setHeight(v);
        }
    }

    /**
     * Zeroes both insets of every child, so the cross axis also starts at zero, then rebuilds
     * every cached size before positioning.
     */
    public void relayout() {
        this.sizes.clear();
        for (int i = 0; i < getChildCount(); i++) {
            UiElement c = this.getChild(i);
            this.propagateInsetX(c, 0);
            this.propagateInsetY(c, 0);

            this.sizes.add(i, 0.0F);
            this.updateSize(i);
        }

        this.layoutChildren();
    }

    public void setDirection(FlowDirection direction) {
        this.direction = direction;
        this.onLayoutChanged();
    }

    protected void onLayoutChanged() {
        this.relayout();
    }

    public FlowDirection getDirection() {
        return this.direction;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        this.layoutChildren();
    }

    public void setOffset(int offset) {
        this.offset2 = offset;
        this.layoutChildren();
    }

    public void setPadding(int padding) {
        this.padding = padding;
        this.layoutChildren();
    }

    public int getPadding() {
        return padding;
    }

    protected void layoutChildren() {
        // This local flag is only applied through setHasContent at the end, so a pass that finds
        // no sized child clears the field.
        boolean hasContent = false;
        float offset = this.offset2;

        for (int i = 0; i < this.sizes.size(); i++) {
            // reversed flows place the children from the last one backwards
            int j = i;
            if (this.getDirection().isFlowReversed()) {
                j = this.sizes.size() - 1 - i;
            }

            this.setMainPosition(this.children.get(j), offset);
            float s = this.sizes.get(j);

            // children without size take no room and no spacing
            if (s > 0) {
                hasContent = true;
                offset += s + this.spacing;
            }

            // Grows the extent after each child; the call after the loop sets the final value.
            this.setTrailingEdge(offset + this.padding);
        }

        this.setHasContent(hasContent);
        // Takes back the spacing added after the last sized child. For example, with offset 0,
        // spacing 4, padding 2 and sizes 10, 0, 20, the children sit at 0, 14 and 14, the offset
        // reaches 38, and the extent is 38 - 4 + 2 = 36.
        this.setTrailingEdge(offset - this.spacing + this.padding);
    }

    public void updateSize(int i) {
        float n = 0;
        UiElement c = this.getChild(i);
        float s = this.measureMainSize(c);

        n += s;

        // A zero-size child gets no margin, so it takes no room in the flow.
        if (s > 0) {
            this.setHasContent(true);
            n += this.measureGap(c);
        }

        this.sizes.set(i, n);
    }

    @Override
    protected void onChildChanged(int i) {
        this.updateSize(i);
        this.layoutChildren();
    }

    @Override
    protected void onChildInserted(int i) {
        // Adds a placeholder first so updateSize can set this index.
        this.sizes.add(i, 0.0F);
        this.updateSize(i);
        this.layoutChildren();
    }

    @Override
    protected void onChildRemoved(int i) {
        // Drops the cached size at the same index so later children stay aligned.
        this.sizes.remove(i);
        this.layoutChildren();
    }

    /**
     * Copies only the settings. The children are left as they are, and their sizes are measured
     * again along the copied direction.
     */
    public void copyFrom(FlowLayout other) {
        this.offset2 = other.offset2;
        this.padding = other.padding;
        this.spacing = other.spacing;
        this.direction = other.direction;
        // Goes through relayout, so the children's insets are reset and every cached size is
        // measured again.
        this.onLayoutChanged();
    }

    protected void setHasContent(boolean hasContent) {
        // Requests a relayout only when the flag actually flips.
        if (hasContent != this.hasContent) {
            this.hasContent = hasContent;
            this.requestRelayout();
        }
    }

    @Override
    public boolean isHidden() {
        return super.isHidden() || !this.hasContent;
    }
}
