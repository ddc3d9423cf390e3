package net.selvotro.feather;

import lombok.experimental.UtilityClass;

/**
 * Re-colours rendered icon sprites with a theme fill: its solid colour, or a
 * linear gradient sampled per pixel.
 *
 * <p>{@link #tint(int[], int, int, ResolvedTheme.Fill)} treats an icon as colour-bearing
 * when more than one in {@link #colourfulRatioPercent} of its visible pixels is
 * saturated. A greyscale icon is re-coloured by each pixel's luminance. A
 * colour-bearing icon keeps each pixel's neutral part and replaces its chroma
 * with the fill colour; pixels enclosed by its outlines are blended over the
 * fill colour so they do not stay transparent.
 */
@UtilityClass
public class FillRenderer {

    /**
     * Minimum alpha for a pixel to count as visible when measuring the icon's colour.
     */
    private static final int visibleAlphaThreshold = 64;

    /**
     * The channel spread for a pixel to count as saturated rather than neutral.
     */
    private static final int chromaThreshold = 24;

    /**
     * An icon counts as colour-bearing when more than one in this many of its
     * visible pixels is saturated.
     */
    private static final int colourfulRatioPercent = 50;

    /**
     * Minimum luminance spread among the saturated pixels for a solid fill to be
     * shaded by each pixel's relative luminance.
     */
    private static final float shadeSpanThreshold = 0.04f;

    /**
     * Scale of the lift towards white for pixels above the luminance midpoint.
     */
    static final float lightenFactor = 0.6f;

    /**
     * Scale of the darkening towards black for pixels below the luminance midpoint.
     */
    static final float darkenFactor = 0.5f;

    /**
     * Weight of the fill colour blended under an enclosed pixel, per unit of its
     * missing alpha (see {@link #blendUnderlay}).
     */
    static final float underlayAlphaRatio = 0.15f;

