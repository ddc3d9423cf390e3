/*
 * Describes how a shape is drawn: a background, an overlay, a border width and an optional
 * Margin4f shadow. ShapeStyleBuilder sets these values step by step, and build copies them into a
 * new ShapeStyle whose hash is computed once in its constructor. defaults() resets and returns one
 * shared builder, so its settings change on every call. A style therefore has to be built before
 * the next call to defaults().
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class ShapeStyle {
    @Nullable
    public final Marker5 background;
    @Nullable
    public final Marker5 overlay;
    public final float borderWidth;
    @Nullable
    public final Margin4f shadow;
    /**
     * All four inputs are final, so a hash taken at construction stays valid, and hashCode returns
     * it without hashing again.
     */
    public final int cachedHash;

    public ShapeStyle(@Nullable Marker5 background, @Nullable Marker5 overlay, float borderWidth, @Nullable Margin4f shadow) {
        this.background = background;
        this.overlay = overlay;
        this.borderWidth = borderWidth;
        this.shadow = shadow;
        // borderWidth is boxed to a Float here, and a null background, overlay or shadow hashes as
        // a null element.
        this.cachedHash = Objects.hash(background, overlay, borderWidth, shadow);
    }

    public static class ShapeStyleBuilder {
        /**
         * Every call to defaults() returns this same instance after resetting it.
         */
        private static final ShapeStyleBuilder DEFAULT_BUILDER = new ShapeStyleBuilder();
        /**
         * The default background: a SolidColor built from -1.
         */
        private static final SolidColor NO_BORDER = new SolidColor(-1);
        @Nullable
        private Marker5 background;
        @Nullable
        private Marker5 overlay;
        private float borderWidth;
        @Nullable
        private Margin4f shadow;

        public static ShapeStyleBuilder defaults() {
            return DEFAULT_BUILDER.reset();
        }

        public ShapeStyleBuilder() {
            this.reset();
        }

        public ShapeStyleBuilder reset() {
            // Defaults are: NO_BORDER background, no shadow, no overlay and border width 0.
            return this.setBackground(NO_BORDER).setShadowRadius(0.0F).setOverlay(null).setBorderWidth(0.0F);
        }

        public ShapeStyleBuilder setBackground(@Nullable Marker5 background) {
            this.background = background;
            return this;
        }

        public ShapeStyleBuilder setShadow(@Nullable Margin4f shadow) {
            this.shadow = shadow;
            return this;
        }

        public ShapeStyleBuilder setShadowRadius(float radius) {
            // A radius of exactly 0 clears the shadow instead of creating a zero-sized Margin4f,
            // which is how reset leaves the shadow null.
            if (radius == 0.0) {
                this.shadow = null;
                return this;
            }

            this.shadow = new Margin4f(radius);
            return this;
        }

        public ShapeStyleBuilder setMaxShadow() {
            // Uses Float.MAX_VALUE as the radius instead of a caller-given value.
            this.shadow = new Margin4f(Float.MAX_VALUE);
            return this;
        }

        public ShapeStyleBuilder setOverlay(@Nullable Marker5 overlay) {
            this.overlay = overlay;
            return this;
        }

        public ShapeStyleBuilder setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public ShapeStyle build() {
            return new ShapeStyle(this.background, this.overlay, this.borderWidth, this.shadow);
        }
    }

    @Override
    public int hashCode() {
        return cachedHash;
    }
}
