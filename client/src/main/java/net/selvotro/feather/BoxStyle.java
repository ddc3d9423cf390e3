/*
 * Describes how one box is painted: optional background and border brushes, a border thickness,
 * optional corner radii and an opacity, none of which change after construction. The hash code is
 * computed once from all five values and returned by hashCode. Styles are usually made through the
 * nested builder, which is shared per thread: obtain() resets it to defaults, the setters chain,
 * and build() copies the current values into a new BoxStyle.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BoxStyle {

    @Nullable
    public final Marker5 backgroundBrush;
    @Nullable
    public final Marker5 borderBrush;
    public final float borderThickness;
    @Nullable
    public final CornerRadii radii;
    public final float opacity;

    private final int hash;

    /**
     * Opacity defaults to 1 for callers that don't pass it.
     */
    public BoxStyle(
            @Nullable Marker5 backgroundBrush,
            @Nullable Marker5 borderBrush,
            float borderThickness,
            @Nullable CornerRadii radii
    ) {
        this(
                backgroundBrush,
                borderBrush,
                borderThickness,
                radii,
                1f
        );
    }

    public BoxStyle(
            @Nullable Marker5 backgroundBrush,
            @Nullable Marker5 borderBrush,
            float borderThickness,
            @Nullable CornerRadii radii,
            float opacity
    ) {
        this.backgroundBrush = backgroundBrush;
        this.borderBrush = borderBrush;
        this.borderThickness = borderThickness;
        this.radii = radii;
        this.opacity = opacity;

        // Cached here because every field is final and cannot change after this point; null
        // brushes or radii contribute 0 to Objects.hash.
        this.hash = Objects.hash(backgroundBrush, borderBrush, borderThickness, radii, opacity);
    }

    public BoxStyle withOpacity(float opacity) {
        // Exact float comparison: withOpacity(1f) on a style whose opacity is already 1f returns
        // this same instance instead of a copy.
        if (this.opacity == opacity)
            return this;

        return new BoxStyle(
                this.backgroundBrush,
                this.borderBrush,
                this.borderThickness,
                this.radii,
                opacity
        );
    }

    public static class BoxStyleBuilder {

        /**
         * Each thread gets one builder, and obtain() hands back that same instance each time, so a
         * later obtain() on the same thread resets a builder someone may still hold. Finish a
         * chain with build() before obtaining again.
         */
        private static final ThreadLocal<BoxStyleBuilder> threadLocalBuilder = ThreadLocal.withInitial(BoxStyleBuilder::new);

        public static BoxStyleBuilder obtain() {
            return threadLocalBuilder.get().reset();
        }

        /**
         * Background brush that reset() puts back.
         */
        private static final SolidColor WHITE_BRUSH = new SolidColor(-1);

        @Nullable
        private Marker5 backgroundBrush;
        @Nullable
        private Marker5 borderBrush;
        private float borderThickness;
        @Nullable
        private CornerRadii radii;
        private float opacity;

        public BoxStyleBuilder() {
            this.reset();
        }

        /**
         * Defaults: white background brush, no radii (a radius of 0 clears them to null), no
         * border brush, zero thickness and full opacity.
         */
        public BoxStyleBuilder reset() {
            return this.setBackground(WHITE_BRUSH)
                    .setCornerRadius(0f)
                    .setBorderBrush(null)
                    .setBorderThickness(0f)
                    .setOpacity(1f)
                    ;
        }

        public BoxStyleBuilder setBackground(@Nullable Marker5 backgroundBrush) {
            this.backgroundBrush = backgroundBrush;
            return this;
        }

        public BoxStyleBuilder setRadii(@Nullable CornerRadii cornerRadii) {
            this.radii = cornerRadii;
            return this;
        }

        /**
         * Exactly 0 stores null radii; any other value, negative ones included, creates a
         * CornerRadii from it.
         */
        public BoxStyleBuilder setCornerRadius(float cornerRadius) {
            if (cornerRadius == 0f) {
                this.radii = null;
                return this;
            }
            this.radii = new CornerRadii(cornerRadius);
            return this;
        }

        /**
         * Passes Float.MAX_VALUE to CornerRadii instead of a real radius.
         */
        public BoxStyleBuilder setFullyRounded() {
            this.radii = new CornerRadii(Float.MAX_VALUE);
            return this;
        }

        public BoxStyleBuilder setBorderBrush(@Nullable Marker5 borderBrush) {
            this.borderBrush = borderBrush;
            return this;
        }

        public BoxStyleBuilder setBorderThickness(float borderThickness) {
            this.borderThickness = borderThickness;
            return this;
        }

        public BoxStyleBuilder setOpacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        /**
         * Each call makes a new BoxStyle from the current values; the builder keeps those values,
         * so it can build again or be changed further.
         */
        public BoxStyle build() {
            return new BoxStyle(
                    backgroundBrush,
                    borderBrush,

                    borderThickness,
                    radii,
                    opacity
            );
        }

    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
