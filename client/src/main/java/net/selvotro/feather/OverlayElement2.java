package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * An {@link AbstractTextOverlay} that, on the HUD overlay layer, mirrors its text,
 * size and text position into a shared {@link LabelElement} adapter and passes it
 * to {@link #renderAdapter(LabelElement)}.
 */
public abstract class OverlayElement2 extends AbstractTextOverlay {

    /** The shared adapter element, created lazily on the first HUD overlay render. */
    @Nullable
    private LabelElement labelElement;

    /** True while the adapter's style mirror may be stale relative to the settings. */
    private volatile boolean labelDirty = true;

    protected OverlayElement2() {
        super();
    }

    protected OverlayElement2(String prefix, String suffix) {
        super(prefix, suffix);
    }

    @Nullable
    @Override
    public SceneNode getTooltip() {
        // Null until the first HUD overlay render creates the adapter.
        return labelElement;
    }

    @Override
    public void countRender() {
        super.countRender();

        // resync the adapter's style on the next HUD overlay render
        labelDirty = true;
    }

    /**
     * Forces every overlay of {@code module} to resync its adapter element's style
     * on its next render.
     */
    public static void invalidateModule(HudModule2<?> module) {
        // Only flags each overlay. The style is reapplied on that overlay's next HUD overlay
        // render.
        for (AbstractLayoutElement element : module.getChildren()) {
            if (element instanceof OverlayElement2) {
                ((OverlayElement2) element).labelDirty = true;
            }
        }
    }

    @Override
    public void renderLayer(OverlayType layer) {
        // Base layers render first. The adapter work below runs only for HUD_OVERLAY while
        // FeatureToggles is enabled.
        super.renderLayer(layer);

        if (layer != OverlayType.HUD_OVERLAY || !FeatureToggles.isEnabled()) return;

        LabelElement adapter = labelElement;
        if (adapter == null) {
            // Nested overlay classes are named after their enclosing class, top-level ones after
            // themselves.
            Class<?> owner = getClass().getEnclosingClass();
            Class<?> resolved = owner != null ? owner : getClass();
            adapter = new LabelElement(resolved.getSimpleName());
            labelElement = adapter;
            // A fresh adapter has no style yet, so force the sync below.
            labelDirty = true;
        }

        if (labelDirty) {
            // Cleared before applyStyle, so an invalidation that arrives during the apply is kept
            // for the next render.
            labelDirty = false;
            adapter.applyStyle(backgroundConfig());
        }

        // Null or hidden text still updates the adapter with empty content, so old text is not
        // carried over.
        String content = this.text != null && this.isTextVisible() ? this.text : "";
        adapter.setContent(content, getWidth(), getHeight(), this.textX, this.textY);

        renderAdapter(adapter);
    }

    /**
     * Renders the overlay through the shared {@link LabelElement} adapter.
     *
     * @param adapter the shared adapter element, synced to this overlay's style and content
     */
    protected void renderAdapter(LabelElement adapter) {
    }
}
