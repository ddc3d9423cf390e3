/*
 * Describes a texture to create as an immutable value with a builder, where every field has a
 * default that gives a single 1x1 RGBA8 2D texture with one mip and one sample. Static factories
 * return pre-filled builders that callers can adjust before building. isValid then checks the
 * built combination of dimension, sizes, mips and samples. The shape queries rely on
 * TextureDimension, and the mip limit comes from maxMipCount, which the mip factory also uses to
 * fill a full chain.
 */
package net.selvotro.feather;

import java.util.EnumSet;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

@Value
@Builder(builderMethodName = "builder", toBuilder = true)
public class RhiTextureDesc {

    /**
     * Starts empty; the render and depth factories replace it with a copy of a preset set from
     * TextureFlag.
     */
    @Builder.Default
    EnumSet<TextureFlag> flags = EnumSet.noneOf(TextureFlag.class);

    /**
     * Stays null unless set; of the factories here, only depthTarget fills it.
     */
    @Nullable
    ClearValue clearValue;

    @Builder.Default
    int width = 1;

    @Builder.Default
    int height = 1;

    /**
     * Only 3D textures may use a depth other than 1, per isValid.
     */
    @Builder.Default
    int depth = 1;

    /**
     * Counts layers for array dimensions; for a cube array each layer is a whole cube of six
     * faces, as getSubresourcesCount multiplies in.
     */
    @Builder.Default
    int arraySize = 1;

    @Builder.Default
    int numMips = 1;

    @Builder.Default
    int numSamples = 1;

    @Builder.Default
    TextureDimension dimension = TextureDimension.TEXTURE_2D;

    @Builder.Default
    GlInternalFormat format = GlInternalFormat.RGBA8;

    @Nullable
    GlInternalFormat uavFormat;

    // ==================== 属性查询 ====================

    public boolean is2D() {
        // Counts the 2D array as 2D, while is3D tests only its own dimension.
        return this.dimension == TextureDimension.TEXTURE_2D
            || this.dimension == TextureDimension.TEXTURE_2D_ARRAY;
    }

    public boolean is3D() {
        return this.dimension == TextureDimension.TEXTURE_3D;
    }

    public boolean isCube() {
        return this.dimension == TextureDimension.TEXTURE_CUBE
            || this.dimension == TextureDimension.TEXTURE_CUBE_ARRAY;
    }

    public boolean isArray() {
        return this.dimension == TextureDimension.TEXTURE_2D_ARRAY
            || this.dimension == TextureDimension.TEXTURE_CUBE_ARRAY;
    }

    public boolean hasMips() {
        return this.numMips > 1;
    }

    public boolean isMultisampled() {
        return this.numSamples > 1;
    }

    /**
     * Builds a new array on each call, ordered width, height, depth.
     */
    public int[] getSize() {
        return new int[]{this.width, this.height, this.depth};
    }

    public int getGlTarget() {
        return this.dimension.toGlTarget();
    }

    /**
     * Multiplies layers, mips, cube faces and stencil planes, and a format with stencil counts as
     * two planes. Example: a cube array with arraySize 2, 3 mips and a format without stencil
     * gives 2 * 3 * 6 * 1 = 36.
     */
    public int getSubresourcesCount() {
        int faces = isCube() ? 6 : 1;
        int planes = format.hasStencil() ? 2 : 1;
        return this.arraySize * this.numMips * faces * planes;
    }

    // ==================== 验证逻辑 ====================

    public boolean isValid() {
        // Returns false at the first broken rule without saying which one; the factories below
        // never call this, so callers check the built value themselves.
        if (this.format == null || this.dimension == null) return false;
        if (this.width <= 0 || this.height <= 0) return false;
        if (this.numMips < 1 || this.numSamples < 1) return false;

        // 3D 纹理必须有 depth > 0，非 3D 纹理 depth 必须为 1
        if (this.dimension.is3D()) {
            if (this.depth <= 0) return false;
        } else {
            if (this.depth != 1) return false;
        }

        // Array 纹理必须有 arraySize >= 1，非 Array 纹理 arraySize 必须为 1
        if (this.dimension.isArray()) {
            if (this.arraySize < 1) return false;
        } else {
            if (this.arraySize != 1) return false;
        }

        // 多重采样限制
        if (isMultisampled() && hasMips()) return false;
        // Together with the mip check above, this lets multisampling through only for a single-mip
        // 2D or 2D array texture.
        if (isMultisampled() && (this.dimension.is3D() || this.dimension.isCube())) return false;

        // Cube 纹理必须宽高相等
        if (this.dimension.isCube() && this.width != this.height) return false;

        // 多重采样数必须是 2 的幂
        if (this.numSamples > 1 && !isPowerOfTwo(this.numSamples)) return false;
        // With the power-of-two test, this leaves 1, 2, 4, 8 or 16 samples as the only accepted
        // counts.
        if (this.numSamples > 16) return false;

        // Mip 数量不超过最大值
        int maxMips = maxMipCount(this.width, this.height,
            this.dimension.is3D() ? this.depth : 1);
        // The limit uses depth only for 3D, so a 2D array's layer count never raises it. Example:
        // 1024x512 allows 11 mips, so numMips 12 is rejected.
        if (this.numMips > maxMips) return false;

        return true;
    }

