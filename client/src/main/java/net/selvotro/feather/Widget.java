/*
 * A tree of rectangular UI elements that lays itself out and draws on each render call. render
 * resolves size and position from the parent, polls the mouse for hover and click, submits a
 * background and content, then recurses into children one Z layer higher. addChildAt and
 * removeChild keep parent links and each child's list index in step, and size or offset setters
 * notify the parent through empty hooks. A static flag is raised during render by widgets with
 * handlers or a fade.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.selvotro.vendor.javax.annotation.Nullable;

/**
 * Widget framework rendered through ZLayerMatrixStack.
 *
 * Z layers are handled by ZLayerMatrixStack.nextZLayer()/previousZLayer().
 */
public class Widget {

    /**
     * One buffer source held statically and shared by every widget instance.
     */
    protected static final BufferSource sharedListener = new PriorityBufferSource();
    protected boolean centerX;
    protected boolean centerY;
    protected Widget parent;
    protected List<Widget> children;
    protected ColoredSprite background;
    protected Fade fade;
    protected boolean fadeChildren;
    protected boolean disabled;
    private float width;
    private float height;
    /**
     * Position in the parent's children list, kept in step by addChildAt and removeChild; it is -1
     * while detached.
     */
    private int index = -1;
    /**
     * Z offsets: widgets can have a base offset (startZOffset) and an
     * absolute z offset (zOffset) derived
     * from layout/parent.
     */
    protected float startZOffset = 0f;
    protected float zOffset = 0f;
    /** Alpha multiplier applied to rendering. */
    protected float alphaModifier = 1f;
    /**
     * Layout-assigned offsets added to the user offsets in computeX, computeY and fitSizeToParent,
     * set through applyInternalOffsetX and applyInternalOffsetY.
     */
    protected float internalOffsetX, internalOffsetY;
    protected float offsetX, offsetY;
    protected float scale = 1f;
    protected float x;
    protected float y;
    protected boolean rightAligned;
    protected boolean bottomAligned;
    protected boolean fitWidth, fitHeight;
    /**
     * Amounts subtracted from the parent's size when fitWidth or fitHeight stretches this widget.
     */
    protected float excessiveWidth, excessiveHeight;
    protected boolean hovered;
    protected boolean hoverEnabled;
    protected Consumer<Widget> onHover;
    protected Consumer<Widget> onClick;
    /**
     * Left button state from the previous handleClickInput, used to detect a press that begins
     * while hovered.
     */
    protected boolean wasPressed;
    protected boolean clickPending;
    /**
     * Shared by all widgets; once set during render it stays set until clearInputConsumed.
     */
    private static boolean inputConsumed;

    protected static int idCounter;

    public Widget() {
        children = new ArrayList<>();
    }

    public Widget(ColoredSprite background, float width, float height) {
        this.background = background;
        this.width = width;
        this.height = height;
        children = new ArrayList<>();
    }

    /**
     * @param child the widget you want to add
     */
    public void addChild(Widget child) {
        addChildAt(children.size(), child);
    }

    /**
     * @param index position to insert the child at
     * @param child the widget you want to add as a child
     */
    public void addChildAt(int index, Widget child) {
        // A child already held by a parent, including this one, is detached first, so it never
        // sits in a children list twice.
        if (child.parent == this && child.index < index) {
            // Removing the child first shifts later siblings down by one, so the target index
            // drops too: moving A from 0 to 2 in [A, B, C] inserts at 1, giving [B, A, C].
            index--;
        }
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        child.setParentInternal(this);
        child.index = index;
        children.add(index, child);
        // Only entries after the insertion point move; earlier ones keep their indices.
        for (int i = index + 1; i < children.size(); i++) {
            Widget oChild = getChild(i);
            oChild.index = i;
        }
        onChildAdded(child.index);
        // Every ancestor up to the root is told the layout changed, not just this widget.
        var widget = this;
        while (widget != null) {
            widget.onLayoutChanged();
            widget = widget.parent;
        }
    }

    public void addChildren(List<Widget> children) {
        for (Widget child : children) {
            this.addChild(child);
        }
    }

