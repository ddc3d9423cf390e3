package net.selvotro.feather;

/**
 * Type-safe wrapper for clear operation values.
 * Provides convenient access to standard clear values.
 */
public final class ClearStates {

    /**
     * Color clear values (RGBA).
     */
    public static final class Color2 {
        public final float red;
        public final float green;
        public final float blue;
        public final float alpha;

        public Color2(float r, float g, float b, float a) {
            this.red = r;
            this.green = g;
            this.blue = b;
            this.alpha = a;
        }

        /**
         * Unpacks 0xAARRGGBB and divides each byte by 255. For example, 0x80FF0000 gives alpha
         * 128/255 ≈ 0.502 and red 1. The 0xFF mask removes the sign extension that the arithmetic
         * shift puts on the alpha byte.
         */
        public Color2(int argb) {
            this.alpha = ((argb >> 24) & 0xFF) / 255.0f;
            this.red   = ((argb >> 16) & 0xFF) / 255.0f;
            this.green = ((argb >>  8) & 0xFF) / 255.0f;
            this.blue  = ( argb        & 0xFF) / 255.0f;
        }

        /**
         * The array is in RGBA order, unlike the ARGB int form.
         */
        public float[] toArray() {
            return new float[]{red, green, blue, alpha};
        }

        // Common colors
        public static final Color2 BLACK = new Color2(0.0f, 0.0f, 0.0f, 1.0f);
        public static final Color2 WHITE = new Color2(1.0f, 1.0f, 1.0f, 1.0f);
        public static final Color2 TRANSPARENT = new Color2(0.0f, 0.0f, 0.0f, 0.0f);
        /**
         * CLEAR and TRANSPARENT have identical components, so equals treats them as the same
         * value.
         */
        public static final Color2 CLEAR = new Color2(0.0f, 0.0f, 0.0f, 0.0f);

        /**
         * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
         * floatToIntBits in hashCode, so equal objects hash alike.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof Color2)) return false;
            final Color2 other = (Color2) o;
            if (Float.compare(this.red, other.red) != 0) return false;
            if (Float.compare(this.green, other.green) != 0) return false;
            if (Float.compare(this.blue, other.blue) != 0) return false;
            if (Float.compare(this.alpha, other.alpha) != 0) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + Float.floatToIntBits(this.red);
            result = result * PRIME + Float.floatToIntBits(this.green);
            result = result * PRIME + Float.floatToIntBits(this.blue);
            result = result * PRIME + Float.floatToIntBits(this.alpha);
            return result;
        }
    }

    /**
     * Depth/stencil clear values.
     */
    public static final class DepthStencil {
        public final float depth;
        public final int stencil;

        public DepthStencil(float depth, int stencil) {
            this.depth = depth;
            this.stencil = stencil;
        }

        // Common values
        public static final DepthStencil FAR = new DepthStencil(1.0f, 0);
        public static final DepthStencil NEAR = new DepthStencil(0.0f, 0);
        /**
         * These follow the NDC depth bounds in ProjectionMatrices, so they need not equal the
         * fixed FAR and NEAR values.
         */
        public static final DepthStencil FAR_PLANE = new DepthStencil((float) ProjectionMatrices.NDC_MAX_Z, 0);
        public static final DepthStencil NEAR_PLANE = new DepthStencil((float) ProjectionMatrices.NDC_MIN_Z, 0);
        /**
         * ZERO is equal to NEAR.
         */
        public static final DepthStencil ZERO = new DepthStencil(0.0f, 0);

        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof DepthStencil)) return false;
            final DepthStencil other = (DepthStencil) o;
            if (Float.compare(this.depth, other.depth) != 0) return false;
            if (this.stencil != other.stencil) return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + Float.floatToIntBits(this.depth);
            result = result * PRIME + this.stencil;
            return result;
        }
    }

    /**
     * Create custom color clear.
     *
     * @param r Red component (0-1)
     * @param g Green component (0-1)
     * @param b Blue component (0-1)
     * @param a Alpha component (0-1)
     * @return Color clear value
     */
    public static Color2 color(float r, float g, float b, float a) {
        return new Color2(r, g, b, a);
    }

    /**
     * Create color clear from ARGB integer.
     *
     * @param argb ARGB color (0xAARRGGBB)
     * @return Color clear value
     */
    public static Color2 color(int argb) {
        return new Color2(argb);
    }

    /**
     * Create custom depth clear.
     *
     * @param depth Depth value (typically 0-1)
     * @return Depth clear value with stencil 0
     */
    public static DepthStencil depth(float depth) {
        return new DepthStencil(depth, 0);
    }

    /**
     * Create combined depth/stencil clear.
     *
     * @param depth Depth value
     * @param stencil Stencil value
     * @return DepthStencil object
     */
    public static DepthStencil depthStencil(float depth, int stencil) {
        return new DepthStencil(depth, stencil);
    }

    /**
     * Has only static factories and is never instantiated.
     */
    private ClearStates() {
        // Static factory class
    }
}
