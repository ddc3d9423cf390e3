package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaMeasureMode;
import org.appliedenergistics.yoga.YogaSize;

/**
 * Measures a text element through its text layout. A scene that is not render-ready (one drawn
 * through the game's batcher, as the chat's) gives no layout: there the text measures as
 * renderText draws it, in the game's font.
 */
final class TextMeasureFunction implements MeasureFunction {
    private final float[] size = new float[2];

    @Override
    public YogaSize measure(Node2 node, float width, YogaMeasureMode widthMode, float height,
                            YogaMeasureMode heightMode) {
        TextLayout layout = ((TextElement) node).buildLayout();
        float measuredWidth;
        float measuredHeight;
        if (layout == null) {
            ((TextElement) node).measureLines(this.size);
            measuredWidth = this.size[0];
            measuredHeight = this.size[1];
        } else if (layout.measure(this.size)) {
            measuredWidth = this.size[0];
            measuredHeight = this.size[1];
        } else {
            // Wrapped text depends on the width offered; NaN stands for unbounded.
            measuredWidth = layout.measureWrappedWidth(widthMode == YogaMeasureMode.UNDEFINED ? Float.NaN : width);
            measuredHeight = layout.getHeight();
        }
        float resultWidth = switch (widthMode) {
            case EXACTLY -> width;
            case AT_MOST -> Math.min(measuredWidth, width);
            default -> measuredWidth;
        };
        float resultHeight = switch (heightMode) {
            case EXACTLY -> height;
            case AT_MOST -> Math.min(measuredHeight, height);
            default -> measuredHeight;
        };
        return new YogaSize(resultWidth, resultHeight);
    }
}
