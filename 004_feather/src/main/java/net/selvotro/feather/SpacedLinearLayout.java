/*
 * Flow layout that sizes itself on the cross axis to fit its largest child. sizes2 holds each
 * child's cross-axis extent in child order, and largestIndex points at the biggest entry. The
 * insert, remove and change hooks keep both up to date incrementally, and recalculateSizes
 * rebuilds them. The cross size becomes the largest extent plus spacing2, or minSize if that is
 * larger.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

public class SpacedLinearLayout extends FlowLayout {

    protected int minSize;
    protected int spacing2 = 0;
    protected List<Float> sizes2 = new ArrayList<>();

    /**
     * -1, or any index outside sizes2, means no largest entry, which getLargestSize reads as 0.
     */
    protected int largestIndex = -1;

    public SpacedLinearLayout(Content childIds, int contentSize, FlowDirection direction) {
        super(childIds, contentSize, contentSize, direction);
    }

    @Override
    public void onLayoutChanged() {
        recalculateSizes();

        super.onLayoutChanged();
    }

    protected void updateContentSize() {
        float largestSize = getLargestSize();

        // Example: a largest extent of 22 with spacing2 4 gives 26, but with minSize 30 the size
        // is 30.
        if (largestSize + spacing2 > minSize) {
            setContentSize(largestSize + spacing2);
        } else {
            setContentSize(minSize);
        }
    }

    public void recalculateSizes() {
        sizes2.clear();

        // Each slot is seeded with 0 before updateEntry, so set has a slot to write, and a stale
        // largestIndex reads either 0 or an already refreshed value.
        for (int i = 0; i < getChildCount(); i++) {
            sizes2.add(i, 0f);
            updateEntry(i);
        }

        updateContentSize();
    }

    protected float getLargestSize() {
        return largestIndex < 0 || largestIndex >= sizes2.size() ? 0f : sizes2.get(largestIndex);
    }

    protected void findLargestIndex() {
        // The scan starts from the current largest value and skips its index, so only a strictly
        // larger entry takes over.
        float largest = getLargestSize();

        for (int i = 0; i < sizes2.size(); i++) {
            if (i == largestIndex) continue;

            float weight = sizes2.get(i);

            if (weight > largest) {
                largestIndex = i;
                largest = weight;
            }
        }
    }

    protected float getStartSize(UiElement child) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            return child.getHeight();
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            return child.getWidth();
        } else {
            return 0f;
        }
    }

    protected float getEndSize(UiElement child) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            return child.getMarginY();
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            return child.getMarginX();
        } else {
            return 0f;
        }
    }

    protected void setContentSize(float size) {
        if (this.direction.getOrientation() == Orientation.HORIZONTAL) {
            setHeight(size);
        } else if (this.direction.getOrientation() == Orientation.VERTICAL) {
            setWidth(size);
        }
    }

    /**
     * Sets the extra space added to the largest child size.
     *
     * @param spacing Extra space added to the largest child size.
     */
    public void setSpacing2(int spacing) {
        this.spacing2 = spacing;

        updateContentSize();
    }

    public int getSpacing2() {
        return spacing2;
    }

    public void updateEntry(int index) {
        float size = 0f;

        UiElement child = getChild(index);
        float startSize = this.getStartSize(child);

        size += startSize;

        // The margin counts only for a child with positive extent, and its absolute value is used;
        // height 20 with marginY -2 in a horizontal layout gives 22.
        if (startSize > 0) {
            size += Math.abs(this.getEndSize(child));
        }

        // This is read before the new size is stored, so the comparison is against the old
        // maximum. Example: with sizes [22, 12] and index 0 largest, if child 0 shrinks to 5,
        // findLargestIndex moves largestIndex to 1.
        float largestSize = getLargestSize();

        sizes2.set(index, size);

        if (size > largestSize) {
            largestIndex = index;
        } else if (index == largestIndex && size < largestSize) {
            findLargestIndex();
        }
    }

    @Override
    protected void onChildChanged(int index) {
        updateEntry(index);

        updateContentSize();

        super.onChildChanged(index);
    }

    @Override
    protected void onChildInserted(int index) {
        sizes2.add(index, 0f);
        if (largestIndex >= index) largestIndex++;

        updateEntry(index);
        updateContentSize();

        super.onChildInserted(index);
    }

    @Override
    protected void onChildRemoved(int index) {
        sizes2.remove(index);

        if (index == largestIndex) {
            // Rescan from index 0 when the largest child is removed; an empty list then reads as
            // size 0.
            largestIndex = 0;
            findLargestIndex();
        } else if (index < largestIndex) {
            largestIndex--;
        }

        updateContentSize();

        super.onChildRemoved(index);
    }

    public void copyFrom(SpacedLinearLayout layout) {
        this.minSize = layout.minSize;
        this.spacing2 = layout.spacing2;

        copyFrom((FlowLayout) layout);
    }
}
