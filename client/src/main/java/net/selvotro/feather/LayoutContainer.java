package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link LinearLayout} that sizes itself to fit its largest child, re-computing the size as
 * children are added, removed or changed.
 */
public class LayoutContainer extends LinearLayout {
    /** The minimum size of the container. */
    protected int minSize;
    /** A constant extra space given to the container after resizing. */
    protected int extraPadding = 0;
    /** The sizes for each of the children. */
    protected List<Float> sizes = new ArrayList<>();
    /** The index of the child with the largest main size. */
    protected int maxIndex = -1;

    public LayoutContainer(ParentWidget parent, int x, Direction direction) {
        super(parent, x, x, direction);
    }

    @Override
    public void onDirectionChanged() {
        // Sizes are recomputed for the new axis before the parent reacts to the change.
        this.recalculateAll();

        super.onDirectionChanged();
    }

    /**
     * Sets the main size of the container to the largest size + the padding or the min size if
     * greater.
     */
    protected void applyMainSize() {
        float largest = this.getLargestSize();

        // For example, largest 20, padding 4 and min 30 gives 30, while largest 40 gives 44.
        if (largest + this.extraPadding > this.minSize) {
            this.setMainSize(largest + this.extraPadding);
        } else {
            this.setMainSize(this.minSize);
        }
    }

    public void recalculateAll() {
        // maxIndex is not reset here. An index left past the end reads as 0 in getLargestSize
        // until updateSize moves it.
        this.sizes.clear();

        for (int i = 0; i < this.getChildCount(); ++i) {
            // Add a default size for each of the children.
            this.sizes.add(i, 0.0f);
            // The slot must exist before updateSize writes to it with set.
            this.updateSize(i);
        }

        // Apply the new main size to the widget.
        this.applyMainSize();
    }

    /**
     * Gets the largest size of all the children.
     *
     * @return The size of the largest child
     */
    protected float getLargestSize() {
        // A maxIndex of -1 or out of range counts as size 0.
        return this.maxIndex >= 0 && this.maxIndex < this.sizes.size() ? this.sizes.get(this.maxIndex)
                : 0.0f;
    }

    /**
     * Determines which child of the container currently has the largest size by scanning all
     * children.
     */
    protected void recomputeMaxIndex() {
        // Starts from the current maximum's stored size and moves only on a strictly greater size,
        // so ties keep the current index. After a shrink, that stored size is already the new one.
        float most = this.getLargestSize();

        for (int i = 0; i < this.sizes.size(); ++i) {
            if (i == this.maxIndex) {
                continue;
            }

            float size = this.sizes.get(i);

            if (size > most) {
                most = size;
                this.maxIndex = i;
            }
        }
    }

    /**
     * Gets the size of the child in the main axis.
     *
     * @param child The child to get the size of.
     */
    protected float getMainSizeOf(UiElement child) {
        // The main size is measured across the direction: a horizontal container takes its
        // children's heights.
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            return child.getHeight();
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            return child.getWidth();
        }

        return 0.0f;
    }

    /**
     * Gets the margin of the child on the main axis.
     *
     * @param child The child to get the margin of.
     */
    protected float getMainMarginOf(UiElement child) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            return child.getMarginTop();
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            return child.getMarginLeft();
        }

        return 0.0f;
    }

    /**
     * Sets the size of the container on the main axis.
     *
     * @param size The desired main size.
     */
    protected void setMainSize(float size) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            this.setHeight(size);
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            this.setWidth(size);
        }
    }

    /**
     * Sets a new padding amount and applies the changes to the container.
     */
    public void setExtraPadding(int padding) {
        this.extraPadding = padding;
        this.applyMainSize();
    }

    public void updateSize(int index) {
        float newSize = 0.0f;
        UiElement child = this.getChild(index);
        float basis = this.getMainSizeOf(child);

        newSize += basis;

        // The margin counts only for children with a positive size. Its absolute value is used, so
        // height 20 with marginTop -3 counts as 23.
        if (basis > 0.0f) {
            newSize += Math.abs(this.getMainMarginOf(child));
        }

        // Must be read before the set below, or the comparison would see the new value.
        float oldSize = this.getLargestSize();
        this.sizes.set(index, newSize);

        // If the new size is greater than the old largest size, it is
        // the largest size
        if (newSize > oldSize) {
            this.maxIndex = index;

        // If the size of the old largest widget has shrunk, check
        // if it is still the largest
        } else if (index == this.maxIndex && newSize < oldSize) {
            this.recomputeMaxIndex();
        }
    }

    @Override
    protected void onChildIndexChanged(int index) {
        this.updateSize(index);
        this.applyMainSize();

        super.onChildIndexChanged(index);
    }

    @Override
    protected void onChildAdded(int index) {
        // A placeholder keeps sizes aligned with the child indices before the real size is
        // computed.
        this.sizes.add(index, 0.0f);
        if (this.maxIndex >= index) {
            ++this.maxIndex;
        }

        this.updateSize(index);
        this.applyMainSize();

        super.onChildAdded(index);
    }

    @Override
    protected void onChildRemoved(int index) {
        this.sizes.remove(index);

        // When the largest child is removed, the scan restarts with child 0's size as the starting
        // maximum. With no children left, the size counts as 0.
        if (index == this.maxIndex) {
            this.maxIndex = 0;
            this.recomputeMaxIndex();
        } else if (index < this.maxIndex) {
            --this.maxIndex;
        }

        this.applyMainSize();

        super.onChildRemoved(index);
    }

    public void copyFrom(LayoutContainer other) {
        // Only minSize and extraPadding are copied here; the rest is left to LinearLayout.copyFrom.
        this.minSize = other.minSize;
        this.extraPadding = other.extraPadding;

        this.copyFrom((LinearLayout) other);
    }
}
