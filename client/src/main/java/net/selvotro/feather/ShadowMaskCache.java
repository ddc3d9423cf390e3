package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.FilterBlurMode;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.MaskFilter;
import io.github.humbleui.skija.Paint;
import io.github.humbleui.skija.Pixmap;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.types.RRect;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Memoizes blurred rounded-rectangle alpha masks used for shadows, one per quantized
 * {@code (radius, blurRadius, pixelScale)}, so shadows with the same geometry share one mask.
 */
@ProfileClass
public final class ShadowMaskCache implements AutoCloseable {

    /** The {@code masks} map is cleared once it reaches this many entries (see {@link #clearIfFull}). */
    static final int MAX_SIZE = 256;

    /** The shared mask cache, created on first use. */
    @Nullable
    private static ShadowMaskCache instance;

    /** The shared cache, created on first use. */
    public static ShadowMaskCache getInstance() {
        ShadowMaskCache current = instance;
        if (current == null) {
            current = new ShadowMaskCache();
            instance = current;
        }
        return current;
    }

    private final Long2ObjectMap<ShadowMask> masks = new Long2ObjectOpenHashMap<>();

    /**
     * Returns the alpha mask for the given radius/blur (rounded to quarter-pixel steps to keep the set of
     * distinct masks small), rasterizing and caching it on the first request, or {@code null} if it could not
     * be created.
     */
    @Nullable
    public ShadowMask getMask(float radius, float blurRadius, float pixelScale) {
        // Quantizes to quarter units: radius 2.3 becomes 9, meaning 2.25. Blur is at least 1
        // quarter, so the blur sigma is never zero.
        int r = Math.max(0, Math.round(radius * 4F));
        int b = Math.max(1, Math.round(blurRadius * 4F));
        int s = Math.round(pixelScale * 4F);
        // r uses bits 40 and up, b bits 20–39, s bits 0–19. Keys stay distinct only while b and s
        // are below 2^20 and s is not negative.
        long key = ((long) r << 40) | ((long) b << 20) | s;
        ShadowMask mask = masks.get(key);
        if (mask == null) {
            // Built from the quantized values, so every request mapping to this key gets the
            // identical mask.
            mask = createMask(r / 4F, b / 4F, s / 4F);
            if (mask == null) {
                // Failures are not cached and are retried on the next request.
                return null;
            }
            masks.put(key, mask);
        }
        return mask;
    }

    /**
     * Rasterizes the mask through Skia on an {@code A8} surface rendered at {@code pixelScale} texels/unit and
     * wraps the pixels in a {@link GpuImage}; returns {@code null} if the pixels can't be read or the image
     * can't be created.
     */
    @ProfileMethod
    @Nullable
    private static ShadowMask createMask(float radius, float blurRadius, float pixelScale) {
        // pad is the blur rounded up on each side, and inner is the diameter plus 2. Radius 2,
        // blur 1.5, scale 2 gives pad 2, inner 6, size 10, 20 pixels.
        float pad = (float) Math.ceil(blurRadius);
        float inner = radius * 2F + 2F;
        float size = inner + pad * 2F;
        int pixels = (int) Math.ceil(size * pixelScale);
        try (
                Surface surface = Surface.makeRaster(ImageInfo.makeA8(pixels, pixels));
                Paint paint = new Paint().setColor(0xFF000000);
                MaskFilter filter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, blurRadius / 2F * pixelScale)
        ) {
            paint.setMaskFilter(filter);
            Canvas canvas = surface.getCanvas();
            // Untouched pixels must be fully transparent.
            canvas.clear(0);
            // After scaling, drawing coordinates are in shape units rather than pixels.
            canvas.scale(pixelScale, pixelScale);
            canvas.drawRRect(RRect.makeXYWH(pad, pad, inner, inner, radius), paint);
            try (Pixmap pixmap = new Pixmap()) {
                if (!surface.peekPixels(pixmap)) {
                    return null;
                }
                GpuImage alpha = GpuImage.create(
                        "Flow shadow mask",
                        pixmap.getBuffer(),
                        pixmap.getRowBytes(),
                        1,
                        0,
                        pixels,
                        pixels
                );
                if (alpha == null) {
                    return null;
                }
                // The slice equals size / 2, the centre of the 2-unit straight edge: 5 of 10 in
                // the example above.
                return new ShadowMask(alpha, size, pad + radius + 1F);
            }
        }
    }

    /** Closes every cached mask and empties the cache once it holds {@link #MAX_SIZE} entries. */
    public void clearIfFull() {
        // Drops every mask at once, including ones handed out earlier, so callers must not keep a
        // ShadowMask across this call.
        if (masks.size() >= MAX_SIZE) {
            close();
        }
    }

    /** Closes every cached mask and empties the cache. */
    @Override
    public void close() {
        // Masks are closed before the map is cleared, so a closed mask is never returned
        // afterwards.
        for (ShadowMask mask : masks.values()) {
            mask.alpha.close();
        }
        masks.clear();
    }

    /** A cached mask with the parameters its consumers need. */
    public static final class ShadowMask {
        /** The rasterized alpha mask, kept alive by this cache. */
        public final GpuImage alpha;
        /** The rasterized mask's side, in shape units. */
        public final float size;
        /** The slice inset: padding plus radius plus one. */
        public final float slice;

        ShadowMask(GpuImage alpha, float size, float slice) {
            this.alpha = alpha;
            this.size = size;
            this.slice = slice;
        }
    }
}
