package net.selvotro.feather;

@Deprecated
public class ColumnLayout extends UiElement {

    protected int spacing = 0;

    protected int endPadding = 0;
    protected int startPadding = 0;

    public ColumnLayout(ParentWidget parent, int index, boolean visible) {
        super(parent, index, 0);
    }

    /**
     * Stacks children top to bottom. The height is refreshed after each child and then finalized
     * without the trailing spacing.
     */
    @Override
    protected void renderChildren(float delta) {
        float currentHeight = startPadding;

        for (UiElement child : children) {
            setChildPaddingTop(child, currentHeight);
            positionChild(child);
            child.render(delta);
            float lastHeight = child.getHeight();
            currentHeight += lastHeight;
            // A zero-height child adds neither its margin nor spacing.
            if (lastHeight > 0) {
                currentHeight += child.getMarginTop() + spacing;
            }
            setHeight(currentHeight + endPadding);
        }

        // Example: start 4, spacing 2, end 4, heights 10 and 6 with zero margins gives 4, 16, 24,
        // then 24-2+4 = 26. With no children it is start-spacing+end.
        setHeight(currentHeight - spacing + endPadding);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }
}
