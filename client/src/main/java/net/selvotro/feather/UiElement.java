/*
 * Base node of a UI tree. Each element holds a parent and an ordered child list, and render() does
 * one per-frame pass that sizes, positions, hit-tests and draws the element, then recurses into
 * its children. Layout reads the parent's absolute position and size, so an element needs a parent
 * before it renders, and children are placed after their parent's own pass. The background is
 * queued to a HudLayerRenderer, and clipping uses the GL scissor test. Changes to size, margins or
 * visibility notify the parent through onChildIndexChanged, and adding or removing children calls
 * the onChildAdded and onChildRemoved hooks.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class UiElement {

    protected static final CubeRenderer defaultRenderer =  new RenderBuffers();

    /**
     * Both are resolved once when the class loads; get() is then called during rendering.
     */
    protected static final Provider<HudLayerRenderer> renderQueueProvider = GuiceServices.getProvider(HudLayerRenderer.class);
    protected static final Provider<Renderer> pipelineProvider = GuiceServices.getProvider(Renderer.class);

    protected UiElement parent;
    protected List<UiElement> children;
    protected ParentWidget background;

    protected Transition transition;
    protected boolean transitionReplacesAlpha;
    protected boolean hidden;

    private float width;
    private float height;

    /**
     * Position in the parent's children list, or -1 when detached. addChildAt and removeChild keep
     * it in sync.
     */
    private int index = -1;

    /**
     * positionChild sets layoutX to the parent's offsetX plus its layoutX plus the child's offsetX
     * plus 0.1. For example, a parent with offsetX 5 and layoutX 10 and a child with offsetX 2
     * give the child a layoutX of 17.1.
     */
    protected float offsetX = 0;
    protected float layoutX = 0;

    protected float opacity = 1;

    protected float paddingLeft;
    protected float paddingTop;

    protected float marginLeft;
    protected float marginTop;

    protected float scale = 1;

    /**
     * Recomputed on every render by the layout and centering steps, and read by children and by
     * hit-testing.
     */
    protected float absoluteX;
    protected float absoluteY;

    protected boolean anchoredRight;
    protected boolean anchoredBottom;

    protected boolean horizontallyCentered;
    protected boolean verticallyCentered;

    protected boolean widthFromParent;
    protected boolean heightFromParent;

    /**
     * Used only by updateAnchoredSize, when the size is taken from the parent.
     */
    protected float rightMargin;
    protected float bottomMargin;

    protected Scissor parentScissorBox;
    protected Scissor scissorBox;

    protected boolean hovered;

    protected boolean forceHoverCheck;
    protected Consumer<UiElement> onHover;
    protected Consumer<UiElement> onClick;

    /**
     * State of button 0 at the previous render. It lets a press be detected as a fresh edge.
     */
    protected boolean mouseWasDown;
    protected boolean clickPending;

    protected static int instanceCount;

    public UiElement(ParentWidget background, float width, float height) {
        children = new ArrayList<>();
        this.background = background;
        this.width = width;
        this.height = height;
    }

    public UiElement() {
        children = new ArrayList<>();
    }

    public void addChild(UiElement child) {
        addChildAt(children.size(), child);
    }

    /**
     * The child's parent and index are set, it is inserted, and every later sibling is renumbered.
     * For example, inserting C at 1 into [A, B] gives [A, C, B] with B at index 2. A child still
     * listed under another parent keeps that entry.
     */
    public void addChildAt(int index, UiElement child) {
        child.adoptParent(this);
        child.index = index;

        children.add(index, child);

        for (int i = index + 1; i < children.size(); i++) {
            getChild(i).index = i;
        }

        onChildAdded(child.index);
    }

    public void addChildren(List<UiElement> children) {
        for (UiElement child : children) {
            addChild(child);
        }
    }

    public void render(float partialTick) {
        // The incoming value acts as alpha and is multiplied by opacity before the checks, so
        // opacity 0 skips this element and its whole subtree. For example, 0.8 with opacity 0.5
        // gives 0.4.
        partialTick *= opacity;

        if (hidden) {
            return;
        }

        if (partialTick == 0) {
            return;
        }

        // Sizing runs first because anchored layout and centering read this element's width and
        // height.
        updateAnchoredSize();

        layoutHorizontal();
        layoutVertical();

        // Runs after layout, so a centered axis overrides the margin-based position.
        centerHorizontally();

        // Hover must be known before the click state and the transition, which both read it.
        updateHover();
        updateClickState();

        float scale = this.scale;
        if (scale != 1) {
            RenderMatrices.pushStack();
            RenderMatrices.scale(scale, scale, 1);
        }

        // When a transition is set, its value replaces the incoming alpha for this element's own
        // drawing.
        float transitionPercent = applyTransition(partialTick);

        enqueueRender(transitionPercent);

        enableScissor();
        onDrawContent(transitionPercent);

        // With transitionReplacesAlpha, children receive the transition value instead of the
        // opacity-scaled alpha.
        if (transitionReplacesAlpha) {
            partialTick = transitionPercent;
        }

        renderChildren(partialTick);

        if (scale != 1) {
            RenderMatrices.popStack();
        }

        // The scale matrix is popped before the scissor is restored, keeping the push and pop
        // nested around the children.
        disableScissor();
    }

    protected void onHoverTick() {
        if (!hovered) {
            return;
        }
    }

    /**
     * Writes the fields directly, so the parent is not notified. For example, parent width 200,
     * rightMargin 10, marginLeft 5 and paddingLeft 5 give a width of 180.
     */
    protected void updateAnchoredSize() {
        if (widthFromParent) {
            width = getParentWidth() - rightMargin - marginLeft - paddingLeft;
        }

        if (heightFromParent) {
            height = getParentHeight() - bottomMargin - marginTop - paddingTop;
        }
    }

    /**
     * A click fires when button 0 is released after a fresh press that began while hovered; the
     * release itself need not be over the element. For example, one frame is hovered with the
     * button newly down, so clickPending is set. The next frame has the button up, so onClick runs
     * and the pending flag clears.
     */
    protected void updateClickState() {
        if (hovered) {
            if (!mouseWasDown && MouseHelper.isButtonDown(0)) {
                clickPending = true;
            }
        }

        if (clickPending && !MouseHelper.isButtonDown(0) && onClick != null) {
            onClick.accept(this);
        }

        if (!MouseHelper.isButtonDown(0)) {
            clickPending = false;
        }

        mouseWasDown = MouseHelper.isButtonDown(0);
    }

    /**
     * Hit-testing only happens while the parent is hovered or forceHoverCheck is set, so hover
     * propagates down from hovered ancestors. It uses the position computed earlier in this frame.
     */
    protected void updateHover() {
        float mouseY = (float) MouseHelper.getScaledMouseY();
        float mouseX = (float) MouseHelper.getScaledMouseX();

        if (!isParentHovered() && !forceHoverCheck) {
            hovered = false;
            return;
        }

        hovered = isPointInside(mouseX, mouseY, absoluteX, absoluteY, getWidth(), getHeight());
        if (hovered && onHover != null) {
            onHover.accept(this);
        }
    }

    /**
     * Converts GUI units to window pixels and flips y, because the GL scissor origin is the
     * bottom-left corner. For example, window height 720, scale 2, absoluteY 10 and height 50 give
     * y = 720 - 120 = 600.
     */
    protected void enableScissor() {
        if (scissorBox != null) {
            GL11.glEnable(GL11.GL_SCISSOR_TEST);

            int windowHeight = GameAccessUtil.getWindowHeight(class_310.method_1551());

            double scale = GameAccessUtil.getGuiScale(class_310.method_1551());

            this.scissorBox.x = (int) (absoluteX * scale);
            scissorBox.y = windowHeight - (int) ((absoluteY + height) * scale);
            scissorBox.width = (int) (getWidth() * scale);
            scissorBox.height = (int) (getHeight() * scale);

            scissorBox.apply();
        }
    }

    /**
     * The parent's box is re-read on each call. When this element clipped, the parent's box is
     * restored, or the test is disabled if the parent has none.
     */
    protected void disableScissor() {
        bindParentScissor();

        if (scissorBox != null) {
            if (parentScissorBox != null) {
                parentScissorBox.apply();
            } else {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
            }
        }
    }

    protected void renderChildren(float alpha) {
        for (UiElement child : children) {
            positionChild(child);
            child.render(alpha);
        }
    }

    protected void positionChild(UiElement child) {
        child.setLayoutX(this.offsetX + this.layoutX + child.offsetX + 0.1f);
    }

    protected boolean wasHovered() {
        return hovered;
    }

    /**
     * The transition is driven by hover over wall-clock time. A hover start records lastStart and
     * a hover end records lastEnd, and finished keeps the previous hover state so each edge is
     * seen once. Progress is the elapsed milliseconds divided by startTime, or currentTime when
     * leaving, clamped to 0..1. For example, 100 ms into a startTime of 200 gives 0.5, halfway
     * from startValue to endValue. The incoming alpha is returned only when there is no
     * transition.
     */
    protected float applyTransition(float alpha) {

        if (transition == null) {
            return alpha;
        }

        long millis = System.currentTimeMillis();

        if (!transition.finished && wasHovered()) {
            transition.lastStart = millis;
            transition.lastEnd = -1;
        } else if (transition.finished && !wasHovered()) {
            transition.lastEnd = millis;
            transition.lastStart = -1;
        }

        float alphaAdjusted = transition.startValue;

        if (transition.lastStart != -1) {
            float progress = MathUtils.saturate((float) (millis - transition.lastStart) / transition.startTime);
            alphaAdjusted = MathUtils.lerp(progress, transition.startValue, transition.endValue);
        } else if (transition.lastEnd != -1) {
            float progress = MathUtils.saturate((float) (millis - transition.lastEnd) / transition.currentTime);
            alphaAdjusted = MathUtils.lerp(progress, transition.endValue, transition.startValue);
        }

        transition.finished = wasHovered();

        return alphaAdjusted;
    }

    /**
     * Nothing is queued without a background or when its colour has zero alpha. The current model
     * matrix is copied into a new Matrix4f, so later stack changes do not alter the queued
     * element.
     */
    protected void enqueueRender(float alpha) {
        if (background == null) {
            return;
        }

        if (ColorUtil.getAlpha(background.getColorArgb()) == 0) {
            return;
        }

        ShapeStyle style = buildRenderState();

        HudLayerRenderer renderer = renderQueueProvider.get();

        renderer.submitForLayer(17L, new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                absoluteX,
                absoluteY,
                layoutX + offsetX,
                getWidth(),
                getHeight(),
                style
        ));
    }

    /**
     * HudPanelBackground backgrounds always get the maximum shadow and a flat colour. Other backgrounds
     * use a tinted texture region when they have a texture, and a flat colour otherwise.
     */
    private ShapeStyle buildRenderState() {
        ShapeStyle.ShapeStyleBuilder builder = ShapeStyle.ShapeStyleBuilder.defaults();

        if (background instanceof HudPanelBackground) {
            builder
                    .setMaxShadow()
                    .setBackground(new SolidColor(background.getColorArgb()));
        } else {
            if (background.getTexture() == null) {
                builder.setBackground(new SolidColor(background.getColorArgb()));
            } else {
                builder.setBackground(new TintedTextureRegion(background.getTexture(), background.getU(), background.getV(), background.getTextureWidth(), background.getTextureHeight(), background.getOffsetX(), background.getOffsetY(), background.getColorArgb()));
            }
        }

        return builder.build();
    }

    protected void onDrawContent(float alpha) {}

    /**
     * Clipping is active only for elements that call this; the box geometry is filled in on every
     * render.
     */
    public void initScissor() {
        scissorBox = new Scissor();
    }

    /**
     * Also handles vertical centering. The result is not divided by scale, unlike the margin
     * layout. For example, a parent at x 100 with width 200 and a child of width 50 give x 175.
     */
    protected void centerHorizontally() {
        if (horizontallyCentered) {
            this.absoluteX = getParentX() + (getParentWidth() - getWidth()) / 2;
        }

        if (verticallyCentered) {
            this.absoluteY = getParentY() + (getParentHeight() - getHeight()) / 2;
        }
    }

    /**
     * Divided by scale because drawing happens under the scale matrix, so the position lands where
     * it is meant to on screen. For example, parent y 40, marginTop 10 and scale 2 give 25, which
     * is drawn at 50. Bottom anchoring subtracts this element's height from the parent's bottom
     * edge.
     */
    protected void layoutVertical() {
        if (!anchoredBottom) {
            this.absoluteY = (getParentY() + marginTop + paddingTop) / scale;
        } else {
            float parentHeight = getParentHeight();
            this.absoluteY = (getParentY() + parentHeight - height - marginTop - paddingTop) / scale;
        }
    }

    protected void layoutHorizontal() {
        if (!anchoredRight) {
            this.absoluteX = (getParentX() + marginLeft + paddingLeft) / scale;
        } else {
            float parentWidth = getParentWidth();
            this.absoluteX = (getParentX() + parentWidth - width - marginLeft - paddingLeft) / scale;
        }
    }

    /**
     * Right and left share one flag, and top and bottom share another, so the latest call on each
     * axis wins.
     */
    public void setAnchorRight() {
        anchoredRight = true;
    }

    public void setAnchorTop() {
        anchoredBottom = false;
    }

    public void setAnchorLeft() {
        anchoredRight = false;
    }

    public void setAnchorBottom() {
        anchoredBottom = true;
    }

    /**
     * These accessors dereference parent, so they fail on an element with no parent unless a
     * subclass overrides them.
     */
    protected boolean isParentHovered() {
        return parent.hovered;
    }

    protected void bindParentScissor() {
        parentScissorBox = parent.scissorBox;
    }

    protected float getParentX() {
        return parent.absoluteX;
    }

    protected float getParentY() {
        return parent.absoluteY;
    }

    protected float getParentHeight() {
        return parent.getHeight();
    }

    protected float getParentWidth() {
        return parent.getWidth();
    }

    public void setOnClick(Consumer<UiElement> onClick) {
        this.onClick = onClick;
    }

    public boolean isHovered() {
        return hovered;
    }

    public void setOnHover(Consumer<UiElement> onHover) {
        this.onHover = onHover;
    }

    /**
     * Iterates backwards so each removal does not shift children that are still to be visited.
     */
    public void clearChildren() {
        for (int i=getChildCount()-1; i>-1; i--) {
            removeChild(getChild(i));
        }
    }

    /**
     * Children of other parents are ignored. Removal uses the stored index, later siblings are
     * renumbered, and the hook receives the old index before it is reset to -1.
     */
    public void removeChild(UiElement child) {
        if (child.parent != this) {
            return;
        }

        children.remove(child.index);

        for (int i = child.index; i < children.size(); i++) {
            children.get(i).index = i;
        }

        onChildRemoved(child.index);
        child.index = -1;
        child.parent = null;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no children.
     */
    public UiElement getFirstChild() {
        return children.get(0);
    }

    public UiElement getChild(int i) {
        return children.get(i);
    }

    public UiElement getParent() {
        return parent;
    }

    public int getIndex() {
        return index;
    }

    public int getChildCount() {
        return children.size();
    }

    /**
     * Sets only the field; the child is not added to the parent's list and its index is not
     * changed.
     */
    public void setParent(UiElement parent) {
        this.parent = parent;
    }

    public void setBackground(ParentWidget background) {
        this.background = background;
    }

    public @Nullable ParentWidget getBackground() {
        return background;
    }

    public boolean hasBackground() {
        return getBackground() != null;
    }

    public void setHorizontallyCentered(boolean centralized) {
        this.horizontallyCentered = centralized;
    }

    public void setVerticallyCentered(boolean centralized) {
        this.verticallyCentered = centralized;
    }

    private void adoptParent(UiElement parent) {
        this.parent = parent;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The parent is notified only on a real change. While hidden, getWidth and getHeight return 0,
     * so parent layouts treat the element as empty.
     */
    public void setHidden(boolean hidden) {
        boolean changed = hidden != this.hidden;

        this.hidden = hidden;

        if (parent != null && changed) {
            parent.onChildIndexChanged(index);
        }
    }

    public float getWidth() {
        if (hidden) {
            return 0;
        }
        return width;
    }

    public void setWidth(float width) {
        boolean widthChanged = width != this.width;
        this.width = width;

        if (widthChanged && parent != null) {
            parent.onChildIndexChanged(index);
        }
    }

    public float getHeight() {
        if (hidden) {
            return 0;
        }
        return height;
    }

    public void setHeight(float height) {
        boolean heightChanged = height != this.height;
        this.height = height;

        if (heightChanged && parent != null) {
            parent.onChildIndexChanged(index);
        }
    }

    public void setMargins(float marginLeft, float marginTop) {
        setMarginLeft(marginLeft);
        setMarginTop(marginTop);
    }

    protected void setChildPaddingLeft(UiElement child, float paddingLeft) {
        child.setPaddingLeft(paddingLeft);
    }

    protected void setChildPaddingTop(UiElement child, float paddingTop) {
        child.setPaddingTop(paddingTop);
    }

    protected void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    protected void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getLayoutX() {
        return layoutX;
    }

    /**
     * positionChild overwrites this on every render, so a value set from elsewhere lasts only
     * until the parent's next pass.
     */
    protected void setLayoutX(float LayoutX) {
        this.layoutX = LayoutX;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(float marginLeft) {
        boolean changed = marginLeft != this.marginLeft;
        this.marginLeft = marginLeft;

        if (changed && parent != null) {
            parent.onChildIndexChanged(index);
        }
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        boolean changed = marginTop != this.marginTop;
        this.marginTop = marginTop;

        if (changed && parent != null) {
            parent.onChildIndexChanged(index);
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * Unlike the size and margin setters, this does not notify the parent.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTransition(Transition transition, boolean transitionReplacesAlpha) {
        this.transition = transition;
        this.transitionReplacesAlpha = transitionReplacesAlpha;
    }

    public Transition getTransition() {
        return transition;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setSizeFromParent(boolean widthFromParent, boolean heightFromParent) {
        this.widthFromParent = widthFromParent;
        this.heightFromParent = heightFromParent;
    }

    /**
     * Notifies the parent even when the values are unchanged.
     */
    public void setRightBottomMargins(float rightMargin, float bottomMargin) {
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;

        if (parent != null) {
            parent.onChildIndexChanged(index);
        }
    }

    public void enableHoverCheck() {
        this.forceHoverCheck = true;
    }

    /**
     * The rectangle is half-open. For example, x 10 with width 20 contains 10 but not 30.
     */
    protected boolean isPointInside(float pointX, float pointY, float rectX, float rectY, float rectWidth, float rectHeight) {
        return pointX >= rectX && pointX < rectX + rectWidth && pointY >= rectY && pointY < rectY + rectHeight;
    }

    public UiElement getSelf() {
        return this;
    }

    /**
     * No-op hooks for subclasses. onChildIndexChanged is called with a child's index whenever that
     * child's visibility, size or margins change.
     */
    protected void onChildIndexChanged(int index) {}
    protected void onChildAdded(int index) {}
    protected void onChildRemoved(int index) {}

    public float getAbsoluteX() {
        return absoluteX;
    }

    public float getAbsoluteY() {
        return absoluteY;
    }
}
