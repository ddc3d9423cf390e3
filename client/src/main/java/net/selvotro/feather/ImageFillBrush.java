/*
 * render() picks one of two static helpers: drawCover, which scales the image uniformly and crops
 * the overflow around its center, or drawTiled, which repeats it at its own pixel size. Opacity
 * below 1 wraps the draw in pushAlpha and popTransform; opacity of zero or below, or an empty
 * region, draws nothing. equals and hashCode compare source, tile and opacity.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Fills a region with an image looked up from {@link ImageCache}. Nothing is painted while the
 * image isn't available.
 */
public final class ImageFillBrush implements RenderCallback {
    /**
     * Tile count above which drawTiled enlarges the tiles, since each tile costs one draw call.
     */
    static final int MAX_TILE_COUNT = 256;

    /**
     * Draws the image covering the region, center-cropping so it fills without distorting.
     */
    static void drawCover(final DrawContext context, final DrawableImage image, final float x, final float y, final float width, final float height, @Nullable final CornerRadii radii) {
        final float imageWidth = image.getWidth();
        final float imageHeight = image.getHeight();
        if (imageWidth <= 0 || imageHeight <= 0) return;
        // The larger ratio makes the scaled image cover both sides; a 200x100 region over a
        // 400x400 image gives scale 0.5, a 400x200 crop, left 0 and top 100.
        final float scale = Math.max(width / imageWidth, height / imageHeight);
        final float cropWidth = width / scale;
        final float cropHeight = height / scale;
        final float left = (imageWidth - cropWidth) / 2f;
        final float top = (imageHeight - cropHeight) / 2f;
        context.drawImageRadii(image, left, top, left + cropWidth, top + cropHeight, x, y, x + width, y + height, true, radii);
    }

    /**
     * Repeats the image as tiles of the given size, enlarging the tiles when more than
     * {@link #MAX_TILE_COUNT} would be needed.
     */
    static void drawTiled(final DrawContext context, final DrawableImage image, final float x, final float y, final float width, final float height, float tileWidth, float tileHeight, @Nullable final CornerRadii radii) {
        if (tileWidth <= 0 || tileHeight <= 0) return;
        final double count = Math.ceil(width / tileWidth) * Math.ceil(height / tileHeight);
        if (count > MAX_TILE_COUNT) {
            // Scaling both sides by sqrt(count / 256) divides the tile count by about count / 256;
            // a 1000x1000 region with 10x10 tiles gives 10000 tiles, grow 6.25, 62.5 px tiles and
            // 16x16 = 256 tiles.
            final float grow = (float) Math.sqrt(count / MAX_TILE_COUNT);
            tileWidth *= grow;
            tileHeight *= grow;
        }
        // Corner radii are passed only when one tile covers the whole region; with several tiles
        // each is drawn with square corners.
        final boolean single = tileWidth >= width && tileHeight >= height;
        final int rows = (int) Math.ceil(height / tileHeight);
        final int columns = (int) Math.ceil(width / tileWidth);

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                final float left = column * tileWidth;
                final float top = row * tileHeight;
                final float drawWidth = Math.min(tileWidth, width - left);
                final float drawHeight = Math.min(tileHeight, height - top);

                // The source rectangle shrinks by the same fraction as the shortened edge tile, so
                // that tile shows the left or top part of the image instead of a squashed whole.
                context.drawImageRadii(image, 0f, 0f, image.getWidth() * drawWidth / tileWidth, image.getHeight() * drawHeight / tileHeight, x + left, y + top, x + left + drawWidth, y + top + drawHeight, true, single ? radii : null);
            }
        }
    }

    private final String source;
    private final boolean tile;
    private final float opacity;

    @Override
    public void render(DrawContext context, float x, float y, float width, float height, @Nullable CornerRadii radii) {
        final DrawableImage image = ImageCache.find(this.source);
        if (image == null || width <= 0 || height <= 0 || this.opacity <= 0f) return;

        final boolean faded = this.opacity < 1f;
        // Opacities of 1 or more skip the push, and the pop below is guarded by the same flag so
        // each push is matched.
        if (faded) context.pushAlpha(this.opacity);

        if (this.tile) {
            // Tiles are the image's own size, enlarged only past the tile limit.
            drawTiled(context, image, x, y, width, height, image.getWidth(), image.getHeight(), radii);
        } else {
            drawCover(context, image, x, y, width, height, radii);
        }

        if (faded) context.popTransform();
    }
    public ImageFillBrush(String source, boolean tile, float opacity) {
        this.source = source;
        this.tile = tile;
        this.opacity = opacity;
    }

    public String getSource() {
        return this.source;
    }

    public boolean isTile() {
        return this.tile;
    }

    public float getOpacity() {
        return this.opacity;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof final ImageFillBrush other)) return false;
        if (this.isTile() != other.isTile()) return false;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, matching
        // floatToIntBits in hashCode.
        if (Float.compare(this.getOpacity(), other.getOpacity()) != 0) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        return this$source == null ? other$source == null : this$source.equals(other$source);
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isTile() ? 79 : 97);
        result = result * PRIME + Float.floatToIntBits(this.getOpacity());
        final Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        return result;
    }

    public String toString() {
        return "FlowImageFillBrush(source=" + this.getSource() + ", tile=" + this.isTile() + ", opacity=" + this.getOpacity() + ")";
    }
}
