/*
 * Lays children out left to right and wraps to a new row when the next child would overflow the
 * parent's width, then sizes itself to the result.
 */
package net.selvotro.feather;

public class RightFlowLayout extends LinearLayout {

    public RightFlowLayout(ParentWidget parent) {
        super(parent, 0, 0, Direction.RIGHT);
    }

    @Override
    protected void renderChildren(float delta) {
        float rowWidth = 0;
        float maxRowWidth = 0;
        float rowsHeight = 0;

        for (UiElement child : this.children) {
            // If child is too wide for this row, start a new row
            if (rowWidth + child.getWidth() > this.getParentWidth()) {
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
                rowWidth = 0;
                rowsHeight += child.getHeight();
            }

            // Position the child
            this.setChildPaddingLeft(child, rowWidth);
            this.setChildPaddingTop(child, rowsHeight);
            this.positionChild(child);

            child.render(delta);
            rowWidth += child.getWidth();
        }

        // After a wrap, the width is the widest row, counting the final row, which never reached
        // the max update inside the loop.
        if (rowsHeight != 0) {
            this.setWidth(Math.max(maxRowWidth, rowWidth));
        } else {
            this.setWidth(rowWidth);
        }

        this.setHeight(rowsHeight + this.getFirstChild().getHeight());
    }

}
