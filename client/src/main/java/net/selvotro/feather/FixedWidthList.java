/*
 * Before children render, sets this layout's height to its tallest child, measured as top margin
 * plus height. It adds padding only when that height plus padding exceeds maxWidth.
 */
package net.selvotro.feather;

@Deprecated
public class FixedWidthList extends SpacedLayout {

    protected int maxWidth;
    protected int padding = 0;

    public FixedWidthList(ParentWidget parentWidget, int spacing) {
        super(parentWidget, spacing, false);
    }

    @Override
    protected void renderChildren(float partialTicks) {
        // If there are no children, or every child measures zero or less, the loop leaves the
        // current height unchanged.
        float h = 0;

        for (UiElement child : children) {
            float a = child.getMarginTop() + child.getHeight();
            if (a > h) {
                h = a;
                this.setHeight(h);
            }
        }

        // Example: children of 2+10 and 0+20 give h = 20; with padding 4 and maxWidth 0, the
        // height becomes 24.
        if (h + padding > maxWidth) {
            this.setHeight(h + padding);
        }

        super.renderChildren(partialTicks);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