    /**
     * Re-tints {@code pixels} (ARGB, {@code width * height}) with {@code fill},
     * returning a fresh buffer of the same size. See the class documentation for
     * the colourful and greyscale strategies.
     */
    public static int[] tint(int[] pixels, int width, int height, ResolvedTheme.Fill fill) {
        int area = width * height;
        // Negative sizes are rejected explicitly because two negatives multiply to a positive
        // area, e.g. -2 * -3 = 6. A buffer longer than the area is accepted and its tail ignored.
        if (width < 0 || height < 0 || pixels.length < area) {
            throw new IllegalArgumentException("Pixel buffer is smaller than its size");
        }
        int[] out = new int[area];
        // The fill's alpha is dropped; every output pixel keeps the source pixel's alpha.
        int solid = fill.getColor() & 0xFFFFFF;

        int strongPixels = 0;
        int visiblePixels = 0;
        // The range starts inverted so the first saturated pixel sets both ends. With no saturated
        // pixel the span stays negative and no shading is applied.
        float lo = 1f, hi = 0f;
        for (int i = 0; i < area; i++) {
            int argb = pixels[i];
            // Faint pixels are left out of the measurement only; the second pass still tints any
            // pixel with non-zero alpha.
            if (argb >>> 24 < visibleAlphaThreshold) continue;
            visiblePixels++;
            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;
            int mn = Math.min(r, Math.min(g, b));
            int chroma = Math.max(r, Math.max(g, b)) - mn;
            if (chroma >= chromaThreshold) {
                strongPixels++;
                float lum = luminanceRatio(r, g, b, mn, chroma);
                hi = Math.max(hi, lum);
                lo = Math.min(lo, lum);
            }
        }

        // Integer test for a saturated share above one in 50. With 100 visible pixels, 3 saturated
        // gives 150 > 100 and counts as colourful; 2 gives 100 and does not. An icon with no
        // visible pixels is never colourful.
        boolean colorful = strongPixels * colourfulRatioPercent > visiblePixels;
        float mid = (lo + hi) / 2f;
        float span = hi - lo;
        // A linear fill is sampled only when it has at least one colour, since the sampler reads
        // the first stop unconditionally.
        boolean pixelShading = fill.getType() == ResolvedTheme.Fill.FillType.LINEAR && fill.getColors().length > 0;
        GradientSampler sampler = pixelShading ? new GradientSampler(fill, width, height) : null;

        // The interior map is built only for colourful icons, so it is non-null on every path past
        // the greyscale branch.
        boolean[] enclosed = colorful ? findInterior(pixels, width, height) : null;

        for (int i = 0; i < area; i++) {
            int argb = pixels[i];
            int a = argb >>> 24;
            // Fully transparent pixels stay 0 in the output unless enclosed by the icon's
            // outlines.
            if (a == 0 && (enclosed == null || !enclosed[i])) continue;
            int r = (argb >> 16) & 0xFF;
            int g = (argb >> 8) & 0xFF;
            int b = argb & 0xFF;
            // The buffer is row-major; with zero width the area is 0 and this loop never runs.
            int fillColor = sampler != null ? sampler.colorAt(i % width, i / width) : solid;
            int fr = (fillColor >> 16) & 0xFF;
            int fg = (fillColor >> 8) & 0xFF;
            int fb = fillColor & 0xFF;


            if (!colorful) {
                //& Greyscale icon: scale the fill colour by the pixel's luminance.
                float lum = (0.2126f * r + 0.7152f * g + 0.0722f * b) / 255f;
                out[i] = packArgb(a, fr * lum, fg * lum, fb * lum);
                continue;
            }
            int mn = Math.min(r, Math.min(g, b));
            int chroma = Math.max(r, Math.max(g, b)) - mn;
            // Neutral pixels keep their own colour; only enclosed ones get the fill underneath.
            if (chroma == 0) {
                out[i] = enclosed[i]
                        ? blendUnderlay(a, r, g, b, fillColor)
                        : argb;
                continue;
            }

            float cr = fr, cg = fg, cb = fb;
            // Luminance shading applies only to solid fills; a gradient colour is used as sampled.
            if (sampler == null && span > shadeSpanThreshold) {
                float lum = luminanceRatio(r, g, b, mn, chroma);
                // Within the measured range signed runs from -0.5 to 0.5, so a pixel is lifted by
                // up to 0.3 or scaled down to 0.75. A pixel with chroma under the threshold may
                // fall outside that range; packArgb clamps the result.
                float signed = (lum - mid) / span;
                if (signed >= 0f) {
                    float lift = signed * lightenFactor;
                    cr += (255f - cr) * lift;
                    cg += (255f - cg) * lift;
                    cb += (255f - cb) * lift;
                } else {
                    float sink = 1f + signed * darkenFactor;
                    cr *= sink;
                    cg *= sink;
                    cb *= sink;
                }
            }
            // Keeps the pixel's grey floor and rescales the fill by its chroma. Pixel (200, 80,
            // 80) under fill (0, 0, 255): mn 80, chroma 120, giving (80, 80, 200).
            float scale = chroma / 255f;
            float or = mn + cr * scale;
            float og = mn + cg * scale;
            float ob = mn + cb * scale;
            out[i] = enclosed[i]
                    ? blendUnderlay(a, or, og, ob, fillColor)
                    : packArgb(a, or, og, ob);
        }
        return out;
    }

    /**
     * Finds the pixels that are <em>interior</em> to an icon: the pixels that are
     * not fully opaque and cannot be reached from the buffer's border through
     * other such pixels.
     */
    private static boolean[] findInterior(int[] pixels, int width, int height) {
        // Iterative flood fill with an explicit stack. markOutside pushes each index at most once,
        // so a stack of area entries cannot overflow. Only reached for colourful icons, which have
        // visible pixels, so the area is positive.
        int area = width * height;
        boolean[] outside = new boolean[area];
        int[] stack = new int[area];
        int top = 0;

        //* Seed the flood with the border pixels.
        for (int x = 0; x < width; x++) {
            top = markOutside(pixels, outside, stack, top, x);
            top = markOutside(pixels, outside, stack, top, (height - 1) * width + x);
        }
        for (int y = 0; y < height; y++) {
            top = markOutside(pixels, outside, stack, top, y * width);
            top = markOutside(pixels, outside, stack, top, y * width + width - 1);
        }
        //* Flood through the left, right, top and bottom neighbours.
        while (top > 0) {
            int index = stack[--top];
            int x = index % width;
            // Four-way neighbours only: an outline closed by diagonal steps still encloses its
            // inside.
            if (x > 0) top = markOutside(pixels, outside, stack, top, index - 1);
            if (x < width - 1) top = markOutside(pixels, outside, stack, top, index + 1);
            if (index >= width) top = markOutside(pixels, outside, stack, top, index - width);
            if (index + width < area) top = markOutside(pixels, outside, stack, top, index + width);
        }
        //* Pixels that are not fully opaque and could not be reached are enclosed by outlines.
        boolean[] interior = new boolean[area];
        for (int i = 0; i < area; i++) {
            // Fully opaque pixels are the walls and never count as interior.
            interior[i] = pixels[i] >>> 24 < 255 && !outside[i];
        }
        return interior;
    }

