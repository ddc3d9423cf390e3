/*
 * Draws a HUD widget's main panel through a WidgetAdapter during the HUD overlay pass, creating
 * the adapter on first use. It skips the draw only when the subclass gives a non-negative
 * getVersion(), the opacity and font generation are unchanged, the dirty flag is clear and
 * FrameStats2 is enabled. countRender() sets the dirty flag again. Input consumed during a draw
 * also leaves the flag set for the next pass.
 */
package net.selvotro.feather;

import com.google.common.collect.Iterables;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the main widget through a WidgetAdapter on the HUD overlay layer. It skips
 * re-rendering when version, opacity and generation all match the last render.
 */
public abstract class CachedOverlayWidget extends HudWidget {

    @Nullable
    private WidgetAdapter adapter;

    /**
     * Starts at -1, which can never match, because the skip only applies when the version is 0 or
     * more.
     */
    private long cachedVersion = -1;
    private float cachedScale = Float.NaN;
    private int cachedGeneration;
    /**
     * Starts true so the first pass always draws; after each draw it records whether that draw
     * consumed input.
     */
    private boolean dirty = true;
    @Nullable
    private FontGenerationTracker generationProvider;

    /**
     * Subclasses return a non-negative value that changes with their content to allow skipping;
     * the default -1 makes every pass redraw.
     */
    protected long getVersion() {
        return -1;
    }

    @Override
    public void countRender() {
        super.countRender();
        this.dirty = true;
    }

    @Override
    @Nullable
    public SceneNode getTooltip() {
        return this.adapter;
    }

    @Override
    public boolean isCacheable() {
        WidgetAdapter hudAdapter = this.adapter;
        return hudAdapter != null && hudAdapter.isMirrorable();
    }

    @Override
    public void renderLayer(OverlayType layer) {
        super.renderLayer(layer);
        if (!(layer == OverlayType.HUD_OVERLAY && FeatureToggles.isEnabled() && this.isEnabled())) {
            return;
        }
        // Draws only while this widget is still one of its parent's children.
        if (!Iterables.contains(this.getParent().getChildren(), this)) {
            return;
        }
        ResizablePanel widget = this.getMainWidget();
        if (widget == null) {
            return;
        }
        WidgetAdapter hudAdapter = this.adapter;
        if (hudAdapter == null) {
            // For a nested widget class the adapter is named after the enclosing class; for a
            // top-level class, after the class itself.
            Class<?> owner = this.getClass().getEnclosingClass();
            hudAdapter = new WidgetAdapter((owner != null ? owner : this.getClass()).getSimpleName());
            this.adapter = hudAdapter;
            this.dirty = true;
        }
        long version = this.getVersion();
        int generation = this.getGeneration();
        // With FrameStats2 disabled this branch is never taken, so every pass redraws.
        if (version >= 0 && version == this.cachedVersion && !this.dirty && Float.compare(this.opacity, this.cachedScale) == 0 && generation == this.cachedGeneration && FrameStats2.isEnabled()) {
            FrameStats2.increment();
            return;
        }
        Widget.clearInputConsumed();
        hudAdapter.renderWidget(widget, this.opacity);
        // If the draw consumed input, the next pass redraws even when nothing else has changed.
        this.dirty = Widget.isInputConsumed();
        this.cachedVersion = version;
        this.cachedScale = this.opacity;
        this.cachedGeneration = generation;
    }

    /**
     * Looks the tracker up through GuiceServices on first call and reuses it afterwards.
     */
    private int getGeneration() {
        FontGenerationTracker generation = this.generationProvider;
        if (generation == null) {
            generation = GuiceServices.getInstance(FontGenerationTracker.class);
            this.generationProvider = generation;
        }
        return generation.getCount();
    }
}
