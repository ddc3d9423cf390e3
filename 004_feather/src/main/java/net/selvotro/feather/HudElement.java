/*
 * Holds the size, container and hidden flag shared by HUD elements, while each subclass supplies
 * an AnchoredPosition through getLayoutContext() holding position, anchor, scale and enabled
 * state. Coordinate and scale getters read that context, and the scaled sizes combine the stored
 * width and height with its scale. Rendering through a HudRenderState runs layout hooks that
 * subclasses fill, and setEnabled notifies UpdateListener subscribers of changes.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

@FeatureFlag
public abstract class HudElement implements TransformedRenderer, HudElement3 {

    /**
     * Static and shared by every element, resolved once when the class loads; getScaledWidth and
     * getScaledHeight query its layer on each call.
     */
    protected static Provider<HudRenderer> configProvider = GuiceServices.getProvider(HudRenderer.class);
    protected HudContainer<?> container;
    protected int width;
    protected int height;
    /**
     * Only getRelativeX and getRelativeY read this, returning 0 when set; absolute and anchor
     * coordinates ignore it.
     */
    private boolean hidden = false;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void onInit() {

    }

    @Override
    public double getRelativeX() {
        if (this.hidden) {
            return 0;
        }
        double relX = getLayoutContext().getX(getScaledWidth());


        return relX;
    }

    @Override
    public double getRelativeY() {
        if (this.hidden) {
            return 0;
        }
        double relY = getLayoutContext().getY(getScaledHeight());


        return relY;
    }

    @Override
    public double getAbsoluteX() {
        // Anchor position measured against the window width, plus the stored relativeX offset.
        return this.getLayoutContext().anchor.getX(WindowHelper.getWidth()) + this.getLayoutContext().relativeX;
    }

    @Override
    public double getAbsoluteY() {
        return this.getLayoutContext().anchor.getY(WindowHelper.getHeight()) + this.getLayoutContext().relativeY;
    }

    @Override
    public String getTitle() {
        return getContainer().getHost().getMetadata().getTitle();
    }

    @Override
    public double getAnchorBottomY() {
        // Unlike getAbsoluteY, this measures the anchor against the element's own scaled height
        // rather than the window.
        double relY = getLayoutContext().anchor.getY(getScaledHeight());

        return relY;
    }

    @Override
    public double getAnchorRightX() {
        double relX = getLayoutContext().anchor.getX(getScaledWidth());

        return relX;
    }

    @Override
    public double getScale() {
        double contextScale = getLayoutContext().getScale();

        return contextScale;
    }

    @Override
    public void setX(double x) {
        this.getLayoutContext().x = x;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Defaults to getWidth; getRenderWidth and the non-overlay branch of getScaledWidth go through
     * this, so overriding it changes both.
     */
    public int getLayoutWidth() {
        return getWidth();
    }

    public int getLayoutHeight() {
        return getHeight();
    }

    @Override
    public int getRenderWidth() {
        return getLayoutWidth();
    }

    @Override
    public int getRenderHeight() {
        return getLayoutHeight();
    }

    @Override
    public final double getScaledWidth() {
        // In the HUD_OVERLAY layer the raw width is used, otherwise the layout width. With width
        // 100, layout width 120 and scale 1.5, this gives 150 in HUD_OVERLAY and 180 otherwise.
        double renderW = (this.configProvider.get().getLayer() == OverlayType.HUD_OVERLAY ? getWidth() : getLayoutWidth()) * getLayoutContext().getScale();
        return renderW;
    }

    @Override
    public final double getScaledHeight() {
        double renderH = (this.configProvider.get().getLayer() == OverlayType.HUD_OVERLAY ? getHeight() : getLayoutHeight()) * getLayoutContext().getScale();

        return renderH;
    }

    @MethodMarker
    public void layout(OverlayType displayMode, HudRenderState renderState) {

    }

    @MethodMarker
    public void layout(OverlayType displayMode) {

    }

    @Override
    @MethodMarker
    public void render(HudRenderState renderState) {
        // Rendering through a HudRenderState always lays out in MOD_LAYOUT mode.
        layout(OverlayType.MOD_LAYOUT, renderState);
    }

    public void render(RenderBufferSource buffer) {
        GuiRenderer.RectRenderer.drawRectWithDefaults(buffer, 0f, 0f, getWidth(), getHeight(), 0xFFFFFFFF);
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return this.getLayoutContext().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        // Only a real change writes the flag and fires the update event, so setting the current
        // value again notifies no one.
        if (getLayoutContext().enabled != enabled) {
            getLayoutContext().enabled = enabled;
            UpdateListener.EVENT.invoker().update(this);
        }
    }

    /**
     * Every position, scale and enabled method dereferences this result, so it must not return
     * null.
     */
    public abstract AnchoredPosition getLayoutContext();

    public void setContainer(HudContainer<?> container) {
        this.container = container;
    }

    public HudContainer<?> getContainer() {
        return container;
    }

    @Override
    public void setPosition(double x, double y) {

        getLayoutContext().setPosition(this, x, y);
    }

    @Override
    public void setPositionClamped(double x, double y) {
        getLayoutContext().setPositionClamped(this, x, y);
    }

    public boolean shouldRender() {
        return true;
    }

    public void reset2() {

    }

    public int getRefreshRate() {
        return 60;
    }


}