    public static void clearInputConsumed() {
        inputConsumed = false;
    }

    public static boolean isInputConsumed() {
        return inputConsumed;
    }

    /**
     * Mark input as consumed.
     */
    protected static void markInputConsumed() {
        inputConsumed = true;
    }

    /**
     * Render this widget.
     */
    public void render(GuiContext context, float alpha) {
        // This widget's modifier scales the alpha passed down, so nested modifiers multiply: 0.5
        // under a parent at 0.5 gives 0.25.
        float alphaCoefficient = alpha * alphaModifier;

        // A disabled or fully transparent widget returns before layout and input, so its children
        // are skipped and its hover and click state keep their last values.
        if (disabled)
            return;
        if (alphaCoefficient == 0)
            return;

        // Order matters: size is fitted first because right or bottom alignment subtracts it, and
        // centering runs last so it overrides the aligned position.
        fitSizeToParent();
        computeX();
        computeY();
        positionCenter();

        handleHoverInput();
        handleClickInput();

        ZLayerMatrixStack matrixStack = context.getMatrixStack();

        float scale = this.scale;
        // Scaling is pushed only when needed; computeX and computeY divide by the same scale to
        // offset it.
        if (scale != 1f) {
            matrixStack.pushMatrix();
            matrixStack.scale(scale, scale);
        }

        float newAlpha = computeFadeAlpha(alphaCoefficient);
        drawBackground(context, newAlpha);
        renderContent(context, newAlpha);

        // Children get the faded alpha only when fadeChildren is set; otherwise they get the alpha
        // from before the fade.
        if (fadeChildren)
            alphaCoefficient = newAlpha;

        // Children draw one Z layer above this widget's background and content, and the layer is
        // restored before the scale is popped.
        matrixStack.nextZLayer();
        renderChildren(context, alphaCoefficient);
        matrixStack.previousZLayer();

        if (scale != 1f) {
            matrixStack.popMatrix();
        }
    }

    /**
     * Updates the hover state for this widget. Default implementation does nothing
     */
    protected void updateHoverState() {
        if (!hovered)
            return;
    }

    protected void fitSizeToParent() {
        if (fitWidth) {
            // Fills the parent minus the excess and this widget's offsets: parent width 300,
            // excess 20 and offsetX 10 give a width of 270.
            this.width = getParentWidth() - excessiveWidth - offsetX - internalOffsetX;
        }
        if (fitHeight) {
            this.height = getParentHeight() - excessiveHeight - offsetY - internalOffsetY;
        }
    }