    /**
     * Marks a not fully opaque pixel as reachable from the border and pushes it
     * for the flood, returning the new stack top.
     */
    private static int markOutside(int[] pixels, boolean[] outside, int[] stack, int top, int index) {
        if (outside[index] || pixels[index] >>> 24 == 255) return top;
        outside[index] = true;
        stack[top++] = index;
        return top;
    }

    /**
     * Blends a pixel over the fill colour, which covers its missing alpha weighted
     * by {@link #underlayAlphaRatio}, so an enclosed pixel does not stay transparent.
     */
    private static int blendUnderlay(int alpha, float r, float g, float b, int fillColor) {
        float rr = (fillColor >> 16) & 0xFF;
        float rg = (fillColor >> 8) & 0xFF;
        float rb = fillColor & 0xFF;
        // The underlay weight grows as alpha falls. Alpha 0 gets 38.25 and comes out at alpha 38
        // in the pure fill colour; alpha 255 is unchanged. total is at least 38.25, so the
        // division never divides by zero.
        float under = underlayAlphaRatio * (255 - alpha);
        float total = alpha + under;
        return packArgb(Math.round(total),
                (r * alpha + rr * under) / total,
                (g * alpha + rg * under) / total,
                (b * alpha + rb * under) / total);
    }

    /**
     * The colour a solid quad filled with {@code fill} paints at pixel
     * {@code (x, y)} of a {@code width * height} sprite.
     */
    public static int fillColorAt(ResolvedTheme.Fill fill, float x, float y, float width, float height) {
        if (fill.getType() == ResolvedTheme.Fill.FillType.LINEAR && fill.getColors().length != 0) {
            // Builds a new sampler on each call; tint and multiplyFill build one per buffer
            // instead.
            return new GradientSampler(fill, width, height).colorAt(x, y);
        }
        return fill.getColor() & 0xFFFFFF;
    }

    /**
     * Multiplies each visible pixel's colour by the fill colour, keeping its alpha.
     * A linear gradient is sampled per pixel; any other fill uses its solid colour,
     * shaded per row by {@link #shadeTint}.
     */
    public static int[] multiplyFill(int[] pixels, int width, int height, ResolvedTheme.Fill fill) {
        int area = width * height;
        if (width < 0 || height < 0 || pixels.length < area) {
            throw new IllegalArgumentException("Pixel buffer is smaller than its size");
        }
        int[] out = new int[area];
        boolean pixelShading = fill.getType() == ResolvedTheme.Fill.FillType.LINEAR && fill.getColors().length > 0;
        GradientSampler sampler = pixelShading ? new GradientSampler(fill, width, height) : null;
        //* The solid tint is shaded per row, lighter towards the top and darker
        //* towards the bottom. Linear gradients are sampled per texel instead.
        int tint = fill.getColor() & 0xFFFFFF;
        for (int y = 0; y < height; y++) {
            // The shade falls linearly from near 0.5 on the top row to near -0.5 on the bottom.
            // For height 4 the rows get 0.375, 0.125, -0.125 and -0.375.
            int rowTint = sampler == null ? shadeTint(tint, 0.5f - (y + 0.5f) / height) : 0;
            for (int x = 0; x < width; x++) {
                int argb = pixels[y * width + x];
                int a = argb >>> 24;
                if (a == 0) continue;
                int fillColor = sampler != null ? sampler.colorAt(x, y) : rowTint;
                // Multiplies channel by channel: white source pixels take the fill colour, black
                // ones stay black.
                float r = ((fillColor >> 16) & 0xFF) * ((argb >> 16) & 0xFF) / 255f;
                float g = ((fillColor >> 8) & 0xFF) * ((argb >> 8) & 0xFF) / 255f;
                float b = (fillColor & 0xFF) * (argb & 0xFF) / 255f;
                out[y * width + x] = packArgb(a, r, g, b);
            }
        }
        return out;
    }

