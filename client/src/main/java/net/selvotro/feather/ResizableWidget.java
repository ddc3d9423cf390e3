/*
 * A UI element that can be resized by dragging thin handles along its right and bottom edges. The
 * constructor adds an x handle and/or a y handle as children when asked. Each tick, a handle's
 * updateHover decides whether it is being dragged. updateAnchoredSize then reads isDragging and
 * sets the width or height from the scaled mouse position. The widget treats itself as a root: its
 * parent sits at the origin, is always hovered, has no scissor box and takes its size from
 * class_310.method_1551().method_22683().
 */
package net.selvotro.feather;

import net.minecraft.class_310;

public class ResizableWidget extends UiElement {

    private static final ValueHolder<GraphicsModule> REGISTRY = ModuleRegistry2.lazy(GraphicsModule.class);

    /**
     * This is the thickness of the bar inside each handle, shared by every instance.
     */
    static int HANDLE_WIDTH = 1;

    private ResizeHandle xHandle;
    private ResizeHandle yHandle;

    private int width2;
    private int height2;
    private int x;
    private int y;

    public ResizableWidget(ParentWidget texturedBox, int widthIn, int heightIn, boolean resizableY, boolean resizableX, boolean reserved2, boolean reserved3) {
        super(texturedBox, widthIn, heightIn);

        // One box is shared as the textured parent of both handle bars.
        ParentWidget box = new ParentWidget(0.2F, 0.2F, 0.2F, 0.7F);
        if (resizableX) {
            // The x handle is 4 wide and takes its height from the parent. The y handle below
            // mirrors this with a height of 4 and the parent's width.
            this.xHandle = new XHandle(box, 4, 0);
            this.xHandle.setSizeFromParent(false, true);
            this.xHandle.setVerticallyCentered(true);
            this.xHandle.setMarginLeft(-2.0F);
            this.xHandle.setRightBottomMargins(0.0F, 5.0F);
            this.xHandle.setTransition(new Transition(100L, 0.0F, 1.0F), true);
            this.xHandle.enableHoverCheck();
            this.addChild(this.xHandle);
        }

        if (resizableY) {
            this.yHandle = new YHandle(box, 0, 4);
            this.yHandle.setSizeFromParent(true, false);
            this.yHandle.setHorizontallyCentered(true);
            this.yHandle.setMarginTop(-2.0F);
            this.yHandle.setRightBottomMargins(5.0F, 0.0F);
            this.yHandle.setTransition(new Transition(100L, 0.0F, 1.0F), true);
            this.yHandle.enableHoverCheck();
            this.addChild(this.yHandle);
        }
    }

    public ResizableWidget(ParentWidget texturedBox, int widthIn, int heightIn) {
        this(texturedBox, widthIn, heightIn, false, false, false, false);
    }

    @Override
    protected void updateAnchoredSize() {
        // The super call runs first, so during a drag the mouse-derived size replaces whatever the
        // anchoring set.
        super.updateAnchoredSize();

        // While a handle is dragged, size follows the mouse
        if (this.xHandle != null && this.xHandle.isDragging()) {
            double mouseX = MouseHelper.getScaledMouseX();
            if (!this.anchoredRight) {
                // For example, marginLeft 10 with the mouse at 110 gives width 100. When anchored
                // right, the width is measured back from the parent's far edge instead: parent
                // 400, mouse 250 and margin 10 give 140.
                this.setWidth((float) mouseX - this.marginLeft);
            } else {
                this.setWidth(this.getParentWidth() - (float) mouseX - this.marginLeft);
            }
        }

        if (this.yHandle != null && this.yHandle.isDragging()) {
            double mouseY = MouseHelper.getScaledMouseY();
            if (!this.anchoredBottom) {
                // Height follows the same rule as width, using mouseY and marginTop. For example,
                // marginTop 20 with the mouse at 120 gives height 100.
                this.setHeight((float) mouseY - this.marginTop);
            } else {
                this.setHeight(this.getParentHeight() - (float) mouseY - this.marginTop);
            }
        }

    }

    @Override
    public void render(float partialTicks) {
        super.render(partialTicks);
        // defaultRenderer is flushed right after super.render, within the same render call.
        this.defaultRenderer.flush();
    }

    @Override
    protected void onHoverTick() {
        super.onHoverTick();
        this.instanceCount = 0;
    }

    @Override
    protected void bindParentScissor() {
        // With parentScissorBox cleared, no parent clipping region is bound for this widget.
        this.parentScissorBox = null;
    }

    @Override
    protected boolean isParentHovered() {
        return true;
    }

    @Override
    protected float getParentX() {
        return 0.0F;
    }

    @Override
    protected float getParentY() {
        return 0.0F;
    }

    @Override
    protected float getParentHeight() {
        return (float) class_310.method_1551().method_22683().method_4502();
    }

    @Override
    protected float getParentWidth() {
        return (float) class_310.method_1551().method_22683().method_4486();
    }

    protected class YHandle extends ResizableWidget.ResizeHandle {
        public YHandle(ParentWidget texturedBox, int widthIn, int heightIn) {
            super(widthIn, heightIn);
            // The bar is 0 wide and HANDLE_WIDTH tall, then stretched to the handle's width.
            UiElement bar = new UiElement(texturedBox, 0.0F, ResizableWidget.HANDLE_WIDTH);
            bar.setSizeFromParent(true, false);
            this.addChild(bar);
        }
    }

    protected class XHandle extends ResizableWidget.ResizeHandle {
        public XHandle(ParentWidget texturedBox, int widthIn, int heightIn) {
            super(widthIn, heightIn);
            // The bar is HANDLE_WIDTH wide and 0 tall, then stretched to the handle's height.
            UiElement bar = new UiElement(texturedBox, ResizableWidget.HANDLE_WIDTH, 0.0F);
            bar.setSizeFromParent(false, true);
            this.addChild(bar);
        }
    }

    protected class ResizeHandle extends UiElement {
        private boolean wasPressed;
        private boolean dragging;

        public ResizeHandle(int widthIn, int heightIn) {
            super((ParentWidget) null, widthIn, heightIn);
        }

        @Override
        protected void updateHover() {
            super.updateHover();
            // Dragging keeps the handle hovered, so a drag continues even when the cursor leaves
            // the thin handle.
            this.hovered |= this.dragging;
            this.parent.hovered = true;
            // A drag starts only on a fresh press of button 0 while hovered. Because wasPressed
            // holds the previous state, sliding onto the handle with the button already held does
            // not start one.
            if (this.hovered && !this.wasPressed && MouseHelper.isButtonDown(0)) {
                this.dragging = true;
            }

            // Releasing button 0 always ends the drag, whether or not the handle is hovered.
            if (!MouseHelper.isButtonDown(0)) {
                this.dragging = false;
            }

            this.wasPressed = MouseHelper.isButtonDown(0);
        }

        public boolean isDragging() {
            return this.dragging;
        }
    }

    /**
     * This only stores x, y, width2 and height2; it does not call setWidth or setHeight.
     */
    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width2 = w;
        this.height2 = h;
    }
}
