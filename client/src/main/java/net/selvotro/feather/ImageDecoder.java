/*
 * Turns raw image bytes into an RGBA_8888 unpremultiplied Skia Image, with its pixel-byte size and
 * a content hash, for ImageLoader. decodeImage picks a decoder by sniffing the input: isSvg (which
 * rules out PNG first), then isAvif's brand check, and otherwise Skia's generic codec. The decoded
 * image then goes through downscaleToLimit and toRgba. Each of those closes the image it replaces,
 * so the caller owns only the final image. SVG input is repaired by fixSvgNamespace and sized by
 * computeSvgScale before it is rasterized.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.github.humbleui.skija.Bitmap;
import io.github.humbleui.skija.Canvas;
import io.github.humbleui.skija.Codec;
import io.github.humbleui.skija.ColorAlphaType;
import io.github.humbleui.skija.ColorType;
import io.github.humbleui.skija.Data;
import io.github.humbleui.skija.FilterMipmap;
import io.github.humbleui.skija.FilterMode;
import io.github.humbleui.skija.Image;
import io.github.humbleui.skija.ImageInfo;
import io.github.humbleui.skija.MipmapMode;
import io.github.humbleui.skija.Pixmap;
import io.github.humbleui.skija.SamplingMode;
import io.github.humbleui.skija.Surface;
import io.github.humbleui.skija.svg.SVGDOM;
import io.github.humbleui.skija.svg.SVGLengthContext;
import io.github.humbleui.skija.svg.SVGSVG;
import io.github.humbleui.types.Point;
import io.github.humbleui.types.Rect;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import net.selvotro.favif.AvifDecoder;

import org.jetbrains.annotations.Nullable;

/**
 * Decodes images into Skia {@link Image} objects.
 * Detects SVG and AVIF input; everything else goes through Skia's codec.
 */
@ProfileClass
public final class ImageDecoder {

    /**
     * Longest edge a decoded image may keep; downscaleToLimit shrinks anything larger so that its
     * longer side becomes exactly this value.
     */
    static final int MAX_DIMENSION = 2048;
    /**
     * Lower clamp for computeSvgScale, and the fallback SVG size when the document reports no
     * usable intrinsic size.
     */
    static final int MIN_DIMENSION = 256;
    /** SVG render size per unit of aspect ratio. */
    static final int SCALE_FACTOR = 64;
    /**
     * Upper clamp for computeSvgScale; it is below MAX_DIMENSION, so SVGs rendered through the
     * SVGDOM path never need downscaling.
     */
    static final int MAX_SCALE_DIMENSION = 1024;
    /**
     * Cap on the AVIF pixel buffer at 4 bytes per pixel; for example, 4096x4096 comes to exactly
     * 64 MiB and passes, while anything larger is rejected.
     */
    private static final long MAX_PIXEL_BYTES = 64L * 1024 * 1024;

    private ImageDecoder() {}

    /**
     * Fails fast before any decoder runs, because each decoder produces Skia images.
     */
    public static ImageLoader.DecodedImage decodeImage(byte[] bytes, String resourceLocation) throws IOException {
        if (!SkiaBackend.isAvailable()) {
            throw new IOException("Skia is not available");
        }

        Image image;
        // SVG detection runs first because it also uses the resource location, and it rejects PNG
        // data before that, so a PNG behind a ".svg" path still reaches the raster codec.
        if (isSvg(bytes, resourceLocation)) {
            image = decodeSvg(bytes);
        } else if (isAvif(bytes)) {
            image = decodeAvif(bytes);
        } else {
            image = decodeRaster(bytes);
        }

        // Downscaling comes first, so the RGBA conversion in toRgba allocates at most 2048 pixels
        // per side; downscaled snapshots are N32 premultiplied, so toRgba then converts them.
        image = toRgba(downscaleToLimit(image));
        int width = image.getWidth();
        int height = image.getHeight();

        // Hashes the compressed input, not the pixels: the CRC32 fills the low 32 bits and the
        // byte length the high 32 bits, so a 1000-byte file gives (1000 << 32) | crc.
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, 0, bytes.length);
        long aggregateHash = crc32.getValue() ^ ((long) bytes.length << 32);

