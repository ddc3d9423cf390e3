/*
 * Positions children along one axis using childSizes, a cache of each child's main-axis extent
 * kept in step with the child list. The child-added, removed and index-changed hooks update that
 * cache and call layoutChildren. layoutChildren walks the cache, offsets each child through its
 * main-axis padding, and resizes the container to the total. relayout rebuilds the cache from
 * scratch, which a direction change requires because the cached sizes were read along the old
 * axis. The container reports itself hidden when no child has a positive size.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link UiElement} that lays out its children one after another
 * along a single axis, separated by {@link #getSpacing() spacing}.
 *
 * <p> {@link LinearLayout.Orientation} specifies the axis along which
 * this container operates.
 * {@link LinearLayout.Direction} additionally controls whether the children are placed in reverse order.
 * </p>
 *
 */
public class LinearLayout extends UiElement {

    /**
     * startPadding and endPadding go before the first and after the last child on the main axis,
     * for either orientation.
     */
    protected int spacing = 0, startPadding = 0, endPadding = 0;

    /**
     * One entry per child, in child order; layoutChildren uses its size as the child count.
     */
    protected List<Float> childSizes = new ArrayList<>();
    protected Direction direction;
    protected boolean hasPositiveChild = false;

    public LinearLayout(ParentWidget parent, int width, int height, Direction direction) {
        super(parent, width, height);
        this.direction = direction;
        relayout();
    }

    protected float getMainSize(UiElement child) {
        if(direction.getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
            return child.getWidth();
        }else if(direction.getOrientation() == LinearLayout.Orientation.VERTICAL) {
            return child.getHeight();
        }
        return 0;
    }

    protected float getMainMargin(UiElement child) {
        if(direction.getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
            return child.getMarginLeft();
        }else if(direction.getOrientation() == LinearLayout.Orientation.VERTICAL) {
            return child.getMarginTop();
        }
        return 0;
    }

    protected void placeChild(UiElement child, float position) {
        if (direction.getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
            setChildPaddingLeft(child, position);
        } else if (direction.getOrientation() == LinearLayout.Orientation.VERTICAL) {
            setChildPaddingTop(child, position);
        }
    }

    protected void placeAfter(float position) {
        if (direction.getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
            setWidth(position);
        } else if (direction.getOrientation() == LinearLayout.Orientation.VERTICAL) {
            setHeight(position);
        }
    }

    public void relayout() {
        childSizes.clear();
        for(int i = 0; i < getChildCount(); ++i) {
            UiElement child = getChild(i);
            // Clearing both paddings keeps offsets from an earlier orientation off the cross axis.
            setChildPaddingLeft(child, 0);
            setChildPaddingTop(child, 0);

            // A placeholder is added first because updateChildSize uses set, which needs the index
            // to exist.
            childSizes.add(i, 0f);
            updateChildSize(i);
        }
        layoutChildren();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        onDirectionChanged();
    }

    protected void onDirectionChanged() {
        relayout();
    }

    public Direction getDirection() {
        return direction;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        // Spacing and padding do not change child sizes, so only placement is redone, not the
        // cache.
        layoutChildren();
    }

    public void setStartPadding(int leftPadding) {
        this.startPadding = leftPadding;
        layoutChildren();
    }

    public void setEndPadding(int rightPadding) {
        this.endPadding = rightPadding;
        layoutChildren();
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum Direction {
        /**
         * Vertical
         */
        UP(LinearLayout.Orientation.VERTICAL, true),
        DOWN(LinearLayout.Orientation.VERTICAL, false),

        /**
         * Horizontal
         */
        LEFT(LinearLayout.Orientation.HORIZONTAL, true),
        RIGHT(LinearLayout.Orientation.HORIZONTAL, false);

        private final LinearLayout.Orientation orientation;
        private final boolean flowReversed;

        Direction(LinearLayout.Orientation orientation, boolean flowReversed) {
            this.orientation = orientation;
            this.flowReversed = flowReversed;
        }

        public LinearLayout.Orientation getOrientation() {
            return orientation;
        }

        public boolean isFlowReversed() {
            return flowReversed;
        }
    }

    protected void layoutChildren() {
        // Example: startPadding 2, spacing 4, endPadding 3 and sizes [10, 0, 5] give offsets 2,
        // 16, 16; p ends at 25 and the final extent is 25 - 4 + 3 = 24.
        float p = startPadding;

        // Reset here and raised again only for cached sizes above zero, so a child that shrank to
        // zero stops counting.
        hasPositiveChild = false;
        for(int i = 0; i < childSizes.size(); ++i) {
            int k = i;
            // Reversed directions (UP, LEFT) walk the cache from the end, putting the last child
            // nearest the start.
            if(getDirection().isFlowReversed())
                k = childSizes.size() - 1 - i;

            placeChild(children.get(k), p);
            float s = childSizes.get(k);
            // Zero-size children take no space and add no spacing, so the next child sits at the
            // same offset.
            if(s > 0) {
                p += s + spacing;
                hasPositiveChild = true;
            }
            placeAfter(p +endPadding);
        }
        // Takes back the spacing added after the last sized child; this overrides the per-child
        // resizes in the loop.
        placeAfter(p - spacing +endPadding);
    }

    public void updateChildSize(int index) {
        float s = 0;

        UiElement child = getChild(index);
        float childSize = getMainSize(child);
        s += childSize;

        // A margin counts only for children with a positive size, e.g. width 20 with left margin 5
        // caches 25, while width 0 caches 0.
        if(childSize > 0) {
            hasPositiveChild = true;
            s += getMainMargin(child);
        }

        childSizes.set(index, s);
    }

    @Override
    protected void onChildIndexChanged(int index) {
        updateChildSize(index);
        layoutChildren();
    }

    @Override
    protected void onChildAdded(int index) {
        // Inserted at the child's index so later entries shift along with the children.
        childSizes.add(index, 0f);
        updateChildSize(index);
        layoutChildren();
    }

    @Override
    protected void onChildRemoved(int index) {
        childSizes.remove(index);
        layoutChildren();
    }

    /**
     * Copies settings only, not children; relayout follows because the copied direction may change
     * the axis.
     */
    public void copyFrom(LinearLayout other) {
        this.endPadding = other.endPadding;
        this.startPadding = other.startPadding;
        this.spacing = other.spacing;
        this.direction = other.direction;

        relayout();
    }

    @Override
    public boolean isHidden() {
        // With no child of positive size, the layout is hidden even if the superclass would show
        // it.
        return super.isHidden() || !hasPositiveChild;
    }
}
