/*
 * Scene node that paints a prepared theme backdrop over its whole layout box. It draws, in order,
 * an optional fill, a tiled pattern, an image placed by its fit mode and an optional vignette, so
 * each later layer paints over the earlier ones.
 */
package net.selvotro.feather;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;

public final class ThemeBackdropNode extends SceneNode {
    private final PreparedTheme.Backdrop backdrop;

    ThemeBackdropNode(PreparedTheme.Backdrop backdrop) {
        super("ThemeBackdrop");
        this.backdrop = backdrop;
        setPositionType(YogaPositionType.ABSOLUTE);
        // Absolute position with zero on every edge stretches the node to cover its parent.
        setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0.0f));
    }

    @Override
    public void draw(DrawContext context) {
        float width = getLayoutWidth();
        float height = getLayoutHeight();
        // Nothing is drawn until layout has given the node a positive width and height.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }

        PreparedTheme.Backdrop style = this.backdrop;
        if (style.getFill() != null) {
            context.drawRoundedRect(0.0f, 0.0f, width, height, style.getFill(), null);
        }

        DrawableImage pattern = style.getPattern();
        if (pattern != null && pattern.isReady() && style.getPatternOpacity() > 0.0f) {
            // Each pushAlpha is paired with a popTransform after the draw, so the opacity does not
            // carry into later layers.
            context.pushAlpha(style.getPatternOpacity());
            ImageFillBrush.drawTiled(context, pattern, 0.0f, 0.0f, width, height, style.getPatternTile(), style.getPatternTile(), null);
            context.popTransform();
        }

        DrawableImage image = style.getImage();
        if (image != null && image.isReady() && style.getImageOpacity() > 0.0f) {
            context.pushAlpha(style.getImageOpacity());
            this.drawImage(context, image, width, height);
            context.popTransform();
        }

        if (style.getVignette() != null) {
            context.drawRoundedRect(0.0f, 0.0f, width, height, style.getVignette(), null);
        }
    }

    private void drawImage(DrawContext context, DrawableImage image, float width, float height) {
        switch (this.backdrop.getImageFit()) {
            case "tile":
                ImageFillBrush.drawTiled(context, image, 0.0f, 0.0f, width, height, image.getWidth(), image.getHeight(), null);
                return;
            // Draws at native size and crops evenly when the image is larger than the node: a
            // 160-wide image in a 100-wide node gives drawWidth 100, sourceLeft 30 and left 0; in
            // a 200-wide node it gives drawWidth 160, sourceLeft 0 and left 20.
            case "center": {
                float drawWidth = Math.min(width, image.getWidth());
                float drawHeight = Math.min(height, image.getHeight());
                float sourceLeft = (image.getWidth() - drawWidth) / 2.0f;
                float sourceTop = (image.getHeight() - drawHeight) / 2.0f;
                float left = (width - drawWidth) / 2.0f;
                float top = (height - drawHeight) / 2.0f;
                context.drawImageRadii(image, sourceLeft, sourceTop, sourceLeft + drawWidth, sourceTop + drawHeight, left, top,
                        left + drawWidth, top + drawHeight, true, null);
                return;
            }
            // Any other fit value falls back to drawCover.
            default:
                ImageFillBrush.drawCover(context, image, 0.0f, 0.0f, width, height, null);
        }
    }
}
