/*
 * Describes a nine-slice image fill by an image source name, four slice insets and a scale, and
 * draws it into a given box when asked. Rendering resolves the image through ImageCache on every
 * call and draws nothing until that lookup finds one. Value equality, hashing and the text form
 * all cover the same six fields.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * A nine-slice image fill: an image source with its slice insets and a render scale.
 */
public final class FlowNineSliceBrush implements RenderCallback {

    private final String source;
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final float scale;

    public FlowNineSliceBrush(String source, float left, float top, float right, float bottom, float scale) {
        this.source = source;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.scale = scale;
    }

    public String getSource() {
        return this.source;
    }

    public float getLeft() {
        return this.left;
    }

    public float getTop() {
        return this.top;
    }

    public float getRight() {
        return this.right;
    }

    public float getBottom() {
        return this.bottom;
    }

    public float getScale() {
        return this.scale;
    }

    @Override
    public void render(DrawContext context, float x, float y, float width, float height, @Nullable CornerRadii radii) {
        // The image is looked up again on each render, so a source not yet in the cache is skipped
        // until it appears; a zero or negative width or height also draws nothing.
        DrawableImage image = ImageCache.find(source);
        if (image == null || width <= 0F || height <= 0F) {
            return;
        }

        // The box is passed as two corners, so x 10 with width 50 gives a right edge of 60.
        context.drawNineSlice(image, left, top, right, bottom, x, y, x + width, y + height, scale, false);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FlowNineSliceBrush)) return false;
        final FlowNineSliceBrush other = (FlowNineSliceBrush) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the floatToIntBits values used in hashCode.
        if (Float.compare(this.getLeft(), other.getLeft()) != 0) return false;
        if (Float.compare(this.getTop(), other.getTop()) != 0) return false;
        if (Float.compare(this.getRight(), other.getRight()) != 0) return false;
        if (Float.compare(this.getBottom(), other.getBottom()) != 0) return false;
        if (Float.compare(this.getScale(), other.getScale()) != 0) return false;
        final Object this$source = this.getSource();
        final Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + Float.floatToIntBits(this.getLeft());
        result = result * PRIME + Float.floatToIntBits(this.getTop());
        result = result * PRIME + Float.floatToIntBits(this.getRight());
        result = result * PRIME + Float.floatToIntBits(this.getBottom());
        result = result * PRIME + Float.floatToIntBits(this.getScale());
        final Object $source = this.getSource();
        // A null source contributes 43 instead of a hash code, so equals and hashCode also agree
        // when sources are null.
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FlowNineSliceBrush(source=" + this.getSource() + ", left=" + this.getLeft() + ", top=" + this.getTop() + ", right=" + this.getRight() + ", bottom=" + this.getBottom() + ", scale=" + this.getScale() + ")";
    }
}
