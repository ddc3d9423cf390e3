package net.selvotro.feather;

import lombok.Builder;
import lombok.Value;

import net.selvotro.feather.rhi.environment.RhiAssert;

/**
 * Immutable upload region for one mip level. zOffsetOrLayer and depthOrLayerCount mean z offset
 * and depth for 3D textures, and array layer and layer count otherwise. The factory methods do not
 * validate; call validate against the target texture.
 */
@Value
@Builder(toBuilder = true)
public final class RhiTextureUploadDesc {
    private static final RhiAssert assertions = RhiAssert.forName("RhiTextureUploadDesc");

    @Builder.Default
    private final int mipLevel = 0;
    @Builder.Default
    private final boolean generateMipChain = false;
    @Builder.Default
    private final int xOffset = 0;
    @Builder.Default
    private final int yOffset = 0;
    @Builder.Default
    private final int zOffsetOrLayer = 0;
    private final int width;
    private final int height;
    /**
     * Defaults to 0, so a builder that never calls depth, layers or size3d describes an empty
     * depth range; every factory sets 1 or more.
     */
    @Builder.Default
    private final int depthOrLayerCount = 0;
    private final TextureFormat2 pixelFormat;
    @Builder.Default
    private final int rowLengthInPixels = 0;

    /**
     * Only a positive row length counts as set; the default 0 and negative values do not.
     */
    public boolean hasRowLength() {
        return rowLengthInPixels > 0;
    }

    /**
     * Checks the region against texDesc at mipLevel: mipLevel in [0, getMipLevels()), non-negative
     * offsets, positive width and height, the region inside the mip's extent, no multisampling,
     * and for 1D textures yOffset 0 and height 1.
     */
    public void validate(TextureDesc texDesc) throws ConfigException {
        if (pixelFormat == null) {
            assertions.throwIllegalArgument("pixelFormat cannot be null");
        }
        if (mipLevel < 0) {
            assertions.throwIllegalArgument("mip level {} is invalid", mipLevel);
        }
        if (mipLevel >= texDesc.getMipLevels()) {
            assertions.throwIllegalArgument(
                    "mip level {} exceeds texture mip count ({})",
                    mipLevel,
                    texDesc.getMipLevels()
            );
        }
        int mipDepth = texDesc.mipDepthOrLayers(mipLevel);
        // The z or layer range must end within the mip's depth or layer count: zOffsetOrLayer 4
        // with depthOrLayerCount 3 needs at least 7.
        if (zOffsetOrLayer + depthOrLayerCount > mipDepth) {
            assertions.throwIllegalArgument(
                    "depth {} exceeds texture depth count ({})",
                    zOffsetOrLayer + depthOrLayerCount,
                    mipDepth
            );
        }

        if (xOffset < 0 || yOffset < 0 || zOffsetOrLayer < 0) {
            assertions.throwIllegalArgument(
                    "upload region has an invalid negative offset: ({}, {}, {})",
                    xOffset,
                    yOffset,
                    zOffsetOrLayer
            );
        }

        if (width <= 0 || height <= 0) {
            assertions.throwIllegalArgument(
                    "Invalid upload region: width and height must be positive, got {}x{}",
                    width,
                    height
            );
        }


        int mipWidth = texDesc.mipWidth(mipLevel);
        int mipHeight = texDesc.mipHeight(mipLevel);
        // The far edge is exclusive: xOffset 48 with width 16 ends at 64 and fits a 64-wide mip,
        // while width 17 does not.
        if (xOffset + width > mipWidth || yOffset + height > mipHeight) {
            assertions.throwIllegalArgument(
                    "upload region ({}, {}) {}x{} exceeds mip {} bounds ({}x{})",
                    xOffset,
                    yOffset,
                    width,
                    height,
                    mipLevel,
                    mipWidth,
                    mipHeight
            );
        }

        if (texDesc.isMultisampled()) {
            assertions.throwIllegalArgument("dstImage must not have MSAA");
        }

        if (texDesc.is1D()) {
            if (yOffset != 0) {
                assertions.throwIllegalArgument("yOffset must be 0");
            }
            if (height != 1) {
                assertions.throwIllegalArgument("height must be 1");
            }
        }

    }

    /**
     * Splits the shared field: for a 3D texture it is the z offset and the layer offset is 0; for
     * any other texture it is the layer offset and the z offset is 0.
     */
    public int zOffsetFor(TextureDesc textureDesc) {
        return textureDesc.is3D() ? zOffsetOrLayer : 0;
    }

    public int layerOffsetFor(TextureDesc textureDesc) {
        return textureDesc.is3D() ? 0 : zOffsetOrLayer;
    }

    public int layerCountFor(TextureDesc textureDesc) {
        return textureDesc.is3D() ? 1 : depthOrLayerCount;
    }

    public int depthFor(TextureDesc textureDesc) {
        return textureDesc.is3D() ? depthOrLayerCount : 1;
    }

    /**
     * Creates a builder for uploading a complete 2D texture (mip 0).
     *
     * @param width       texture width
     * @param height      texture height
     * @param pixelFormat the texel format
     */
    public static RhiTextureUploadDescBuilder create2d(int width, int height, TextureFormat2 pixelFormat) {
        // depth(1) replaces the default of 0 so the range covers exactly one slice or layer.
        return RhiTextureUploadDesc.builder()
                .mipLevel(0)
                .xOffset(0)
                .yOffset(0)
                .zOffset(0)
                .width(width)
                .height(height)
                .depth(1)
                .pixelFormat(pixelFormat);
    }

