/*
 * Draws circle elements by choosing a renderer for each element's background brush and then, if
 * one is set, for its border brush. A solid colour background goes to the texture renderer, a
 * texture brush background goes to the gradient renderer, and any other brush type only logs a
 * warning. Borders are drawn only for solid colour brushes, through the same texture renderer.
 * Both renderers receive one image cache that is shared by every element this instance draws.
 */
package net.selvotro.feather;

import java.util.List;

public class CircleDataRenderer implements Renderer<CircleElement> {
    /**
     * One cache is built with 524288 (512 * 1024) as its size argument and is passed to both the
     * background calls and the border calls.
     */
    private final ImageCache circleCache = new ImageCache(512 * 1024);
    private final TextureRenderer textureRenderer;
    private final GradientRenderer gradientRenderer;

    public CircleDataRenderer(RenderContext context) {
        this.textureRenderer = new TextureRenderer(context);
        this.gradientRenderer = new GradientRenderer(context);
    }

    @Override
    public void renderAll(
        List<CircleElement> elements,
        long renderCounter,
        float partialTicks,
        Submitter submitter
    ) {
        for (CircleElement element : elements) {
            this.renderCircle(element, renderCounter, partialTicks, submitter);
        }
    }

    public void renderCircle(
        CircleElement element,
        long renderCounter,
        float partialTicks,
        Submitter submitter
    ) {
        // A null background returns before the border check, so an element that has a border but
        // no background draws nothing at all.
        if (element.properties.background == null) return;

        if (element.properties.background instanceof SolidColorBrush) {
            this.textureRenderer.render(
                submitter,
                this.circleCache,
                element,
                (SolidColorBrush) element.properties.background,
                renderCounter,
                partialTicks
            );
        } else if (element.properties.background instanceof TextureBrush) {
            this.gradientRenderer.render(
                submitter,
                this.circleCache,
                element,
                (TextureBrush) element.properties.background,
                renderCounter,
                partialTicks
            );
        } else {
            Log.warn("Not implemented for Circle Data background: " + element.properties.background.getClass());
        }

        if (element.properties.border != null) {
            if (element.properties.border instanceof SolidColorBrush) {
                this.textureRenderer.renderBorder(
                    submitter,
                    this.circleCache,
                    element,
                    (SolidColorBrush) element.properties.border,
                    element.properties.borderWidth,
                    renderCounter,
                    partialTicks
                );
            } else {
                Log.warn("Not implemented for Circle Data border: " + element.properties.border.getClass());
            }
        }
    }

    @Override
    public void reset() {

    }
}
