/*
 * Deprecated column layout that widens itself to fit its widest child before the children render.
 */
package net.selvotro.feather;

@Deprecated
public class SpacedLayout2 extends ColumnLayout {
    protected int targetHeight;
    protected int extraPadding = 0;

    public SpacedLayout2(ParentWidget header, int i) {
        super(header, i, false);
    }

    /**
     * Takes the widest child, adding its left margin only when its width is positive, and sets
     * that width at each new maximum. If that width plus extraPadding exceeds targetHeight, the
     * padding is added as well. For example, widths 40 and 55 with margin 5 give 60; with padding
     * 4 and targetHeight 0 the result is 64.
     */
    @Override
    protected void renderChildren(float partialTicks) {
        float width = 0;
        for (UiElement element : this.children) {
            float f = element.getWidth();
            if (f > 0) {
                f += element.getMarginLeft();
            }

            if (f <= width) {
                continue;
            }
            width = f;
            this.setWidth(width);
        }

        if (width + this.extraPadding > targetHeight) {
            this.setWidth(width + this.extraPadding);
        }
        super.renderChildren(partialTicks);
    }

    public void setExtraPadding(int extraPadding) {
        this.extraPadding = extraPadding;
    }
}