    /**
     * Creates a builder for uploading a sub-region of a 2D texture.
     *
     * @param mipLevel    the target mip level
     * @param x           x offset in pixels
     * @param y           y offset in pixels
     * @param width       region width
     * @param height      region height
     * @param pixelFormat the texel format
     */
    public static RhiTextureUploadDescBuilder createRegion2d(int mipLevel, int x, int y,
                                                             int width, int height,
                                                             TextureFormat2 pixelFormat
    ) {
        return RhiTextureUploadDesc.builder()
                .mipLevel(mipLevel)
                .xOffset(x)
                .yOffset(y)
                .zOffset(0)
                .width(width)
                .height(height)
                .depth(1)
                .pixelFormat(pixelFormat);
    }

    /**
     * Creates a builder for uploading a single face of a cube-map texture.
     *
     * @param face        face index (0-5)
     * @param mipLevel    the target mip level
     * @param width       face width
     * @param height      face height
     * @param pixelFormat the texel format
     */
    public static RhiTextureUploadDescBuilder createCubeFace(int face, int mipLevel,
                                                             int width, int height,
                                                             TextureFormat2 pixelFormat
    ) {
        // Checked here, when the builder is created, not in validate.
        if (face < 0 || face > 5) {
            throw new IllegalArgumentException("cube face index must be 0-5, got " + face);
        }
        // layer(face) comes after zOffset(0) and writes the same field, so face 3 yields
        // zOffsetOrLayer 3 with one layer.
        return RhiTextureUploadDesc.builder()
                .mipLevel(mipLevel)
                .xOffset(0)
                .yOffset(0)
                .zOffset(0)
                .width(width)
                .height(height)
                .depth(1)
                .layer(face)
                .pixelFormat(pixelFormat);
    }

    /**
     * Creates a builder for uploading a region of a 3D texture.
     *
     * @param mipLevel    the target mip level
     * @param x           x offset in pixels
     * @param y           y offset in pixels
     * @param z           z offset in pixels
     * @param width       region width
     * @param height      region height
     * @param depth       region depth
     * @param pixelFormat the texel format
     */
    public static RhiTextureUploadDescBuilder createRegion3d(int mipLevel,
                                                             int x, int y, int z,
                                                             int width, int height, int depth,
                                                             TextureFormat2 pixelFormat
    ) {
        return RhiTextureUploadDesc.builder()
                .mipLevel(mipLevel)
                .xOffset(x)
                .yOffset(y)
                .zOffset(z)
                .width(width)
                .height(height)
                .depth(depth)
                .pixelFormat(pixelFormat);
    }

    @SuppressWarnings("all")
    public static class RhiTextureUploadDescBuilder {
        // Hides the generated setter; toBuilder() calls it to carry the value over
        private RhiTextureUploadDescBuilder zOffsetOrLayer(int zOffsetOrLayer) {
            this.zOffsetOrLayer$value = zOffsetOrLayer;
            this.zOffsetOrLayer$set = true;
            return this;
        }

        // Hides the generated setter; toBuilder() calls it to carry the value over
        private RhiTextureUploadDescBuilder depthOrLayerCount(int depthOrLayerCount) {
            this.depthOrLayerCount$value = depthOrLayerCount;
            this.depthOrLayerCount$set = true;
            return this;
        }

        /**
         * Sets the z-offset for 3D texture uploads.
         *
         * @param zOffset the z offset in pixels
         */
        public RhiTextureUploadDescBuilder zOffset(int zOffset) {
            // zOffset and layer write the same value, and the last call wins. Setting the $set
            // flag makes build use it instead of the default 0.
            this.zOffsetOrLayer$value = zOffset;
            this.zOffsetOrLayer$set = true;
            return this;
        }

        /**
         * Sets the layer index for texture array uploads.
         *
         * @param layer the array layer index
         */
        public RhiTextureUploadDescBuilder layer(int layer) {
            this.zOffsetOrLayer$value = layer;
            this.zOffsetOrLayer$set = true;
            return this;
        }

        /**
         * Sets the depth for 3D texture uploads.
         *
         * @param depth the depth in pixels
         */
        public RhiTextureUploadDescBuilder depth(int depth) {
            // depth, layers and size3d all write depthOrLayerCount; the last call wins.
            this.depthOrLayerCount$value = depth;
            this.depthOrLayerCount$set = true;
            return this;
        }

        /**
         * Sets the layer count for texture array uploads.
         *
         * @param layers the number of array layers to upload
         */
        public RhiTextureUploadDescBuilder layers(int layers) {
            this.depthOrLayerCount$value = layers;
            this.depthOrLayerCount$set = true;
            return this;
        }

        /**
         * Sets both width and height.
         *
         * @param width  the width in pixels
         * @param height the height in pixels
         */
        public RhiTextureUploadDescBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Sets width, height, and depth for 3D regions.
         *
         * @param width  the width in pixels
         * @param height the height in pixels
         * @param depth  the depth in pixels
         */
        public RhiTextureUploadDescBuilder size3d(int width, int height, int depth) {
            this.width = width;
            this.height = height;
            this.depthOrLayerCount$value = depth;
            this.depthOrLayerCount$set = true;
            return this;
        }
    }
}
