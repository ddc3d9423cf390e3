package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;

/**
 * Renders placed elements. All vertex data shares one allocator, and reset() rewinds it only when
 * every block has been freed.
 */
public class PlacedElementRenderer implements LocalService, EffectRenderer<PlacedElement> {
    private final Provider<CoreModule> deviceProvider;
    private final BatchBufferAllocator bufferAllocator;

    // Rectangular shape renderer
    private final RectRenderer2 shapeRenderer;
    // Texture image renderer
    private final RectRenderer imageRenderer;
    // Rounded rectangle renderer
    private final RoundRectBrushRenderer brushRenderer;

    public PlacedElementRenderer(
            final Provider<CoreModule> moduleConfig,
            final LayoutManager layoutManager
    ) {
        this.deviceProvider = moduleConfig;
        // 512 * 1024 = 524288 bytes, shared by the submissions of all three renderers.
        this.bufferAllocator = new BatchBufferAllocator(512 * 1024);

        this.shapeRenderer = new RectRenderer2(layoutManager);
        this.imageRenderer = new RectRenderer(layoutManager);
        // The rounded renderer draws through the two plain renderers instead of owning its own.
        this.brushRenderer = new RoundRectBrushRenderer(moduleConfig, shapeRenderer, imageRenderer);
    }

    @Override
    public void update(final List<PlacedElement> elements, final long widthScaled, final float height, final ItemSubmitter pageHeight) {
        for (final PlacedElement element : elements) {
            this.renderElement(element, widthScaled, height, pageHeight);
        }
    }

    public void renderElement(
            final PlacedElement element,
            final long windowWidth,
            final float windowHeight,
            final ItemSubmitter stack
    ) {
        // Null bounds take the plain path. Bounds with all sides at Float.MAX_VALUE also take it
        // while the configured mode is 0.
        final boolean isBounded = element.state.shadow != null && !this.isUnbounded(element.state.shadow);
        if (isBounded) {
            this.renderWithBounds(stack, element, element.state.shadow, windowWidth, windowHeight);
        } else {
            this.renderWithoutBounds(stack, element, windowWidth, windowHeight);
        }
    }

    @Override
    public void reset() {
        // Throws if any allocated block was not freed. Every builder from this allocator must be
        // closed before the reset.
        this.bufferAllocator.reset();
    }

    /**
     * Requires all four sides at Float.MAX_VALUE and mode 0. With any other mode, even max-valued
     * bounds go down the rounded path.
     */
    private boolean isUnbounded(final Margin4f bounds) {
        final boolean coordsUnbounded = bounds.top == Float.MAX_VALUE
                && bounds.right == Float.MAX_VALUE
                && bounds.left == Float.MAX_VALUE
                && bounds.bottom == Float.MAX_VALUE;
        final boolean defaultMode = this.deviceProvider.get().getConfig().backgroundRadius == 0;
        return coordsUnbounded && defaultMode;
    }

    private void renderWithBounds(
            final ItemSubmitter submitter,
            final PlacedElement element,
            final Margin4f bounds,
            final long windowWidth,
            final float windowHeight
    ) {
        // Radii are resolved once, so the background and the border share the same corners.
        final RoundRectBrushRenderer.RoundRectSettings settings = this.brushRenderer.resolveRadii(bounds, element.height);

        if (element.state.background instanceof PairKey) {
            this.brushRenderer.drawRoundedRect(submitter, this.bufferAllocator, element, (PairKey) element.state.background, settings, windowWidth, windowHeight);
        } else if (element.state.background instanceof SolidColor) {
            this.brushRenderer.drawSolidRoundedRect(submitter, this.bufferAllocator, element, (SolidColor) element.state.background, settings, windowWidth, windowHeight);
        } else if (element.state.background != null) {
            // On this path an unknown brush type goes to Assert.fail. The plain path throws
            // UnsupportedOperationException instead.
            Assert.fail("Unsupported background brush type: " + element.state.background.getClass().getName());
        }

        if (element.state.overlay == null) {
            return;
        }
        // Only SolidColor borders are drawn. Any other non-null border type throws.
        if (element.state.overlay instanceof SolidColor) {
            this.brushRenderer.drawBorder(submitter, this.bufferAllocator, element, settings.radius,
                    (SolidColor) element.state.overlay, element.state.borderWidth, windowWidth, windowHeight);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    private void renderWithoutBounds(
            final ItemSubmitter submitter,
            final PlacedElement element,
            final long windowWidth,
            final float windowHeight
    ) {
        // A null background draws nothing here, but a non-null border is still drawn below.
        if (element.state.background instanceof SolidColor) {
            this.shapeRenderer.submit(submitter, this.bufferAllocator, element, (SolidColor) element.state.background, windowWidth, windowHeight);
        } else if (element.state.background instanceof HashKey) {
            this.shapeRenderer.submit(submitter, this.bufferAllocator, element, (HashKey) element.state.background, windowWidth, windowHeight);
        } else if (element.state.background instanceof TintedTextureRegion) {
            this.imageRenderer.submitRect(submitter, this.bufferAllocator, element, (TintedTextureRegion) element.state.background, windowWidth, windowHeight);
        } else if (element.state.background instanceof TintedSprite) {
            this.imageRenderer.submitMaterialRect(submitter, this.bufferAllocator, element, (TintedSprite) element.state.background, windowWidth, windowHeight);
        } else if (element.state.background != null) {
            throw new UnsupportedOperationException();
        }

        if (element.state.overlay == null) {
            return;
        }
        if (element.state.overlay instanceof SolidColor) {
            this.shapeRenderer.submitOutline(submitter, this.bufferAllocator, element,
                    (SolidColor) element.state.overlay, element.state.borderWidth, windowWidth, windowHeight);
        } else {
            throw new UnsupportedOperationException();
        }
    }

}
