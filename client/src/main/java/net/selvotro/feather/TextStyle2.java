/*
 * Holds a text style that cannot be changed after construction: text brush, background brush,
 * shadow flag and opacity. Builder.obtain hands out one reused builder per thread, reset to
 * defaults, and build copies its fields into a new TextStyle2.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public class TextStyle2 {
    @Nullable
    public final Marker5 textBrush;
    @Nullable
    public final Marker5 backgroundBrush;
    public final boolean shadow;
    public final float opacity;

    /**
     * Opacity defaults to 1.
     */
    public TextStyle2(@Nullable Marker5 textBrush, @Nullable Marker5 backgroundBrush, boolean shadow) {
        this(textBrush, backgroundBrush, shadow, 1f);
    }

    public TextStyle2(@Nullable Marker5 textBrush, @Nullable Marker5 backgroundBrush, boolean shadow, float opacity) {
        this.textBrush = textBrush;
        this.backgroundBrush = backgroundBrush;
        this.shadow = shadow;
        this.opacity = opacity;
    }

    /**
     * Returns this same instance when the opacity is unchanged; otherwise it returns a copy that
     * differs only in opacity.
     */
    public TextStyle2 withOpacity(float opacity) {
        if (this.opacity == opacity)
            return this;
        return new TextStyle2(textBrush, backgroundBrush, shadow, opacity);
    }

    public static class Builder {
        /**
         * One builder per thread. obtain resets it on each call, so a builder must be finished
         * with build before obtain is called again on the same thread.
         */
        private static final ThreadLocal<Builder> threadLocalBuilder = ThreadLocal.withInitial(Builder::new);

        public static Builder obtain() {
            // Resets every field, so settings from an earlier use on this thread never carry into
            // the new style.
            return threadLocalBuilder.get().shadow(false).textBrush(DEFAULT_TEXT_BRUSH).backgroundBrush(null).opacity(1f);
        }

        private static final Marker5 DEFAULT_TEXT_BRUSH = new SolidColor(0xffffffff);

        @Nullable
        private Marker5 backgroundBrush;
        @Nullable
        private Marker5 textBrush;
        private boolean shadow;
        private float opacity = 1f;

        public Builder textBrush(@Nullable Marker5 textBrush) {
            this.textBrush = textBrush;
            return this;
        }

        public Builder shadow(boolean shadow) {
            this.shadow = shadow;
            return this;
        }

        public Builder backgroundBrush(@Nullable Marker5 backgroundBrush) {
            this.backgroundBrush = backgroundBrush;
            return this;
        }

        /**
         * Wraps the int colour in a SolidColor, replacing any background brush set earlier.
         */
        public Builder backgroundColor(int color) {
            this.backgroundBrush = new SolidColor(color);
            return this;
        }

        public Builder opacity(float opacity) {
            this.opacity = opacity;
            return this;
        }

        public TextStyle2 build() {
            return new TextStyle2(textBrush, backgroundBrush, shadow, opacity);
        }
    }

}