    private static boolean isPowerOfTwo(int value) {
        // Clearing the lowest set bit leaves zero only for a single-bit value: 8 & 7 is 0, but 6 &
        // 5 is 4.
        return value > 0 && (value & (value - 1)) == 0;
    }

    /**
     * Returns floor(log2(largest side)) + 1, the length of a halving chain down to 1. Example: a
     * largest side of 1000 has 22 leading zeros, so 1 + (31 - 22) = 10, and 1024 gives 11.
     * Non-positive sizes yield 1.
     */
    public static int maxMipCount(int width, int height, int depth) {
        int max = Math.max(width, Math.max(height, depth));
        if (max <= 0) return 1;
        return 1 + (31 - Integer.numberOfLeadingZeros(max));
    }

    /**
     * Passes depth 1 so only width and height decide the count.
     */
    public static int mipCount2D(int width, int height) {
        return maxMipCount(width, height, 1);
    }

    // ==================== 静态工厂方法 ====================

    public static RhiTextureDescBuilder texture2D(int width, int height, GlInternalFormat format) {
        // Sets every shape field explicitly instead of leaning on the builder defaults.
        return builder()
            .dimension(TextureDimension.TEXTURE_2D)
            .width(width)
            .height(height)
            .depth(1)
            .arraySize(1)
            .numMips(1)
            .numSamples(1)
            .format(format);
    }

    /**
     * Replaces the single mip with the full chain, so a 256x256 texture gets 9 mips.
     */
    public static RhiTextureDescBuilder texture2DWithMips(int width, int height, GlInternalFormat format) {
        return texture2D(width, height, format)
            .numMips(mipCount2D(width, height));
    }

    public static RhiTextureDescBuilder texture2DArray(int width, int height, int arraySize, GlInternalFormat format) {
        return builder()
            .dimension(TextureDimension.TEXTURE_2D_ARRAY)
            .width(width)
            .height(height)
            .depth(1)
            .arraySize(arraySize)
            .numMips(1)
            .numSamples(1)
            .format(format);
    }

    public static RhiTextureDescBuilder texture3D(int width, int height, int depth, GlInternalFormat format) {
        return builder()
            .dimension(TextureDimension.TEXTURE_3D)
            .width(width)
            .height(height)
            .depth(depth)
            .arraySize(1)
            .numMips(1)
            .numSamples(1)
            .format(format);
    }

    /**
     * Uses one size for both width and height, which satisfies the equal-sides cube rule in
     * isValid.
     */
    public static RhiTextureDescBuilder textureCube(int size, GlInternalFormat format) {
        return builder()
            .dimension(TextureDimension.TEXTURE_CUBE)
            .width(size)
            .height(size)
            .depth(1)
            .arraySize(1)
            .numMips(1)
            .numSamples(1)
            .format(format);
    }

    /**
     * arraySize counts whole cubes, not faces.
     */
    public static RhiTextureDescBuilder textureCubeArray(int size, int arraySize, GlInternalFormat format) {
        return builder()
            .dimension(TextureDimension.TEXTURE_CUBE_ARRAY)
            .width(size)
            .height(size)
            .depth(1)
            .arraySize(arraySize)
            .numMips(1)
            .numSamples(1)
            .format(format);
    }

    // ==================== 便捷构建 ====================

    public static RhiTextureDescBuilder renderTarget(int width, int height, GlInternalFormat format) {
        // Copies the shared preset so the descriptor never holds the same set object as
        // TextureFlag.RENDER_TARGET_FLAGS.
        return texture2D(width, height, format)
            .flags(EnumSet.copyOf(TextureFlag.RENDER_TARGET_FLAGS));
    }

    /**
     * Adds the DEPTH_ONE clear value on top of the depth-stencil and shader resource flags.
     */
    public static RhiTextureDescBuilder depthTarget(int width, int height, GlInternalFormat format) {
        return texture2D(width, height, format)
            .flags(EnumSet.copyOf(TextureFlag.DEPTH_TARGET_FLAGS))
            .clearValue(ClearValue.DEPTH_ONE);
    }

    /**
     * Keeps the single mip from texture2D, which isValid requires for multisampling; numSamples
     * must still be a power of two no greater than 16 to pass.
     */
    public static RhiTextureDescBuilder renderTargetMultisampled(int width, int height, GlInternalFormat format, int numSamples) {
        return renderTarget(width, height, format)
            .numSamples(numSamples);
    }
}