    /**
     * The tint shaded by {@code shade}: a positive shade (capped at {@code 0.5})
     * lifts it towards white, a negative one (capped at {@code -0.5}) darkens it.
     */
    public static int shadeTint(int tint, float shade) {
        float r = (tint >> 16) & 0xFF;
        float g = (tint >> 8) & 0xFF;
        float b = tint & 0xFF;
        if (shade >= 0f) {
            // At the 0.5 cap the lift is 0.3 of the distance to white; at -0.5 the channels are
            // scaled by 0.75. The result carries no alpha.
            float lift = Math.min(0.5f, shade) * lightenFactor;
            r += (255f - r) * lift;
            g += (255f - g) * lift;
            b += (255f - b) * lift;
        } else {
            float sink = 1f + Math.max(-0.5f, shade) * darkenFactor;
            r *= sink;
            g *= sink;
            b *= sink;
        }
        return clampChannel(r) << 16 | clampChannel(g) << 8 | clampChannel(b);
    }

    /**
     * The luminance ratio of a pixel within its own chroma.
     */
    private static float luminanceRatio(int r, int g, int b, int mn, int chroma) {
        // The weights sum to 1, so for a positive chroma the result lies in 0 to 1. Callers only
        // pass a non-zero chroma.
        return (0.2126f * (r - mn) + 0.7152f * (g - mn) + 0.0722f * (b - mn)) / chroma;
    }

    private static int packArgb(int a, float r, float g, float b) {
        return a << 24 | clampChannel(r) << 16 | clampChannel(g) << 8 | clampChannel(b);
    }

    static int clampChannel(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }

    /**
     * Samples a linear fill's gradient per texel along the fill angle, with its
     * start and end anchored to the sprite bounds. Consecutive stops are blended
     * per channel; stops without a position are spaced evenly.
     */
    static final class GradientSampler {
        private final int[] stopColors;
        private final float[] stopPositions;
        private final float dirX, dirY;
        private final float centerX, centerY;
        private final float gradientLength;

        GradientSampler(ResolvedTheme.Fill fill, float width, float height) {
            this.stopColors = fill.getColors();
            this.stopPositions = fill.getStops();
            // The angle is in degrees: at 0 the position is near 0 on the bottom row and near 1 on
            // the top; at 90 it runs from left to right.
            double angle = Math.toRadians(fill.getAngle());
            this.dirX = (float) Math.sin(angle);
            this.dirY = (float) -Math.cos(angle);
            this.centerX = (width - 1f) / 2f;
            this.centerY = (height - 1f) / 2f;
            // Length of the sprite projected onto the direction, so its edges map near 0 and 1; at
            // least 1 to keep the division finite. At 0 degrees it equals the height.
            this.gradientLength = Math.max(1f, Math.abs(width * dirX) + Math.abs(height * dirY));
        }

        /**
         * The gradient colour at pixel ({@code x}, {@code y}).
         */
        int colorAt(float x, float y) {
            // At 0 degrees and height 10 the centre is 4.5, so row 0 gives 0.95 and row 9 gives
            // 0.05.
            float position = ((x - centerX) * dirX + (y - centerY) * dirY) / gradientLength + 0.5f;
            position = Math.max(0.0f, Math.min(1.0f, position));
            if (position <= stopPosition(0)) return stopColors[0] & 0xFFFFFF;

            int last = stopColors.length - 1;
            for (int i = 1; i < stopColors.length; i++) {
                float hi = stopPosition(i);
                if (position > hi) continue;
                float lo = stopPosition(i - 1);
                float span = hi - lo;
                // Coincident stops give a hard edge at the later colour.
                float t = span <= 0.0f ? 1.0f : (position - lo) / span;
                int rgb1 = stopColors[i - 1];
                int rgb2 = stopColors[i];
                int r = interpolateChannel(rgb1, rgb2, 16, t);
                int g = interpolateChannel(rgb1, rgb2, 8, t);
                int b = interpolateChannel(rgb1, rgb2, 0, t);
                return r << 16 | g << 8 | b;
            }
            return stopColors[last] & 0xFFFFFF;
        }

        /**
         * The stop position at {@code index}: the given position, or an even
         * spacing from the start when the position list is short.
         */
        private float stopPosition(int index) {
            // Listed positions are used as given; indices past them fall back to even spacing,
            // e.g. three colours without positions sit at 0, 0.5 and 1.
            if (index < stopPositions.length) return stopPositions[index];
            if (stopColors.length <= 1) return 0.0f;
            return index / (stopColors.length - 1.0f);
        }

        private static int interpolateChannel(int source, int destination, int shift, float t) {
            int a = (source >> shift) & 0xFF;
            int b = (destination >> shift) & 0xFF;
            return clampChannel(a + (b - a) * t);
        }
    }
}
