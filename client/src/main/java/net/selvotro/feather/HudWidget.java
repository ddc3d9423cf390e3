/*
 * Base for HUD elements that wrap one main widget. The effective enabled flag is the AND of the
 * config's enabled state, the widget being present and not disabled, and not being invisible.
 * UpdateListener fires only when that flag differs from the last announced value. Each countRender
 * pass re-reads the config and widget state and applies the background settings. renderLayer wraps
 * drawing in a batch, so changes made while a layer draws produce at most one notification when
 * the batch ends.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.annotation.Nullable;

public abstract class HudWidget extends AbstractLayoutElement {
	protected float opacity = 1.0F;
	protected boolean invisible = false;
	protected boolean widgetEnabled = false;
	protected boolean configEnabled = false;
	protected boolean enabled = false;
	/**
	 * Last value announced to UpdateListener; notifyStateChanged compares against this, not
	 * against the previous value of enabled.
	 */
	private boolean lastEnabled = false;
	private boolean batching;

	/**
	 * Both syncs call overridable methods before subclass fields are initialized; a null config, a
	 * caught NullPointerException or a null main widget leaves the matching flag false.
	 */
	public HudWidget() {
		this.syncConfigEnabled();
		this.syncWidgetEnabled();
	}

	protected void syncConfigEnabled() {
		AnchoredPosition config;
		// A NullPointerException from getConfig is treated like a missing config and leaves
		// configEnabled unchanged.
		try {
			config = this.getConfig();
		} catch (NullPointerException _t) {
			return;
		}

		if (config == null) {
			return;
		}

		// Calls the parent's isEnabled, not the override below, to get the config's own setting
		// rather than the combined flag.
		boolean isConfigEnabled = super.isEnabled();
		if (this.configEnabled != isConfigEnabled) {
			this.configEnabled = isConfigEnabled;
			this.updateEnabled();
		}
	}

	protected void syncWidgetEnabled() {
		boolean isWidgetEnabled = (this.getMainWidget() != null) && (!getMainWidget().isDisabled());
		if (this.widgetEnabled != isWidgetEnabled) {
			this.widgetEnabled = isWidgetEnabled;
			this.updateEnabled();
		}
	}

	protected void setInvisible(boolean hidden) {
		if (hidden != this.invisible) {
			this.invisible = hidden;
			this.updateEnabled();
		}
	}

	protected void updateEnabled() {
		// Example: config enabled and widget enabled but alpha 0 gives invisible true, so enabled
		// is false.
		this.enabled = (this.configEnabled && this.widgetEnabled && !this.invisible);
		// While batching, the notification is deferred to endBatch, which compares only the final
		// state.
		if (!this.batching) {
			this.notifyStateChanged();
		}
	}

	protected final void beginBatch() {
		this.batching = true;
	}

	/**
	 * Batches do not nest: an inner endBatch clears the flag, so later changes in an outer batch
	 * notify at once.
	 */
	protected final void endBatch() {
		this.batching = false;
		this.notifyStateChanged();
	}

	public final void batchUpdate(Runnable change) {
		this.beginBatch();

		// The finally block clears the batch flag and announces any change even if the change
		// throws.
		try {
			change.run();
		} finally {
			this.endBatch();
		}

	}

	private void notifyStateChanged() {
		if (this.lastEnabled != this.enabled) {
			this.lastEnabled = this.enabled;
			UpdateListener.EVENT.invoker().update(this);
		}
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void countRender() {
		super.countRender();
		this.syncConfigEnabled();
		this.syncWidgetEnabled();
		this.applyConfigToWidget();
	}

	@Override
	public void onWidgetUpdated() {
		this.syncWidgetEnabled();
	}

	public void setAlpha(float alpha) {
		this.opacity = alpha;
		// Only an alpha of exactly 0 hides the widget; any other value keeps it enabled and is
		// passed to render as opacity.
		this.setInvisible(alpha == 0.0F);
	}

	public abstract @Nullable ResizablePanel getMainWidget();

	@Override
	public int getWidth() {
		Widget mainWidget = this.getMainWidget();

		if (mainWidget == null) {
			return 0;
		} else {
			// Rounds up and caches the result in width; for example, an effective width of 10.2
			// gives 11.
			return this.width = (int) Math.ceil(mainWidget.getEffectiveWidth());
		}
	}

	@Override
	public int getHeight() {
		Widget mainWidget = this.getMainWidget();

		if (mainWidget == null) {
			return 0;
		} else {
			return this.height = (int) Math.ceil(mainWidget.getEffectiveHeight());
		}
	}

	protected void applyConfigToWidget() {
		BackgroundConfig config;
		try {
			config = this.getStats();
		} catch (NullPointerException _t) {
			return;
		}

		if (config == null) {
			return;
		}

		Widget mainWidget = this.getMainWidget();

		if (mainWidget == null) {
			return;
		}

		this.applyBackground(mainWidget, config);
	}

	protected void applyBackground(Widget widget, BackgroundConfig config) {
		ColoredSprite background;
		// Reuses the widget's existing background so its other settings are kept; otherwise a
		// fresh SizedWidget is configured.
		if (widget.hasBackground()) {
			background = widget.getBackground();
		} else {
			background = new SizedWidget();
		}

		background.setColor(config.backgroundColor);

		if (config.border) {
			background.setBorder(true, config.borderColor.getRGB(), (float) config.borderThickness);
		} else {
			background.setShowBorder(false);
		}

		// Color and border are written first either way, but with background off the widget's
		// background is set to null.
		if (config.background) {
			widget.setBackground(background);
		} else {
			widget.setBackground((ColoredSprite) null);
		}

	}

	protected abstract void drawLayer(OverlayType layer);

	@Override
	public void renderLayer(OverlayType layer) {
		this.beginBatch();

		try {
			this.drawLayer(layer);
		} finally {
			this.endBatch();
		}

	}

	@Override
	public void renderWidget(OverlayType layer, GuiContext context) {
		// getMainWidget is dereferenced without a null check here.
		this.getMainWidget().render(context, this.opacity);
	}

	@Override
	public void applyState(GuiContext guiFrameContext) {
		this.renderWidget(OverlayType.MOD_LAYOUT, guiFrameContext);
	}

	@Override
	public void renderBlur(BufferSource blurBufferSource, ZLayerMatrixStack matrixStack) {
		BackgroundConfig config;
		try {
			config = this.getStats();
		} catch (NullPointerException _t) {
			return;
		}

		// Blur is drawn only behind widgets whose config has the background turned on.
		if (config == null || !config.background) {
			return;
		}

		super.renderBlur(blurBufferSource, matrixStack);
	}

	public abstract BackgroundConfig getStats();

	@Override
	public AnchoredPosition getConfig() {
		return this.getStats();
	}
}