        // Pixel bytes are counted as 4 per pixel to match RGBA_8888, and the product is computed
        // in long.
        return new ImageLoader.DecodedImage(width, height, (long) width * height * 4, image, aggregateHash);
    }

    private static Image decodeRaster(byte[] bytes) throws IOException {
        try (var imageData = Data.makeFromBytes(bytes)) {
            Codec decodedCodec;
            try {
                // Codec.makeFromData signals unrecognized data with IllegalArgumentException; it
                // is rewrapped so callers handle only IOException.
                decodedCodec = Codec.makeFromData(imageData);
            } catch (IllegalArgumentException e) {
                throw new IOException("Unsupported image format", e);
            }

            // The codec is bound as a resource here, so it is closed even when bitmap allocation
            // or pixel reading throws.
            try (Codec codec = decodedCodec; var bitmap = new Bitmap()) {
                var imageInfo = new ImageInfo(
                        codec.getImageInfo().getWidth(),
                        codec.getImageInfo().getHeight(),
                        ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);

                // The bitmap is allocated at the codec's full size, so a failed allocation is
                // reported as an oversized image.
                if (!bitmap.allocPixels(imageInfo)) {
                    throw new IOException("Image too large: " + imageInfo.getWidth() + "x" + imageInfo.getHeight());
                }

                codec.readPixels(bitmap);

                return Image.makeRasterFromBitmap(bitmap.setImmutable());
            }
        }
    }

    /**
     * SVG decode. Documents with embedded images or text go through the scene rasterizer;
     * the rest are rendered with Skia's SVGDOM at a size from {@link #computeSvgScale}.
     */
    static Image decodeSvg(byte[] source) throws IOException {
        // fixSvgNamespace hands back the same array when neither of its edits applies.
        byte[] bytes = fixSvgNamespace(source);
        // Only documents with embedded images or text try SvgScene; if parsing returns null, they
        // fall through to the SVGDOM path below.
        if (SvgScene.hasEmbeddedImage(bytes) || SvgScene.hasText(bytes)) {
            SvgScene scene = SvgScene.parse(bytes);
            if (scene != null) {
                return SvgRenderer.rasterize(scene, computeSvgScale(scene.width, scene.height));
            }
        }
        try (var svgData = Data.makeFromBytes(bytes); var svgDom = new SVGDOM(svgData)) {
            // Defaults to 256x256 when there is no root or a reported side is not positive;
            // relative lengths are also resolved against 256.
            float intrinsicWidth = MIN_DIMENSION;
            float intrinsicHeight = MIN_DIMENSION;
            try (SVGSVG root = svgDom.getRoot()) {
                if (root != null) {
                    Point size = root.getIntrinsicSize(new SVGLengthContext(MIN_DIMENSION, MIN_DIMENSION));
                    if (size.getX() > 0 && size.getY() > 0) {
                        intrinsicWidth = size.getX();
                        intrinsicHeight = size.getY();
                    }
                }
            }

            // Worked example: intrinsic 100x50 gives ceil(64*2)=128, which is clamped to 256;
            // normalize is 256/100=2.56, so the surface is 256x128 and the canvas scale fills it
            // with the 100x50 document.
            float scale = computeSvgScale(intrinsicWidth, intrinsicHeight);
            float normalize = scale / Math.max(intrinsicWidth, intrinsicHeight);
            int renderWidth = Math.max(1, Math.round(intrinsicWidth * normalize));
            int renderHeight = Math.max(1, Math.round(intrinsicHeight * normalize));
            // The container keeps document units; enlargement comes only from the canvas scale
            // applied below.
            svgDom.setContainerSize(intrinsicWidth, intrinsicHeight);

            try (Surface surface = Surface.makeRasterN32Premul(renderWidth, renderHeight)) {
                Canvas canvas = surface.getCanvas();
                // Clearing to fully transparent keeps areas the SVG doesn't paint at alpha 0.
                canvas.clear(0x00000000);
                canvas.scale(normalize, normalize);
                svgDom.render(canvas);
                return surface.makeImageSnapshot();
            }
        } catch (RuntimeException e) {
            // Runtime failures from Skia while parsing or rendering surface as IOException; the
            // SvgScene path above sits outside this try.
            throw new IOException("Invalid SVG", e);
        }
    }

    /** Render size of the longer side: 64 times the aspect ratio, clamped to [256, 1024]. */
    static int computeSvgScale(float intrinsicWidth, float intrinsicHeight) {
        // Depends only on the aspect ratio: a square gives 64, clamped to 256; 10:1 gives 640;
        // 20:1 gives 1280, clamped to 1024. A non-positive shorter side returns 256 before the
        // division.
        float longerSide = Math.max(intrinsicWidth, intrinsicHeight);
        float shorterSide = Math.min(intrinsicWidth, intrinsicHeight);
        if (shorterSide <= 0) {
            return MIN_DIMENSION;
        }
        int wanted = (int) Math.ceil(SCALE_FACTOR * longerSide / shorterSide);
        return Math.max(MIN_DIMENSION, Math.min(MAX_SCALE_DIMENSION, wanted));
    }

    /**
     * Adds a missing <code>xmlns</code> to the root <code>&lt;svg&gt;</code> tag and strips
     * stray backslashes or <code>]</code> between a quote and a closing <code>&gt;</code>.
     *
     * @param bytes raw SVG bytes
     * @return fixed bytes, or the original array unchanged
     */
    static byte[] fixSvgNamespace(byte[] bytes) {
        // Both edits work on the decoded text. Comparing decoded strings means the caller gets the
        // exact input array back when nothing matched, even bytes UTF-8 decoding would have
        // replaced.
        String original = new String(bytes, StandardCharsets.UTF_8);
        String fixed = original;

        // ── xmlns on <svg> ────────────────────────────────────────────
        int svgStart = fixed.indexOf("<svg");
        // Only the first "<svg" occurrence is examined; if no '>' follows it, the rest of the text
        // counts as the tag.
        if (svgStart >= 0) {
            int tagEnd = fixed.indexOf('>', svgStart);
            String tag = tagEnd > svgStart
                    ? fixed.substring(svgStart, tagEnd)
                    : fixed.substring(svgStart);
            // The insertion replaces the four characters "<svg" with the tag plus the namespace
            // attribute and keeps everything after them.
            if (!tag.contains("xmlns=")) {
                // Insert xmlns right after "<svg"
                fixed = fixed.substring(0, svgStart)
                        + "<svg xmlns=\"http://www.w3.org/2000/svg\""
                        + fixed.substring(svgStart + 4);
            }
        }

        // ── stray backslashes before self-closing / closing > ─────────
        fixed = fixed.replaceAll("\"[\\\\\\]]+(/?>)", "\"$1");

        // ── quick return when nothing changed ─────────────────────────
        return fixed.equals(original) ? bytes : fixed.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decodes the first frame of an AVIF image into an RGBA_8888 unpremultiplied Skia Image.
     */
    private static Image decodeAvif(byte[] compressed) throws IOException {
        // Copies the input into a direct buffer, then rewinds it, because put leaves the position
        // at the end.
        ByteBuffer compressedBuffer = ByteBuffer.allocateDirect(compressed.length);
        compressedBuffer.put(compressed);
        compressedBuffer.position(0);

        AvifDecoder decoder = AvifDecoder.create(compressedBuffer, 0);
        // A null decoder means the data could not be parsed as AVIF.
        if (decoder == null) {
            throw new IOException("Invalid AVIF");
        }

        try {
            int width = decoder.getWidth();
            int height = decoder.getHeight();

            long bufferSize = (long) width * height * 4;
            // Checked before any allocation; the cap also keeps the (int) casts below in range.
            if (width <= 0 || height <= 0 || bufferSize > MAX_PIXEL_BYTES) {
                throw new IOException("AVIF too large: " + width + "x" + height);
            }

            ByteBuffer pixels = ByteBuffer.allocateDirect((int) bufferSize);
            // Only the first frame is decoded; any non-zero result is treated as failure and
            // described by resultToString.
            int result = decoder.nextFrame(pixels);
            if (result != 0) {
                throw new IOException("AVIF decode failed: " + AvifDecoder.resultToString(result));
            }

            // Pixels move to a heap array for makeRasterFromBytes, with a row stride of width*4
            // and no padding.
            byte[] rgba = new byte[(int) bufferSize];
            pixels.position(0);
            pixels.get(rgba);

            var imageInfo = new ImageInfo(width, height, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);
            return Image.makeRasterFromBytes(imageInfo, rgba, (long) width * 4);
        } finally {
            // Runs on success and on every failure after create returned a decoder.
            decoder.close();
        }
    }

    /**
     * Returns the image as raster RGBA_8888 UNPREMUL, converting it and closing the original
     * when needed. If the conversion fails, the original image is returned.
     */
    static Image toRgba(Image image) {
        ImageInfo info = image.getImageInfo();
        // Fast path: the image is already RGBA unpremultiplied and its pixels are readable on the
        // CPU (peekPixels non-null), so it is returned untouched.
        if (info.getColorType() == ColorType.RGBA_8888
                && info.getColorAlphaType() == ColorAlphaType.UNPREMUL
                && image.peekPixels() != null) {
            return image;
        }

        try (Bitmap bitmap = new Bitmap()) {
            var imageInfo = new ImageInfo(image.getWidth(), image.getHeight(),
                    ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);

            // On allocation or read failure, the original image is returned unconverted and still
            // open, so the result is usable but not guaranteed to be RGBA.
            if (!bitmap.allocPixels(imageInfo)) {
                return image;
            }

            if (image.readPixels(bitmap, 0, 0)) {
                Image rgbaImage = Image.makeRasterFromBitmap(bitmap.setImmutable());
                // The source is closed only after a successful copy, so the caller owns exactly
                // one image either way.
                image.close();
                return rgbaImage;
            }

            return image;
        }
    }

    /** Scales {@code source} to exactly {@code dstW x dstH} RGBA_8888, or returns null on failure. */
    @Nullable
    static Image scaleTo(Image source, int dstW, int dstH) {
        var imageInfo = new ImageInfo(dstW, dstH, ColorType.RGBA_8888, ColorAlphaType.UNPREMUL);
        try (Bitmap scaledBmp = new Bitmap()) {
            if (!scaledBmp.allocPixels(imageInfo)) {
                return null;
            }
            ByteBuffer scaledPixels = scaledBmp.peekPixels();
            // The Pixmap wraps the bitmap's own pixel memory, so scalePixels writes straight into
            // the bitmap; a null or false step at any point yields null.
            try (Pixmap scaledPixmap = scaledPixels == null ? null : Pixmap.make(imageInfo, scaledPixels, (int) scaledBmp.getRowBytes())) {
                if (scaledPixmap == null) {
                    return null;
                }
                if (!source.scalePixels(scaledPixmap,
                        new FilterMipmap(FilterMode.LINEAR, MipmapMode.LINEAR), false)) {
                    return null;
                }
            }
            // Marked immutable before wrapping it, matching the other bitmap-to-image paths in
            // this class.
            scaledBmp.setImmutable();
            return Image.makeRasterFromBitmap(scaledBmp);
        }
    }

    /**
     * Downscales an image to fit within {@link #MAX_DIMENSION}, closing the original.
     * Returns the original image unchanged if it's already within the limit.
     */
    private static Image downscaleToLimit(Image image) {
        // Example: 4000x3000 gives a ratio of 0.512 and becomes 2048x1536; each side is at least 1
        // pixel.
        int maxEdge = Math.max(image.getWidth(), image.getHeight());
        if (maxEdge <= MAX_DIMENSION) {
            return image;
        }

        float scaleRatio = (float) MAX_DIMENSION / maxEdge;
        int scaledWidth = Math.max(1, Math.round(image.getWidth() * scaleRatio));
        int scaledHeight = Math.max(1, Math.round(image.getHeight() * scaleRatio));

        try (Surface workingSurface = Surface.makeRasterN32Premul(scaledWidth, scaledHeight)) {
            workingSurface.getCanvas().drawImageRect(
                    image,
                    Rect.makeWH(image.getWidth(), image.getHeight()),
                    Rect.makeWH(scaledWidth, scaledHeight),
                    SamplingMode.LINEAR, null, true);
            return workingSurface.makeImageSnapshot();
        } finally {
            // Runs even when drawing or the snapshot throws, so the oversized original is always
            // released.
            image.close();
        }
    }

    static boolean isSvg(byte[] bytes, String resourceLocation) {
        if (isPng(bytes)) {
            return false;
        }
        String location = resourceLocation;
        // The query string is dropped before the case-insensitive extension test, so
        // "Icon.SVG?v=2" counts as SVG.
        int queryIndex = location.indexOf('?');
        if (queryIndex >= 0) {
            location = location.substring(0, queryIndex);
        }
        if (location.regionMatches(true, location.length() - 4, ".svg", 0, 4)) {
            return true;
        }

        // Otherwise sniffs up to the first 256 bytes, trimmed: either a leading "<svg", or an XML
        // declaration with "<svg" somewhere within those bytes.
        int prefixLen = Math.min(bytes.length, 256);
        String prefix = new String(bytes, 0, prefixLen, StandardCharsets.UTF_8).trim();
        return prefix.startsWith("<svg")
                || (prefix.startsWith("<?xml") && prefix.contains("<svg"));
    }

    static boolean isPng(byte[] bytes) {
        // Requires at least eight bytes but compares only the first four against the fixed
        // signature.
        return bytes.length >= 8
                && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 0x50 && bytes[2] == 0x4E && bytes[3] == 0x47;
    }

    /** AVIF files contain an {@code ftyp} box with brand {@code avif} or {@code avis} at offset 4. */
    static boolean isAvif(byte[] bytes) {
        // Needs 12 bytes: a 4-byte box size, then "ftyp" and the 4-byte major brand; only the
        // major brand is checked.
        if (bytes.length < 12) {
            return false;
        }
        String brand = new String(bytes, 4, 8, StandardCharsets.US_ASCII);
        return brand.equals("ftypavif") || brand.equals("ftypavis");
    }
}
