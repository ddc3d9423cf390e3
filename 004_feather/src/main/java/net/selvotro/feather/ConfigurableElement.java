package net.selvotro.feather;

import net.selvotro.vendor.javax.annotation.Nullable;

/**
 * Represents a HUD element backed by a UI component and styled by a persistent
 * {@link BackgroundSettings} object.
 * <p>
 * The element is only enabled while its configuration is enabled, its component is
 * present and visible, and it is not suppressed by a zero scale.
 */
public abstract class ConfigurableElement extends HudElement {
    protected float scale = 1.0f;
    protected boolean suppressed = false;

    /** Whether the component is present and not hidden. */
    protected boolean hasConfig = false;

    protected boolean lastEnabled = false;
    protected boolean effectiveEnabled = false;

    /**
     * Runs during superclass construction, before subclass fields are set, so the layout context
     * or stats may not exist yet.
     */
    public ConfigurableElement() {
        this.syncEnabled();
        this.updateAvailability();
    }

    protected void syncEnabled() {
        try {
            // A failure to reach the layout context this early is treated as "not ready", and
            // nothing is changed.
            if (this.getLayoutContext() == null) return;
        } catch (NullPointerException e) { return; }

        // super is used because isEnabled here returns the derived state and not the configured
        // one.
        boolean currentConfig = super.isEnabled();

        if (this.lastEnabled != currentConfig) {
            this.lastEnabled = currentConfig;
            this.refreshEnabled();
        }
    }

    protected void updateAvailability() {
        // Until a visible component is present, the element stays unavailable and disabled.
        boolean newState = this.getComponent() != null && !this.getComponent().isHidden();

        if (this.hasConfig != newState) {
            this.hasConfig = newState;
            this.refreshEnabled();
        }
    }

    protected void setSuppressed(boolean suppressed) {
        if (suppressed != this.suppressed) {
            this.suppressed = suppressed;
            this.refreshEnabled();
        }
    }

    protected void refreshEnabled() {
        // Enabled only if the configuration is enabled, the component is present and visible, and
        // the element is not suppressed. Listeners fire only when this result changes.
        boolean finalState = this.lastEnabled && this.hasConfig && !suppressed;

        if (this.effectiveEnabled != finalState) {
            this.effectiveEnabled = finalState;
            UpdateListener.EVENT.invoker().update(this);
        }
    }

    @Override
    public boolean isEnabled() { return this.effectiveEnabled; }

    @Override
    public void onInit() {
        super.onInit();
        this.syncEnabled();
        this.updateAvailability();
        this.applyStyleSettings();
    }

    @Override
    public void reset2() {
        this.updateAvailability();
    }

    /**
     * Applies a uniform scale to the HUD element; a scale of zero suppresses it.
     *
     * @param scale the scale factor to apply (e.g., 1.0f = 100%)
     */
    public void setScale(float scale) {
        this.scale = scale;
        // Only exactly zero suppresses; a negative or tiny scale does not.
        this.setSuppressed(scale == 0.0f);
    }


    @Nullable
    public abstract ResizablePanel getComponent();

    @Override
    public int getWidth() {
        UiElement component = this.getComponent();
        if (component == null) return 0;
        // The size is rounded up, so 12.2 gives 13.
        return this.width = (int) Math.ceil(component.getWidth());
    }

    @Override
    public int getHeight() {
        UiElement component = this.getComponent();
        if (component == null) return 0;
        return this.height = (int) Math.ceil(component.getHeight());
    }

    protected void applyStyleSettings() {
        BackgroundSettings stats;
        try {
            // Stats may be unreachable before the subclass is ready; styling is then skipped.
            stats = this.getStats();
            if (stats == null) return;
        } catch (NullPointerException e) { return; }

        ResizablePanel component = this.getComponent();
        if (component == null) return;

        this.applyStyle(component, stats);
    }

    protected void applyStyle(UiElement component, BackgroundSettings stats) {
        // Existing content is reused so its state is kept; a new paint is created only when there
        // is none.
        BorderedSprite paint = component.hasContent() ? component.getContent() : new CosmeticSlotWidget();

        paint.setColor(stats.backgroundColor);

        // borderColor must be non-null whenever border is on.
        if (stats.border)
            paint.setBorder(true, stats.borderColor.getRGB(), (float) stats.borderThickness);
        else
            paint.setHasBorder(false);

        // Turning the background off removes the content entirely; the paint is not kept.
        if (stats.background)
            component.setContent(paint);
        else
            component.setContent(null);
    }

    protected abstract void render(OverlayType mode);

    @Override
    public void layout(OverlayType mode) { this.render(mode); }

    /**
     * The component must be present here, as it is not null-checked.
     */
    @Override
    public void layout(OverlayType mode, HudRenderState renderState) { getComponent().render(renderState, this.scale); }

    @Override
    public void render(HudRenderState renderState) { this.layout(OverlayType.MOD_LAYOUT, renderState); }

    @Override
    public void render(RenderBufferSource source) {
        BackgroundSettings stats;
        try {
            stats = this.getStats();
        } catch (NullPointerException e) { return; }

        // The background is drawn only when stats exist and the background setting is on.
        if (stats != null && stats.background)
            super.render(source);
    }

    /**
     * Returns the persistent style settings tied to this HUD element.
     *
     * @return the element's style settings
     */
    public abstract BackgroundSettings getStats();

    @Override
    public AnchoredPosition getLayoutContext() { return this.getStats(); }
}
