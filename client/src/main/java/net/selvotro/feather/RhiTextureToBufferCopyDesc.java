package net.selvotro.feather;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The builder uses a "set" prefix. width and height have no builder default, so they start at 0
 * and validate() rejects the copy unless both are set.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder(toBuilder = true, setterPrefix = "set")
public final class RhiTextureToBufferCopyDesc {

    /**
     * For a 3D texture, srcZOffsetOrLayer is a Z offset into the source. For any other texture the
     * source Z is 0.
     */
    public int getSrcZ(TextureDesc desc) {
        return desc.is3D() ? srcZOffsetOrLayer : 0;
    }

    /**
     * For a non-3D texture, the layer value is returned as the destination Z. For a 3D texture the
     * destination Z is 0.
     */
    public int getDstZ(TextureDesc desc) {
        return desc.is3D() ? 0 : srcZOffsetOrLayer;
    }

    /**
     * depthOrLayerCount is a source depth for 3D textures and a destination layer count otherwise.
     * The other side always gets 1.
     */
    public int getSrcDepth(TextureDesc desc) {
        return desc.is3D() ? depthOrLayerCount : 1;
    }

    public int getDstDepth(TextureDesc desc) {
        return desc.is3D() ? 1 : depthOrLayerCount;
    }

    /**
     * A value of 0 or less means tightly packed rows. For example, width 64 with bufferRowLength 0
     * gives 64.
     */
    public int getEffectiveBufferRowLength() {
        return bufferRowLength <= 0 ? width : bufferRowLength;
    }

    /**
     * A value of 0 or less means tightly packed slices, so the copy height is used instead.
     */
    public int getEffectiveBufferImageHeight() {
        return bufferImageHeight <= 0 ? height : bufferImageHeight;
    }

    public void validate() throws ConfigException {
        // This 2D check runs first. A depth of 0 therefore fails here with the 2D message, before
        // the dimension check below.
        if (srcZOffsetOrLayer != 0 || depthOrLayerCount != 1) {
            throw new ConfigException(
                    "RhiTextureToBufferCopyDesc: only 2D copies supported (srcZ/dstZ must be 0, depth must be 1)");
        }

        // This is an else-if chain, so only the first failing rule is reported.
        if (srcMipLevel < 0) {
            throw new ConfigException(String.format("mip level must be non-negative: %d", srcMipLevel));
        } else if (bufferRowLength < 0) {
            throw new ConfigException(
                    String.format("buffer row length must be non-negative: %d", bufferRowLength));
        } else if (bufferImageHeight < 0) {
            throw new ConfigException(
                    String.format("buffer image height must be non-negative: %d", bufferImageHeight));
        } else if (width <= 0 || height <= 0 || depthOrLayerCount <= 0) {
            throw new ConfigException(String.format("copy dimensions must be positive: %dx%dx%d", width, height, depthOrLayerCount));
        }
    }

    /**
     * GPU mip level to read from (mip 0 is full resolution, mip 1 is half resolution, etc.).
     *
     * <p>Must be non-negative.
     *
     */
    @Builder.Default
    private final int srcMipLevel = 0;

    /**
     * X offset in texels from origin in the source GPU texture.
     *
     */
    @Builder.Default
    private final int srcXOffset = 0;

    /**
     * Y offset in texels from origin in the source GPU texture.
     *
     */
    @Builder.Default
    private final int srcYOffset = 0;

    /**
     * Z offset or array layer to read from.
     *
     * <p>**2D Requirement**: Must be 0.
     *
     * <p>**3D Support**: Z offset for 3D textures.
     *
     * <p>**Array Support**: Layer index for other textures.
     *
     */
    @Builder.Default
    private final int srcZOffsetOrLayer = 0;

    /**
     * Width of a buffer row in texels (two dimensional).
     *
     * <p>If 0 or width: Tight packing with no stride
     *
     * <p>Otherwise: Custom stride allowing row padding
     *
     */
    @Builder.Default
    private final int bufferRowLength = 0;

    /**
     * Height of a buffer image slice in texels (two dimensional).
     *
     * If 0 or height: Tight packing with no stride
     *
     * Otherwise: Custom stride allowing image padding
     *
     */
    @Builder.Default
    private final int bufferImageHeight = 0;

    /**
     * Number of texels to copy horizontally.
     *
     * <p>Must be positive.
     *
     */
    private final int width;

    /**
     * Number of texels to copy vertically.
     *
     * <p>Must be positive.
     *
     */
    private final int height;

    /**
     * Depth or number of array layers to copy
     *
     * <p>**2D Requirement**: Must be 1
     *
     */
    @Builder.Default
    private final int depthOrLayerCount = 1;

    public static class RhiTextureToBufferCopyDescBuilder {

        public RhiTextureToBufferCopyDescBuilder setSrcOffset2D(int x, int y) {
            setSrcXOffset(x);
            setSrcYOffset(y);
            return this;
        }

        public RhiTextureToBufferCopyDescBuilder setSrcOffset(int x, int y, int z) {
            setSrcXOffset(x);
            setSrcYOffset(y);
            setSrcZOffsetOrLayer(z);
            return this;
        }

        public RhiTextureToBufferCopyDescBuilder setSize2D(int width, int height) {
            setWidth(width);
            setHeight(height);
            return this;
        }

        public RhiTextureToBufferCopyDescBuilder setSize(int width, int height, int depth) {
            setWidth(width);
            setHeight(height);
            setDepthOrLayerCount(depth);
            return this;
        }
    }
}
