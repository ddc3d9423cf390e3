package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

import org.jetbrains.annotations.Nullable;

/**
 * Base for HUD elements. Position, scale and enabled state live in the AnchoredPosition from
 * getConfig(); the element itself holds only its size and its module. Note the naming of the
 * Scalable getters: getY2 gives the left edge and getX2 the top edge, as their callers read them.
 */
public abstract class AbstractLayoutElement implements Scalable {

    /**
     * Counts frames in which the layer cache rendered; shared by all elements.
     */
    private static int renderCount;

    /**
     * Shared by all elements; read on every scaled size call to learn the layer being drawn.
     */
    protected static Provider<SceneHudRenderer> hudRenderer = GuiceServices.getProvider(SceneHudRenderer.class);

    protected HudModule2<?> parent;
    protected int width;
    protected int height;

    /**
     * True only while the element is being drawn into the cache atlas.
     */
    protected boolean cachedRender;

    public static void incrementRenderCount() {
        renderCount++;
    }

    public static int getRenderCount() {
        return renderCount;
    }

    /**
     * Position, scale and enabled state are all read from this, so it must not return null.
     */
    public abstract AnchoredPosition getConfig();

    public void initialize() {
    }

    public void onClose() {
    }

    public void onConfigChanged() {
    }

    public void onWidgetUpdated() {
    }

    /**
     * Called once per rendered frame before the element is drawn.
     */
    public void countRender() {
    }

    /**
     * Lays the element out for the given layer; drawing happens in render.
     */
    public void renderLayer(OverlayType layer) {
    }

    public void prepare(OverlayType layer) {
        this.renderLayer(layer);
    }

    public void render(OverlayType layer, GuiContext context) {
        this.renderWidget(layer, context);
    }

    public void renderWidget(OverlayType layer, GuiContext context) {
    }

    public void applyState(GuiContext context) {
        this.render(OverlayType.MOD_LAYOUT, context);
    }

    /**
     * Draws the element's box into the blur mask, so the backdrop is blurred behind it.
     */
    public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {
        ShapeRenderer2.RectDrawer.drawRoundedRect(blurBufferSource, matrixStack.createTransform(), 0.0F, 0.0F,
                (float) this.getWidth(), (float) this.getHeight(), -1);
    }

    /**
     * A widget inside the element asked for a new layout, so the element re-reads its widget.
     */
    public void onChildLayoutRequested() {
        this.onWidgetUpdated();
    }

    /**
     * The widget tree the element draws, or null when it draws by hand.
     */
    public @Nullable Widget getMainWidget() {
        return null;
    }

    /**
     * The retained scene subtree of this element, or null when it draws directly.
     */
    public @Nullable SceneNode getTooltip() {
        return null;
    }

    public boolean isCacheable() {
        return true;
    }

    /**
     * With the atlas cache switched on, cacheable elements are drawn into the atlas instead of
     * directly.
     */
    public boolean usesAtlasCache() {
        return this.isCacheable();
    }

    public boolean requiresProbe() {
        return false;
    }

    public boolean shouldRender() {
        return true;
    }

    public boolean isRepositionable() {
        return true;
    }

    public long getOwnCost() {
        return 1L;
    }

    public int getPriority() {
        return 0;
    }

    public int getRefreshRate() {
        return 60;
    }

    public int getTargetFps() {
        return this.getRefreshRate();
    }

    public void setCachedRender(boolean cachedRender) {
        this.cachedRender = cachedRender;
    }

    public boolean isEnabled() {
        return this.getConfig().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        // The update event fires only on an actual change.
        if (this.getConfig().enabled != enabled) {
            this.getConfig().enabled = enabled;
            UpdateListener.EVENT.invoker().update(this);
        }
    }

    public void setParentScreen(HudModule2<?> parent) {
        this.parent = parent;
    }

    public HudModule2<?> getParent() {
        return this.parent;
    }

    public HudModule2<?> getModule() {
        return this.parent;
    }

    @Override
    public String getTitle() {
        return TextUtils.translate(this.getParent().getFeatherHandler().secondaryType().translationKey());
    }

    public double getX() {
        return this.getConfig().getX(this.getScaledWidth());
    }

    public double getY() {
        return this.getConfig().getY(this.getScaledHeight());
    }

    @Override
    public double getY2() {
        return this.getX();
    }

    @Override
    public double getX2() {
        return this.getY();
    }

    @Override
    public double getAnchorX() {
        AnchoredPosition config = this.getConfig();
        return config.anchor.getX(WindowInfo.getFramebufferWidth()) + config.relativeX;
    }

    @Override
    public double getAnchorY() {
        AnchoredPosition config = this.getConfig();
        return config.anchor.getY(WindowInfo.getFramebufferHeight()) + config.relativeY;
    }

    /**
     * The anchor's point inside the element's own scaled box.
     */
    @Override
    public double getOffsetX() {
        return this.getConfig().anchor.getX(this.getScaledWidth());
    }

    @Override
    public double getOffsetY() {
        return this.getConfig().anchor.getY(this.getScaledHeight());
    }

    @Override
    public double getScale() {
        return this.getConfig().getScale();
    }

    @Override
    public void setScale(double scale) {
        this.getConfig().scale = scale;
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
     * The last size stored in the fields, which subclasses computing their size from a widget
     * keep up to date; it may differ from what getWidth reports now.
     */
    public int getConfiguredWidth() {
        return this.width;
    }

    public int getConfiguredHeight() {
        return this.height;
    }

    /**
     * The size used outside the HUD overlay, e.g. sample content shown in the layout editor.
     */
    public int getLayoutWidth() {
        return this.getWidth();
    }

    public int getLayoutHeight() {
        return this.getHeight();
    }

    public int getRenderWidth() {
        return this.getWidth();
    }

    public int getRenderHeight() {
        return this.getHeight();
    }

    /**
     * HUD_OVERLAY uses the drawn width; other layers use getLayoutWidth, which subclasses may
     * override. With width 100 and scale 1.5, the result is 150.0.
     */
    @Override
    public final double getScaledWidth() {
        return (this.isHudOverlay() ? this.getWidth() : this.getLayoutWidth()) * this.getScale();
    }

    @Override
    public final double getScaledHeight() {
        return (this.isHudOverlay() ? this.getHeight() : this.getLayoutHeight()) * this.getScale();
    }

    private boolean isHudOverlay() {
        SceneHudRenderer renderer = hudRenderer.get();
        return renderer == null || renderer.getRenderLayer() == OverlayType.HUD_OVERLAY;
    }

    /**
     * x and y are the element's top-left corner.
     */
    @Override
    public void setOffset(double x, double y) {
        this.getConfig().setPosition(this, x, y);
    }

    /**
     * x and y are the element's centre.
     */
    public void setCenteredPosition(double x, double y) {
        this.getConfig().setCenteredPosition(this, x, y);
    }

    @Override
    public void setPosition(double x, double y) {
        this.setCenteredPosition(x, y);
    }
}
