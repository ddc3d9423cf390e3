/*
 * A panel laid out against the area given by class_310.method_1551() rather than its real parent,
 * with optional drag handles that resize it. The constructor adds a handle child for each enabled
 * direction; each frame layoutStretch checks whether a handle is dragging and, if so, sets width
 * or height from the mouse position. The panel takes no clip from a parent, places its parent at
 * 0,0 and always counts that parent as hovered.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public class ResizablePanel extends UiElement {

    private static final ElementSupplier<GraphicsOptionsModule> REGISTRY = ElementRegistry.lazyOf(GraphicsOptionsModule.class);
    /**
     * Thickness of the visible strip inside each handle; static, so shared by all panels.
     */
    static int HANDLE_SIZE = 1;

    private DragHandle verticalHandle;
    private DragHandle horizontalHandle;
    private int insetRight;
    private int insetBottom;
    private int insetLeft;
    private int insetTop;

    public ResizablePanel(BorderedSprite sprite, int x, int y, boolean verticalResize, boolean horizontalResize, boolean dragLeft, boolean dragTop) {
        super(sprite, x, y);
        BorderedSprite handle_sprite = new BorderedSprite(0.2f, 0.2f, 0.2f, 0.7f);
        // The horizontalResize flag builds verticalHandle, a strip standing on a side edge that
        // changes width; it stretches over the panel's height, is centred vertically and stays
        // hoverable.
        if (horizontalResize) {
            verticalHandle = new VerticalDragHandle(handle_sprite, 4, 0);
            verticalHandle.setStretch(false, true);
            verticalHandle.setCenterY(true);
            verticalHandle.setMarginX(-2.0f);
            verticalHandle.setShift(0.0f, 5.0f);
            verticalHandle.setTransition(new AnimationState2(100L, 0.0f, 1.f), true);
            this.verticalHandle.setAlwaysHoverable();
            this.addChild(verticalHandle);
        }
        // In the same way verticalResize builds horizontalHandle, a strip across the width that
        // changes height.
        if (verticalResize) {
            horizontalHandle = new HorizontalDragHandle(handle_sprite, 0, 4);
            horizontalHandle.setStretch(true, false);
            horizontalHandle.setCenterX(true);
            horizontalHandle.setMarginY(-2.0f);
            horizontalHandle.setShift(5.0f, 0.0f);
            horizontalHandle.setTransition(new AnimationState2(100L, 0.0f, 1.f), true);
            this.horizontalHandle.setAlwaysHoverable();
            this.addChild(horizontalHandle);
        }
    }

    public ResizablePanel(BorderedSprite sprite, int x, int y) {
        this(sprite, x, y, false, false, false, false);
    }

    @Override
    protected void layoutStretch() {
        super.layoutStretch();

        // While the vertical handle is dragged, width follows the mouse: a panel not aligned right
        // gets mouseX minus marginX, so mouse 300 and margin 20 give 280; a right-aligned one
        // measures from the right edge, so width 800, mouse 300 and margin 20 give 480.
        if (verticalHandle != null && verticalHandle.isDragging()) {
            double mouseX = MouseInput.getMouseX();
            if (!alignedRight) {
                setWidth((float) mouseX - marginX);
            } else {
                setWidth((float) getParentWidth() - (float) mouseX - marginX);
            }

        }

        // Same rule for height, using mouseY, marginY and the parent height when aligned to the
        // bottom.
        if (horizontalHandle != null && horizontalHandle.isDragging()) {
            double mouseY = MouseInput.getMouseY();
            if (!alignedBottom) {
                setHeight((float) mouseY - marginY);
            } else {
                setHeight((float) getParentHeight() - (float) mouseY - marginY);
            }
        }
    }

    @Override
    public void render(HudRenderState renderState, float scale) {
        super.render(renderState, scale);
        EMPTY.update();
    }

    @Override
    protected void validateHover() {
        super.validateHover();
        this.counter = 0;
    }

    @Override
    protected void inheritClip() {
        this.parentClip = null;
    }

    @Override
    protected boolean isParentHovered() {
        return true;
    }

    @Override
    protected float getParentX() {
        return 0;
    }

    @Override
    protected float getParentY() {
        return 0;
    }

    /**
     * Parent height and width come from class_310.method_1551().method_22683(), so drag sizes are
     * measured against that area, not a parent element.
     */
    @Override
    protected float getParentHeight() {
        return class_310.method_1551().method_22683().method_4502();
    }

    @Override
    protected float getParentWidth() {
        return class_310.method_1551().method_22683().method_4486();
    }

    protected class VerticalDragHandle extends DragHandle {

        public VerticalDragHandle(BorderedSprite sprite, int x, int y) {
            super(x, y);

            UiElement element = new UiElement(sprite, HANDLE_SIZE, 0.0f);
            element.setStretch(false, true);
            this.addChild(element);
        }
    }

    protected class HorizontalDragHandle extends DragHandle {

        public HorizontalDragHandle(BorderedSprite sprite, int x, int y) {
            super(x, y);

            UiElement element = new UiElement(sprite, 0.0f, HANDLE_SIZE);
            element.setStretch(true, false);
            this.addChild(element);
        }
    }

    /**
     * A sprite-less element that follows one press of mouse button 0.
     */
    protected class DragHandle extends UiElement {

        private boolean wasPressed2;
        private boolean dragging;

        public DragHandle(int x, int y) {
            super(null, x, y);
        }

        /**
         * A drag starts only when the button goes down while hovered; wasPressed2 holds the
         * previous frame's button state, so moving onto the handle with the button already held
         * starts nothing. Dragging keeps the handle hovered even off it and ends on release, and
         * marking the parent hovered keeps the panel's hover state during use.
         */
        @Override
        protected void updateHover() {
            super.updateHover();
            this.hovered = this.hovered || this.dragging;
            this.parent.hovered = true;
            if (this.hovered && !wasPressed2 && MouseInput.isMouseButtonDown(0)) {
                this.dragging = true;
            }
            if (!MouseInput.isMouseButtonDown(0)) this.dragging = false;
            this.wasPressed2 = MouseInput.isMouseButtonDown(0);
        }

        public boolean isDragging() {
            return dragging;
        }
    }

    public void setInsets(int left, int top, int right, int bottom) {
        this.insetLeft = left;
        this.insetTop = top;
        this.insetRight = right;
        this.insetBottom = bottom;
    }
}