    protected void handleClickInput() {
        if (this.onClick != null) {
            // Raised whenever a click handler exists, even with no click this frame.
            markInputConsumed();
        }

        // A click starts only on the frame the button goes down while hovered; holding the button
        // and then moving onto the widget does not start one.
        if (hovered && !this.wasPressed && MouseHelper.isButtonDown(GLFW.GLFW_MOUSE_BUTTON_LEFT)) {
            this.clickPending = true;
        }
        // The handler fires on release, and the release need not be over the widget: press while
        // hovered, keep holding, release anywhere, and onClick runs on that frame.
        if (this.clickPending && !MouseHelper.isButtonDown(GLFW.GLFW_MOUSE_BUTTON_LEFT) && this.onClick != null) {
            this.onClick.accept(this);
        }

        if (!MouseHelper.isButtonDown(GLFW.GLFW_MOUSE_BUTTON_LEFT)) {
            this.clickPending = false;
        }

        this.wasPressed = MouseHelper.isButtonDown(GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    protected void handleHoverInput() {
        // if we have a hover handler, mark here that we consumed input
        if (this.onHover != null) {
            markInputConsumed();
        }
        float mouseX = (float) MouseHelper.getMouseX();
        float mouseY = (float) MouseHelper.getMouseY();

        // Hit testing runs only under a hovered parent or after enableHover; otherwise hover is
        // cleared.
        if (!isParentHovered() && !hoverEnabled) {
            this.hovered = false;
            return;
        }

        this.hovered = containsPoint(mouseX, mouseY, this.x, this.y, getEffectiveWidth(),
                getEffectiveHeight());

        // The hover handler runs on every frame the pointer stays inside, not just on entry.
        if (this.hovered && this.onHover != null) {
            this.onHover.accept(this);
        }
    }

    /**
     * Lays out and renders each child. Called from render() inside the next Z
     * layer of the ZLayerMatrixStack.
     */
    protected void renderChildren(GuiContext context, float alphaCoefficient) {
        for (var child : children) {
            layoutChild(child);
            child.render(context, alphaCoefficient);
        }
    }

    protected void layoutChild(Widget child) {
        // Each nesting level adds at least 1: parent startZOffset 0 and zOffset 2 with a child
        // startZOffset of 3 give the child 6.
        child.setZOffset(startZOffset + zOffset + child.startZOffset + 1);
    }

    protected boolean isHovered() {
        return this.hovered;
    }

    /**
     * Computes alpha multiplier for fade. Applies fade timings based on hover
     * state.
     */
    protected float computeFadeAlpha(float alpha) {
        // Without a fade the alpha passes through; with one, the result comes from the fade's min
        // and max alone and ignores the incoming alpha.
        if (fade == null) {
            return alpha;
        }

        markInputConsumed();

        long currentTime = System.currentTimeMillis();
        // reversed holds the hover state from the previous call, so these branches fire only on
        // the frame hover flips; in between, the stored start or end time keeps driving the
        // animation.
        if (!fade.reversed && isHovered()) {
            // start fading in
            fade.startTime = currentTime;
            fade.endTime = -1;
        } else if (fade.reversed && !isHovered()) {
            // start fading out
            fade.endTime = currentTime;
            fade.startTime = -1;
        }

        // With neither time set, as before the first hover, the widget stays at minAlpha.
        alpha = fade.minAlpha;
        if (fade.startTime != -1) {
            // Progress is elapsed time over the duration, clamped: 100 ms into a 200 ms fade-in
            // gives 0.5, halfway from minAlpha to maxAlpha.
            alpha = MathUtils.lerp( // fade in
                    MathUtils.saturate(
                            (float) (currentTime - fade.startTime) / fade.fadeInDuration),
                    fade.minAlpha,
                    fade.maxAlpha);
        } else if (fade.endTime != -1) {
            alpha = MathUtils.lerp( // fade out
                    MathUtils.saturate(
                            (float) (currentTime - fade.endTime) / fade.fadeOutDuration),
                    fade.maxAlpha,
                    fade.minAlpha);
        }

        fade.reversed = isHovered();
        return alpha;
    }

    protected void drawBackground(GuiContext guiContext, float alphaCoefficient) {
        if (background == null)
            return;
        if (ColorUtil.getAlpha(background.getColor()) == 0)
            return;

        BoxStyle style = buildBackgroundStyle();

        guiContext.getSceneCollector().submit(
                new BackgroundRenderCommand(
                        RenderState.OPAQUE_BLEND,
                        guiContext.createTransform(),
                        x, y, 0f,
                        getEffectiveWidth(), getEffectiveHeight(),
                        style));
    }

    private BoxStyle buildBackgroundStyle() {
        BoxStyle.BoxStyleBuilder backgroundStyleBuilder = BoxStyle.BoxStyleBuilder.obtain();
        // There are three cases: a SizedWidget background draws as a fully rounded solid box, a
        // sprite without a texture as a plain solid box, and otherwise the sprite's texture region
        // with its colour.
        if (background instanceof SizedWidget) {
            backgroundStyleBuilder.setFullyRounded().setBackground(new SolidColor(background.getColor()));
        } else if (background.getTextureLocation() == null) {
            backgroundStyleBuilder.setBackground(new SolidColor(background.getColor()));
        } else {
            backgroundStyleBuilder.setBackground(new TextureView(
                    background.getTextureLocation(),
                    background.getUTopLeft(),
                    background.getVTopLeft(),
                    background.getUWidth(),
                    background.getVHeight(),
                    background.getTextureWidth(),
                    background.getTextureHeight(),
                    background.getColor()));
        }
        // A border is added in any of the three cases when the sprite asks for one.
        if (background.isShowBorder()) {
            backgroundStyleBuilder.setBorderBrush(new SolidColor(background.getBorderColor()))
                    .setBorderThickness(background.getBorderThickness());
        }

        BoxStyle style = backgroundStyleBuilder.build();
        return style;
    }

    protected void renderContent(GuiContext context, float alphaCoefficient) {
        /*
         * Subclasses should override to render content. Content is rendered in the base
         * Z layer; children are
         * rendered in the next Z layer.
         */
    }

    protected void positionCenter() {
        if (centerX) {
            // Centering uses the parent's bounds and ignores offsets and scale: parent x 100,
            // parent width 200 and a width of 50 give x 175.
            this.x = getParentX() + (getParentWidth() - getEffectiveWidth()) / 2;
        }
        if (centerY) {
            this.y = getParentY() + (getParentHeight() - getEffectiveHeight()) / 2;
        }
    }

    protected void computeY() {
        if (!bottomAligned) {
            this.y = (getParentY() + this.offsetY + this.internalOffsetY) / this.scale;
            return;
        }
        float parentHeight = getParentHeight();
        this.y = (getParentY() + parentHeight - this.height - this.offsetY - this.internalOffsetY) / this.scale;
    }

    protected void computeX() {
        if (!rightAligned) {
            // Dividing by scale offsets the matrix scale pushed in render: parent x 100, offset 10
            // and scale 2 give x 55.
            this.x = (getParentX() + this.offsetX + this.internalOffsetX) / this.scale;
            return;
        }
        float parentWidth = getParentWidth();
        // Right alignment puts the right edge offsetX in from the parent's right edge: parent x 0,
        // parent width 300, width 50 and offset 10 give x 240 before scaling.
        this.x = (getParentX() + parentWidth - this.width - this.offsetX - this.internalOffsetX) / this.scale;
    }

    public void alignRight() {
        this.rightAligned = true;
    }

    public void alignTop() {
        this.bottomAligned = false;
    }

    public void alignLeft() {
        this.rightAligned = false;
    }

    public void alignBottom() {
        this.bottomAligned = true;
    }

    protected boolean isParentHovered() {
        // This dereferences parent, so a widget without one cannot render; the same holds for the
        // parent getters below.
        return this.parent.hovered;
    }

    protected float getParentX() {
        return this.parent.x;
    }

    protected float getParentY() {
        return this.parent.y;
    }

    protected float getParentHeight() {
        return this.parent.getEffectiveHeight();
    }

    protected float getParentWidth() {
        return this.parent.getEffectiveWidth();
    }

    public void setOnClick(Consumer<Widget> onClick) {
        this.onClick = onClick;
    }

    public boolean isHoveredNow() {
        return this.hovered;
    }

    public void setOnHover(Consumer<Widget> onHover) {
        this.onHover = onHover;
    }

    public void removeAllChildren() {
        // Removing from the end means each removal leaves no later siblings to renumber.
        for (int i = getChildCount() - 1; i > -1; i--) {
            var child = getChild(i);
            removeChild(child);
        }
    }

    public void removeChild(Widget child) {
        if (child.parent != this)
            return;
        children.remove(child.index);
        for (int i = child.index; i < children.size(); i++) {
            children.get(i).index = i;
        }
        // The hook receives the removed position before the child's index is reset to -1.
        onChildRemoved(child.index);
        child.index = -1;
        child.parent = null;
    }

    public Widget getFirstChild() {
        return children.get(0);
    }

    public Widget getChild(int index) {
        return children.get(index);
    }

    public Widget getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    public int getChildCount() {
        return children.size();
    }

    public void setParent(Widget parent) {
        // Sets the link only; unlike addChildAt it neither inserts into the parent's list nor sets
        // an index or fires hooks.
        this.parent = parent;
    }

    public void setBackground(ColoredSprite background) {
        this.background = background;
    }

    public @Nullable ColoredSprite getBackground() {
        return background;
    }

    public boolean hasBackground() {
        return getBackground() != null;
    }

    public void setCenterX(boolean value) {
        this.centerX = value;
    }

    public void setCenterY(boolean value) {
        this.centerY = value;
    }

    private void setParentInternal(Widget parent) {
        this.parent = parent;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        boolean changed = disabled != this.disabled;
        this.disabled = disabled;
        // The parent is notified only on an actual change, since disabling zeroes the effective
        // size the parent lays out with.
        if (this.parent != null && changed) {
            this.parent.onChildResized(this.index);
        }
    }

    public float getEffectiveWidth() {
        if (disabled) {
            return 0;
        }
        return width;
    }

    public void setWidth(float width) {
        boolean changed = width != this.width;
        this.width = width;
        if (changed && this.parent != null) {
            this.parent.onChildResized(this.index);
        }
    }

    public float getEffectiveHeight() {
        if (disabled) {
            return 0;
        }
        return height;
    }

    public void setHeight(float height) {
        boolean changed = height != this.height;
        this.height = height;
        if (changed && this.parent != null) {
            this.parent.onChildResized(this.index);
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        setOffsetX(offsetX);
        setOffsetY(offsetY);
    }

    protected void applyInternalOffsetX(Widget widget, float internalOffsetX) {
        widget.setInternalOffsetX(internalOffsetX);
    }

    protected void applyInternalOffsetY(Widget widget, float internalOffsetY) {
        widget.setInternalOffsetY(internalOffsetY);
    }

    protected void setInternalOffsetX(float internalOffsetX) {
        this.internalOffsetX = internalOffsetX;
    }

    protected void setInternalOffsetY(float internalOffsetY) {
        this.internalOffsetY = internalOffsetY;
    }

    public void setStartZOffset(float startZOffset) {
        this.startZOffset = startZOffset;
    }

    public float getZOffset() {
        return zOffset;
    }

    protected void setZOffset(float zOffset) {
        this.zOffset = zOffset;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        boolean changed = offsetX != this.offsetX;
        this.offsetX = offsetX;
        if (changed && this.parent != null) {
            this.parent.onChildResized(this.index);
        }
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        boolean changed = offsetY != this.offsetY;
        this.offsetY = offsetY;
        if (changed && this.parent != null) {
            this.parent.onChildResized(this.index);
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFade(Fade fade, boolean fadeChildren) {
        this.fade = fade;
        this.fadeChildren = fadeChildren;
    }

    public Fade getFade() {
        return fade;
    }

    public float getAlphaModifier() {
        return alphaModifier;
    }

    public void setAlphaModifier(float alphaModifier) {
        this.alphaModifier = alphaModifier;
    }

    public void setFitFlags(boolean x, boolean y) {
        this.fitWidth = x;
        this.fitHeight = y;
    }

    public void setExcessiveSize(float excessiveWidth, float excessiveHeight) {
        this.excessiveWidth = excessiveWidth;
        this.excessiveHeight = excessiveHeight;
        // Unlike the other size setters, this notifies the parent even when the values did not
        // change.
        if (this.parent != null) {
            this.parent.onChildResized(this.index);
        }
    }

    public void enableHover() {
        this.hoverEnabled = true;
    }

    protected boolean containsPoint(float mouseX, float mouseY, float rectX, float rectY, float rectWidth,
            float rectHeight) {
        // Half-open test: with x 10 and width 20, 10 is inside and 30 is not, so adjacent widgets
        // never both claim an edge.
        return mouseX >= rectX && mouseX < rectX + rectWidth && mouseY >= rectY && mouseY < rectY + rectHeight;
    }

    /**
     * Returns this widget.
     */
    public Widget self() {
        return this;
    }

    public void requestRelayout() {
        if (this.parent != null) {
            // Passes this widget's index so the parent's hook knows which child asked; a detached
            // widget does nothing.
            this.parent.onLayoutRequested(this.index);
        }
    }

    /**
     * Empty hooks for subclasses that lay out their children; the base class keeps no layout of
     * its own.
     */
    protected void onLayoutRequested(int index) {

    }

    protected void onChildResized(int index) {

    }

    protected void onChildAdded(int index) {

    }

    protected void onLayoutChanged() {

    }

    protected void onChildRemoved(int index) {

    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
