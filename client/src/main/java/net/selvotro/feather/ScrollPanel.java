/*
 * A panel whose first child scrolls vertically with the mouse wheel while the panel is hovered.
 * Each render clamps the offset, updates an optional ScrollThumb from panel height, child height
 * and offset, then moves the child up by the offset through its top margin before positioning and
 * drawing it.
 */
package net.selvotro.feather;

public class ScrollPanel extends UiElement {
    private boolean scrollable;

    private ScrollThumb scrollThumb;
    protected float scrollOffset;
    protected float scrollSpeed = 500f;

    public ScrollPanel(ParentWidget sprite, int x, int y, boolean scrollable) {
        super(sprite, x, y);
        this.scrollable = scrollable;
        // The thumb exists only for scrollable panels, so each use of scrollThumb is guarded by
        // the scrollable flag.
        if (scrollable) {
            this.scrollThumb = new ScrollThumb(3, 0);
            this.scrollThumb.setMarginLeft(1.0F);
            this.scrollThumb.setAnchorRight();
            this.scrollThumb.setSizeFromParent(false, true);
            this.scrollThumb.setParent(this);
            this.scrollThumb.setRightBottomMargins(0.0F, 2.0F);
            this.scrollThumb.setVerticallyCentered(true);
            this.scrollThumb.setTransition(new Transition(100L, 0.0F, 1.0F), true);
        }
    }

    @Override
    protected void renderChildren(float partialTicks) {
        // Clamping first keeps the offset in range before it feeds the thumb ratios and the child
        // margin.
        this.clampScroll();
        if (this.scrollable && this.hovered)
            this.scrollThumb.setScaleRatios(this.getHeight(), this.getFirstChild().getHeight(), this.scrollOffset);
        // ratioX is the visible fraction of the content, so the thumb is drawn only when the child
        // is taller than the panel.
        if (this.scrollable && this.scrollThumb.getRatioX() < 1f)
            this.scrollThumb.render(partialTicks);
        if (this.scrollable)
            this.getFirstChild().setMarginTop(-1 * (int) scrollOffset);
        this.positionChild(this.getFirstChild());
        this.getFirstChild().render(partialTicks);
    }

    protected void clampScroll() {
        if (this.hovered) {
            int wheel = MouseHelper.getWheelSteps();
            if (wheel > 0) {
                // A positive wheel count scrolls toward the top; each frame moves by scrollSpeed
                // times tickDelta / 20, e.g. 500 * 1 / 20 = 25 for a delta of 1, whatever the
                // count's size.
                scrollOffset -= scrollSpeed * (TimeUtil.getFixedTickDelta() / 20f);
            } else if (wheel < 0) {
                scrollOffset += scrollSpeed * (TimeUtil.getFixedTickDelta() / 20f);
            }
        }
        scrollOffset = MathUtils.clampFloat(scrollOffset, 0.0F, this.getFirstChild().getHeight() - this.getHeight());
    }

    protected class ScrollThumb extends UiElement {
        protected float ratioY, ratioX;
        protected RoundedRectangle thumbSprite;

        public ScrollThumb(int x, int y) {
            super(null, x, y);
            RoundedRectangle backgroundSprite = new RoundedRectangle(UiResources.BACKGROUND_TEXTURE, 110, 104, 54, 54, 56, 50);
            backgroundSprite.setColor(.6f, .6f, .6f, 1);
            backgroundSprite.setGradient(1, 1, 1, 1);
            this.background = backgroundSprite;
            this.thumbSprite = new RoundedRectangle(backgroundSprite);
            this.thumbSprite.setColor(.8f, .8f, .8f, 1);
        }

        /**
         * With the arguments passed here, ratioY becomes offset / content and ratioX panel /
         * content: panel 100, content 400 and offset 150 give 0.375 and 0.25.
         */
        protected void setScaleRatios(float scrollY, float contentHeight, float visibleHeight) {
            this.ratioY = MathUtils.saturate(visibleHeight / contentHeight);
            this.ratioX = MathUtils.saturate(scrollY / contentHeight);
        }

        @Override
        protected boolean wasHovered() {
            // Hover follows the parent panel, so the thumb transition reacts to hovering anywhere
            // on the panel.
            return this.parent.hovered;
        }

        @Override
        protected void enqueueRender(float interpolationPartialTicks) {
            super.enqueueRender(interpolationPartialTicks);
            // The thumb starts ratioY of this element's height below its top and spans ratioX of
            // that height, over the background drawn by super.
            this.thumbSprite.draw(this.defaultRenderer, this.absoluteX, this.absoluteY + (int) (this.getHeight() * this.ratioY), this.layoutX, this.getWidth(), (int) (this.getHeight() * this.ratioX), interpolationPartialTicks);
        }

        public float getRatioX() {
            return ratioX;
        }
    }
}
