/*
 * Draws circle effects for a list of ColoredPosition entries by handing each entry's background,
 * and its optional border, to sub-renderers that share one BatchBufferAllocator. SolidColor fills
 * go to CircleRenderer and TintedTextureRegion fills to CircleRenderer2. A border is a further
 * CircleRenderer pass through renderExpanded with the entry's borderWidth.
 */
package net.selvotro.feather;

import java.util.List;

public class CircleRenderer3 implements EffectRenderer<ColoredPosition> {
    private final BatchBufferAllocator buffer;
    private final CircleRenderer ringRenderer;
    private final CircleRenderer2 discRenderer;

    public CircleRenderer3(LayoutManager layoutManager) {
        // 1048576 / 2 evaluates to 524288, the size given to the allocator that both sub-renderers
        // write through.
        this.buffer = new BatchBufferAllocator(1048576 / 2);
        this.ringRenderer = new CircleRenderer(layoutManager);
        this.discRenderer = new CircleRenderer2(layoutManager);
    }

    @Override
    public void update(List<ColoredPosition> effect, long time, float partialTicks, ItemSubmitter consumer) {
        for (ColoredPosition position : effect) {
            this.renderCircle(position, time, partialTicks, consumer);
        }
    }

    public void renderCircle(ColoredPosition position, long time, float partialTicks, ItemSubmitter consumer) {
        // Returning here also skips the border, so an entry without a background draws nothing
        // even when it has an overlay.
        if (position.renderType.background == null) {
            return;
        }
        // SolidColor backgrounds go to the ring renderer and TintedTextureRegion backgrounds to the disc
        // renderer. Any other type fails the assertion.
        if (position.renderType.background instanceof SolidColor) {
            this.ringRenderer.render(consumer, this.buffer, position, (SolidColor) position.renderType.background, time, partialTicks);
        } else if (position.renderType.background instanceof TintedTextureRegion) {
            this.discRenderer.drawCircle(consumer, this.buffer, position, (TintedTextureRegion) position.renderType.background, time, partialTicks);
        } else {
            Assert.fail("Not implemented for Circle Data background: " + position.renderType.background.getClass());
        }
        // The border is drawn after the background, using borderWidth. Only SolidColor borders are
        // handled.
        if (position.renderType.overlay != null) {
            if (position.renderType.overlay instanceof SolidColor) {
                this.ringRenderer.renderExpanded(consumer, this.buffer, position, (SolidColor) position.renderType.overlay, position.renderType.borderWidth, time, partialTicks);
            } else {
                Assert.fail("Not implemented for Circle Data border: " + position.renderType.overlay.getClass());
            }
        }
    }

    /**
     * Left empty: the allocator and both sub-renderers are kept for the object's whole lifetime.
     */
    @Override
    public void reset() {
    }
}
