/*
 * Turns a themed circle widget into batch primitives for a SceneSink. The fill comes from
 * layout.fill, and an optional ring comes from layout.shadow, drawn 0.1 higher in z so it sits
 * above the fill. A ColorModulator fill brush becomes a ColorCircle and a TexturedRect2 becomes a
 * TexturedCircle; any other brush type is logged and skipped.
 */
package net.selvotro.feather;

/**
 * Decomposes circle geometry into ColorCircle for solid color fills and
 * TexturedCircle for texture fills.
 */
public class CircleGeometryDecomposer {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("CircleGeometryDecomposer");

    /**
     * Decomposes a circle into a ColorCircle or TexturedCircle batch primitive
     * based on the fill brush type, and optionally the border.
     */
    public void decompose(SceneSink sink, ThemedWidget widget) {
        decomposeFill(sink, widget);
        decomposeBorder(sink, widget);
    }

    private void decomposeFill(SceneSink sink, ThemedWidget widget) {
        // A null fill brush means no fill, but the border pass still runs.
        MarkerInterface brush = widget.layout.fill;
        if (brush == null) {
            return;
        }

        if (brush instanceof ColorModulator) {
            sink.submitGeometry(new ColorCircle(widget.theme, widget.evaluator, widget.valueX, widget.valueY,
                    widget.valueZ,
                    widget.paddingLeft, widget.paddingTop, widget.paddingRight, widget.paddingBottom,
                    brush));
        } else if (brush instanceof TexturedRect2) {
            sink.submitGeometry(new TexturedCircle(widget.theme, widget.evaluator, widget.valueX, widget.valueY,
                    widget.valueZ,
                    widget.paddingLeft, widget.paddingTop, widget.paddingRight, widget.paddingBottom,
                    brush));
        } else {
            LOGGER.logFormat("Unsupported brush type: {}", brush);
        }
    }

    private void decomposeBorder(SceneSink sink, ThemedWidget widget) {
        MarkerInterface brush = widget.layout.shadow;
        if (brush == null) {
            return;
        }

        final float borderWidth = widget.layout.strokeWidth;
        // No border is drawn for a zero stroke width or for a border brush that is not a
        // ColorModulator.
        if (borderWidth == 0) {
            return;
        }

        if (!(brush instanceof ColorModulator)) {
            LOGGER.logFormat("Unsupported border brush type: {}", brush);
            return;
        }

        final ColorModulator brushItem = (ColorModulator) brush;
        // x is paddingLeft plus half the stroke, and hardness is the share of x outside the
        // stroke. With paddingLeft 10 and stroke 4, x = 12, innerRadius = 4 and hardness = 8/12 ≈
        // 0.67. These two values go into ColorCircle's paddingLeft and paddingTop argument slots.
        final float x = widget.paddingLeft + borderWidth / 2;

        final float innerRadius = Math.min(borderWidth, x);
        final float hardness = (x - innerRadius) / x;
        // Drawn slightly above the fill
        sink.submitGeometry(new ColorCircle(widget.theme, widget.evaluator, widget.valueX, widget.valueY,
                widget.valueZ + 0.1f,
                x, hardness,
                widget.paddingRight, widget.paddingBottom, brushItem));
    }
}
