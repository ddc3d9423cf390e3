/*
 * Wraps a single-channel GPU image that lives either in a rectangle of the shared MaskAtlas or in
 * its own R8_UNORM texture. create tries the atlas first when MaskAtlas.fitsInAtlas allows, and
 * falls back to a dedicated texture when the atlas upload returns null. Exactly one of atlasRect
 * and texture is non-null, and getTexture and the UV getters branch on that. The static counters
 * cover dedicated textures only: create adds to them and close subtracts, so each dedicated image
 * must be closed to keep them accurate.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A handle to a GPU-resident image. Images that fit are packed into the
 * shared {@link MaskAtlas}; others fall back to their own single-channel
 * texture.
 */
public final class GpuImage implements AutoCloseable {
    private final MaskAtlas.@Nullable AtlasRect atlasRect;
    private final @Nullable RhiTexture texture;
    private final int pixelWidth;
    private final int pixelHeight;
    /**
     * Set by the first close so that later calls skip the dedicated-texture release and the
     * counter updates.
     */
    private boolean closed;

    public static long getTotalPixels() {
        return totalPixels;
    }

    public static int getTextureCount() {
        return textureCount;
    }

    /**
     * These are counted over dedicated textures only; atlased images never change them.
     */
    private static long totalPixels = 0;
    private static int textureCount = 0;

    private GpuImage(MaskAtlas.@Nullable AtlasRect atlasRect, @Nullable RhiTexture texture, int pixelWidth, int pixelHeight) {
        this.atlasRect = atlasRect;
        this.texture = texture;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    /**
     * Uploads {@code source} as a GPU image, packing it into the
     * {@link MaskAtlas} when it fits. Returns {@code null} for non-positive
     * sizes or when the dedicated fallback texture could not be created.
     *
     * @param pixelStride bytes per pixel in {@code source}.
     */
    public static @Nullable GpuImage create(String label, ByteBuffer source, int rowBytes, int pixelStride,
                                            int channel, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // If the atlas upload returns null, the image falls through to a dedicated texture below.
        if (MaskAtlas.fitsInAtlas(width, height)) {
            MaskAtlas.AtlasRect atlasRect = MaskAtlas.upload(source, rowBytes, pixelStride, channel, width, height);
            if (atlasRect != null) {
                return new GpuImage(atlasRect, null, width, height);
            }
        }

        RhiTexture texture = DebugFlags.getInstance().createTexture(label, TextureDesc.texture2d(width, height, TextureFormat2.R8_UNORM).build());
        if (texture == null) {
            return null;
        }
        // Repacks the chosen channel of the source, read using rowBytes and pixelStride, before
        // the R8_UNORM upload.
        ByteBuffer tight = PixelRepacker.repack(source, rowBytes, pixelStride, channel, width, height, 0);
        texture.upload(RhiTextureUploadDesc.createRegion2d(0, 0, 0, width, height, TextureFormat2.R8_UNORM).build(), tight);
        // The long multiply keeps large sizes from overflowing, since 50000 x 50000 exceeds
        // Integer.MAX_VALUE.
        totalPixels += (long) width * height;
        textureCount++;
        return new GpuImage(null, texture, width, height);
    }

    public RhiTexture getTexture() {
        // A non-atlased image was always built with a dedicated texture, so requireNonNull holds
        // here.
        return this.atlasRect != null ? this.atlasRect.getTexture() : Objects.requireNonNull(this.texture);
    }

    public float getU0() {
        return this.atlasRect == null ? 0f : this.atlasRect.getU0();
    }

    public float getV0() {
        return this.atlasRect == null ? 0f : this.atlasRect.getV0();
    }

    public float getU1() {
        // For an atlased image, U1 is U0 plus the rect's U span, so U0 0.25 with span 0.125 gives
        // 0.375. A dedicated texture spans the full 0..1 range.
        return this.atlasRect == null ? 1f : this.atlasRect.getU0() + this.atlasRect.getUScale();
    }

    public float getV1() {
        return this.atlasRect == null ? 1f : this.atlasRect.getV0() + this.atlasRect.getVScale();
    }

    public int getPixelWidth() {
        return this.pixelWidth;
    }

    public int getPixelHeight() {
        return this.pixelHeight;
    }

    public long getPixelCount() {
        return (long) this.pixelWidth * this.pixelHeight;
    }

    public boolean isAtlased() {
        return this.atlasRect != null;
    }

    @Override
    public void close() {
        if (this.atlasRect != null) {
            this.atlasRect.release();
        }
        // The closed check stops the counters from being decremented twice when close is called
        // repeatedly.
        if (this.texture != null && !this.closed) {
            this.texture.close();
            totalPixels -= this.getPixelCount();
            textureCount--;
        }
        this.closed = true;
    }
}
