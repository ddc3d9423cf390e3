/*
 * Computes downscale factors for images and renders a blurred, scaled copy of one. fitByteBudget
 * and fitMaxSide each return 1 when the image already fits and a smaller factor otherwise.
 * blurAndScale draws the source into a raster surface, and snapshotImage reads that surface back
 * into an immutable image.
 */
package net.selvotro.feather;

import io.github.humbleui.skija.Bitmap;
import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.ColorAlphaType;
import io.github.humbleui.skija.ColorType;
import io.github.humbleui.skija.FilterTileMode;
import io.github.humbleui.skija.Image;
import io.github.humbleui.skija.ImageFilter;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.Paint;
import io.github.humbleui.skija.SamplingMode;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.types.Rect;

import org.jetbrains.annotations.Nullable;

final class ImageScaler {

    private ImageScaler() {}

    static float fitByteBudget(int width, int height, long maxBytes) {
        // Four bytes per pixel, widened to long so the product cannot overflow int; the square
        // root is taken because scaling both sides by s scales bytes by s squared, e.g. 2000x1000
        // is 8000000 bytes, a budget of 2000000 gives 0.5, and 1000x500 fits exactly.
        long totalBytes = (long) width * height * 4L;
        if (totalBytes <= maxBytes) {
            return 1.0f;
        }
        return (float) Math.sqrt((double) maxBytes / totalBytes);
    }

    static float fitMaxSide(int width, int height, int maxSide) {
        int longest = Math.max(width, height);
        if (longest <= maxSide) {
            return 1.0f;
        }
        // For example, 4000x3000 with maxSide 1000 gives 0.25.
        return (float) maxSide / longest;
    }

    @Nullable
    static Image blurAndScale(Image source, float scale, float blurSigma) {
        if (scale >= 1.0f && blurSigma <= 0.0f) {
            // Returns the source object itself, not a copy.
            return source;
        }

        // Scales above 1 are capped so the output never grows, and each side stays at least one
        // pixel.
        int width = Math.max(1, Math.round(source.getWidth() * Math.min(1.0f, scale)));
        int height = Math.max(1, Math.round(source.getHeight() * Math.min(1.0f, scale)));

        try (Surface surface = Surface.makeRasterN32Premul(width, height);
                Paint paint = new Paint()) {
            Canvas canvas = surface.getCanvas();
            canvas.clear(0x00000000);

            // The destination is widened by three sigmas on every side when blurring.
            float blurOverscan = blurSigma > 0.0f ? blurSigma * 3.0f : 0.0f;
            if (blurSigma > 0.0f) {
                try (ImageFilter blur =
                        ImageFilter.makeBlur(blurSigma, blurSigma, FilterTileMode.CLAMP)) {
                    paint.setImageFilter(blur);
                }
            }

            // The whole source is stretched onto the widened rectangle, so with sigma 4 it spans
            // -12 to width+12, moving the softened edge outside the visible surface.
            canvas.drawImageRect(
                    source,
                    Rect.makeWH(source.getWidth(), source.getHeight()),
                    Rect.makeLTRB(
                            -blurOverscan,
                            -blurOverscan,
                            width + blurOverscan,
                            height + blurOverscan),
                    SamplingMode.LINEAR,
                    paint,
                    true);
            return snapshotImage(surface, width, height);
        }
    }

    @Nullable
    static Image snapshotImage(Surface surface, int width, int height) {
        try (Bitmap bitmap = new Bitmap()) {
            ImageInfo info = new ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);
            // Returns null when the unpremultiplied RGBA bitmap cannot be allocated or the surface
            // cannot be read into it.
            if (!bitmap.allocPixels(info) || !surface.readPixels(bitmap, 0, 0)) {
                return null;
            }
            return Image.makeRasterFromBitmap(bitmap.setImmutable());
        }
    }
}
