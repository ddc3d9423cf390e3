/*
 * Base class for HUD elements that delegate drawing to a resizable widget supplied by a subclass,
 * together with that subclass's HudStyleSettings. It derives visibility and size from the widget.
 * After each parent tick, it pushes the style's background colour, border and background switch
 * onto the widget. Layout calls are forwarded to the subclass's renderLayer. Rendering draws the
 * widget at the current scale inside a pushed pose. The same style object is returned as the
 * element's layout.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.annotation.Nullable;
import net.minecraft.class_4587;

public abstract class AbstractHudElement2 extends AbstractHudElement {

    /**
     * Scale handed to the widget's render; zero or a negative value makes isRenderable return
     * false.
     */
    protected float scale = 1f;

    @Override
    public boolean isRenderable() {
        var renderer = getWidget();
        return renderer != null && !renderer.isHidden() && scale > 0;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * May return null; the size getters then return 0, isRenderable returns false and applyStyle
     * does nothing.
     */
    public abstract @Nullable ResizableWidget getWidget();

    @Override
    public int getHeight() {
        var renderer = getWidget();
        if (renderer == null) return 0;
        // Rounds the widget's fractional size up, so 12.1 becomes 13, and stores the result in an
        // inherited field as well as returning it.
        return width = (int) Math.ceil(renderer.getWidth());
    }

    @Override
    public int getWidth() {
        var renderer = getWidget();
        if (renderer == null) return 0;
        return height = (int) Math.ceil(renderer.getHeight());
    }

    @Override
    public void onTick() {
        super.onTick();
        // Restyling on every tick keeps the widget in step with edits to the style settings
        // without any separate change notification.
        applyStyle();
    }

    protected void applyStyle() {
        var style = getRenderer();
        var renderer = getWidget();
        if (renderer == null) return;
        applyStyleTo(renderer, style);
    }

    protected void applyStyleTo(final UiElement element, final HudStyleSettings style) {
        final ParentWidget background;
        // An attached background is reused and changed in place. Otherwise a new
        // HudPanelBackground is configured, and it is attached only if style.background is on.
        if (element.hasBackground()) {
            background = element.getBackground();
        } else {
            background = new HudPanelBackground();
        }
        background.setColor(style.backgroundColor);
        // The border is drawn as the background's shadow, using borderColor's RGB and
        // borderThickness converted to float; with the border off, the shadow is disabled.
        if (style.border) {
            background.configureShadow(true, style.borderColor.getRGB(), (float) style.borderThickness);
        } else {
            background.setShadowEnabled(false);
        }
        // Passing null detaches the background, so turning style.background off removes a
        // previously attached one on the next tick.
        if (style.background) {
            element.setBackground(background);
        } else {
            element.setBackground(null);
        }
    }

    protected abstract void renderLayer(net.selvotro.feather.LayoutMode layout);

    @Override
    public void onLayout(net.selvotro.feather.LayoutMode layout) {
        renderLayer(layout);
    }

    @Override
    public void applyTransform(float marginX, float marginY, float offsetX, float scale) {
        // Scale, margins and X offset are written straight onto the widget. popTransform is
        // therefore empty, since nothing is pushed that needs undoing.
        UiElement renderer = getWidget();
        renderer.setScale(scale);
        renderer.setMargins(marginX, marginY);
        renderer.setOffsetX(offsetX);
    }

    @Override
    public void popTransform() {}

    @Override
    public void renderElement(net.selvotro.feather.LayoutMode layout, class_4587 matrices) {
            // The widget render sits between a push and a matching pop of the given matrices'
            // pose, so the pose stack is left balanced for later drawing.
            RenderMatrices.pushPose(matrices);
        getWidget().render(scale);
            RenderMatrices.popPose();

    }

    @Override
    public void render(class_4587 matrices) {
        // A plain render call always uses MOD_LAYOUT mode.
        renderElement(net.selvotro.feather.LayoutMode.MOD_LAYOUT, matrices);
    }

    @Override
    public void drawBackground(final CubeRenderer buffer) {
        // The inherited background is drawn only when the style's background switch is on.
        if (!getRenderer().background) return;
        super.drawBackground(buffer);
    }

    /**
     * This settings object drives both the per-tick styling and the layout returned by getLayout.
     */
    public abstract HudStyleSettings getRenderer();

    @Override
    public HudLayout getLayout() {
        return getRenderer();
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
}
