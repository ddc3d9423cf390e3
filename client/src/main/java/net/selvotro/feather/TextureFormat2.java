/*
 * Enumerates texture formats, each with aspect and capability bits from FormatConstants, a
 * ComponentType and a channel count. Bytes per pixel are derived as the component's bit size times
 * the channel count, divided by 8. The flag queries each test bits with a mask, while isCompatible
 * and isSizeCompatible compare two formats by compression, aspect, byte size and the block extents
 * of their component types. ComponentType pairs each encoding with a bit size and the texel extent
 * one unit of it covers.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;

public enum TextureFormat2 {

  /**
   * Every constant here sets RENDERABLE_FLAG, and none sets the compressed, power-of-two or sRGB
   * bits, so isRenderable is true and those three queries are false for each of them. Example:
   * UINT_8 has 8 bits, so 8 times 4 channels is 32 bits, giving RGBA8_UNORM 4 bytes per pixel and
   * R8_UNORM 1.
   */
  R8_UNORM(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.UINT_8, 1),
  RG8_UNORM(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.UINT_8, 2),
  RGB8_UNORM(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.UINT_8, 3),
  RGBA8_UNORM(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.UINT_8, 4),
  RGBA8_FROM_BGRA(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.UINT_8, 4),

  /**
   * RG16F works out to 16 times 2 divided by 8, which is 4 bytes, the same size as RGBA8_UNORM and
   * R32F.
   */
  R16F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_16, 1),
  RG16F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_16, 2),
  RGB16F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_16, 3),
  RGBA16F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_16, 4),

  R32F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_32, 1),
  RG32F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_32, 2),
  RGB32F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_32, 3),
  RGBA32F(FormatConstants.COLOR_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.SFLOAT_32, 4),

  /**
   * Depth formats carry DEPTH_FLAG without COLOR_FLAG, so isCompatible matches each of them only
   * with itself.
   */
  @Deprecated DEPTH(FormatConstants.DEPTH_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.OPAQUE_8, 1),
  DEPTH16(FormatConstants.DEPTH_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.OPAQUE_16, 1),
  DEPTH24(FormatConstants.DEPTH_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.OPAQUE_24, 1),
  DEPTH32(FormatConstants.DEPTH_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.OPAQUE_32, 1),
  DEPTH32F(FormatConstants.DEPTH_FLAG | FormatConstants.RENDERABLE_FLAG, ComponentType.OPAQUE_32, 1),

  /**
   * DEPTH24_STENCIL8 packs into OPAQUE_32 for 4 bytes, while DEPTH32F_STENCIL8 uses OPAQUE_40,
   * whose size of 64 bits gives 8 bytes.
   */
  DEPTH24_STENCIL8(FormatConstants.DEPTH_FLAG | FormatConstants.STENCIL_FLAG | FormatConstants.RENDERABLE_FLAG,
      ComponentType.OPAQUE_32, 1),
  DEPTH32F_STENCIL8(FormatConstants.DEPTH_FLAG | FormatConstants.STENCIL_FLAG | FormatConstants.RENDERABLE_FLAG,
      ComponentType.OPAQUE_40, 1),

  ;

  private final int flags;
  private final ComponentType componentType;
  private final int channels;
  private final int bytesPerPixel;

  TextureFormat2(int flags, ComponentType componentType, int channels) {
    // Computes total bits per pixel for the four-argument constructor, whose last parameter is a
    // bit count, not a byte count.
    this(flags, componentType, channels, componentType.size * channels);
  }

  TextureFormat2(int flags, ComponentType componentType, int channels, int blockSize) {
    this.flags = flags;
    this.componentType = componentType;
    this.channels = channels;
    // Integer division: the 48 bits of RGB16F give 6, and a total under 8 bits would give 0.
    this.bytesPerPixel = blockSize / 8;
  }

  public int getFlags() {
    return this.flags;
  }

  public ComponentType getComponentType() {
    return this.componentType;
  }

  public int getChannels() {
    return this.channels;
  }

  public int getBytesPerPixel() {
    return this.bytesPerPixel;
  }

  /**
   * For every constant in this enum, this is UNIT_EXTENT.
   */
  public Extent3D getBlockExtent() {
    return this.componentType.blockExtent;
  }

  public boolean isCompressed() {
    return (this.flags & FormatConstants.COMPRESSED_FLAG) != 0;
  }

  public boolean isPowerOfTwo() {
    return (this.flags & FormatConstants.POWER_OF_TWO_FLAG) != 0;
  }

  public boolean isSRGB() {
    return (this.flags & FormatConstants.SRGB_FLAG) != 0;
  }

  public boolean isRenderable() {
    return (this.flags & FormatConstants.RENDERABLE_FLAG) != 0;
  }

  public boolean hasColorAspect() {
    return (this.flags & FormatConstants.COLOR_FLAG) != 0;
  }

  public boolean hasDepthAspect() {
    return (this.flags & FormatConstants.DEPTH_FLAG) != 0;
  }

  public boolean hasStencilAspect() {
    return (this.flags & FormatConstants.STENCIL_FLAG) != 0;
  }

  /**
   * Returns true if either bit is set, so DEPTH16, which has no stencil, still answers true.
   */
  public boolean hasDepthStencilAspect() {
    return (this.flags & (FormatConstants.DEPTH_FLAG | FormatConstants.STENCIL_FLAG)) != 0;
  }

  /**
   * Compression must match first. Two compressed formats need the same component type and channel
   * count. Two color formats need equal bytes per pixel, so RGBA8_UNORM, RG16F and R32F, all 4
   * bytes, are mutually compatible. Any other pair must be the identical constant.
   */
  public boolean isCompatible(TextureFormat2 other) {
    boolean compressed = this.isCompressed();
    if (compressed != other.isCompressed()) {
      return false;
    }
    if (compressed) {
      return this.componentType == other.componentType && this.channels == other.channels;
    }
    if (this.hasColorAspect()) {
      return other.hasColorAspect() && this.bytesPerPixel == other.bytesPerPixel;
    }
    return this == other;
  }

  /**
   * Bytes per pixel must match. If the block extents are equal by Extent3D.equals, any sizes are
   * accepted. Otherwise each dimension is cross-multiplied, which in effect asks that firstSize
   * over this block extent equals otherSize over the other's. Example: 16 texels with 4-wide
   * blocks against 4 texels with 1-wide blocks gives 16 times 1, equal to 4 times 4.
   */
  public boolean isSizeCompatible(TextureFormat2 other, Extent3D firstSize, Extent3D otherSize) {
    if (this.bytesPerPixel != other.bytesPerPixel) {
      return false;
    }
    if (this.componentType.blockExtent.equals(other.componentType.blockExtent)) {
      return true;
    }
    return firstSize.getWidth() * other.componentType.blockExtent.getWidth() == otherSize.getWidth()
        * this.componentType.blockExtent.getWidth()
        && firstSize.getHeight() * other.componentType.blockExtent.getHeight()
        == otherSize.getHeight() * this.componentType.blockExtent.getHeight()
        && firstSize.getDepth() * other.componentType.blockExtent.getDepth()
        == otherSize.getDepth() * this.componentType.blockExtent.getDepth();
  }

  @ApiStatus.Internal
  interface FormatConstants {

    int COMPRESSED_FLAG = 1;
    int POWER_OF_TWO_FLAG = 2;
    int SRGB_FLAG = 4;
    int RENDERABLE_FLAG = 8;
    int COLOR_FLAG = 16;
    int DEPTH_FLAG = 32;
    int STENCIL_FLAG = 64;

    /**
     * A shared single-texel extent for per-texel component types; BLOCK_4X4_EXTENT serves the 4 by
     * 4 block types.
     */
    Extent3D UNIT_EXTENT = Extent3D.of(1, 1);
    Extent3D BLOCK_4X4_EXTENT = Extent3D.of(4, 4);
  }

  /**
   * size is a bit count that TextureFormat2 multiplies by the channel count and divides by 8 to
   * get bytes per pixel, and blockExtent is the divisor isSizeCompatible applies to texture sizes.
   */
  public enum ComponentType {
    UNORM_4(4, FormatConstants.UNIT_EXTENT),
    UNORM_5_6_5(16, FormatConstants.UNIT_EXTENT),
    UNORM_5_5_5_1(16, FormatConstants.UNIT_EXTENT),
    UNORM_1_5_5_5(16, FormatConstants.UNIT_EXTENT),
    UNORM_2_10_10_10(32, FormatConstants.UNIT_EXTENT),
    UINT_2_10_10_10(32, FormatConstants.UNIT_EXTENT),
    UNORM_8(8, FormatConstants.UNIT_EXTENT),
    SNORM_8(8, FormatConstants.UNIT_EXTENT),
    UINT_8(8, FormatConstants.UNIT_EXTENT),
    SINT_8(8, FormatConstants.UNIT_EXTENT),
    SRGB_8(8, FormatConstants.UNIT_EXTENT),
    UNORM_16(16, FormatConstants.UNIT_EXTENT),
    SNORM_16(16, FormatConstants.UNIT_EXTENT),
    UINT_16(16, FormatConstants.UNIT_EXTENT),
    SINT_16(16, FormatConstants.UNIT_EXTENT),
    SFLOAT_16(16, FormatConstants.UNIT_EXTENT),
    FLOAT_16(16, FormatConstants.UNIT_EXTENT),
    UINT_32(32, FormatConstants.UNIT_EXTENT),
    SINT_32(32, FormatConstants.UNIT_EXTENT),
    SFLOAT_32(32, FormatConstants.UNIT_EXTENT),
    UFLOAT_10_11_11(32, FormatConstants.UNIT_EXTENT),
    UFLOAT_E5_9_9_9(32, FormatConstants.UNIT_EXTENT),

    OPAQUE_8(8, FormatConstants.UNIT_EXTENT),
    OPAQUE_16(16, FormatConstants.UNIT_EXTENT),
    OPAQUE_24(24, FormatConstants.UNIT_EXTENT),
    OPAQUE_32(32, FormatConstants.UNIT_EXTENT),
    OPAQUE_40(64, FormatConstants.UNIT_EXTENT), // rounded up to the next power of 2

    BC1_RGB(64, FormatConstants.BLOCK_4X4_EXTENT),
    BC1_RGBA(64, FormatConstants.BLOCK_4X4_EXTENT),
    BC2(128, FormatConstants.BLOCK_4X4_EXTENT),
    BC3(128, FormatConstants.BLOCK_4X4_EXTENT),
    BC4(64, FormatConstants.BLOCK_4X4_EXTENT),
    BC5(128, FormatConstants.BLOCK_4X4_EXTENT),
    BC6H(128, FormatConstants.BLOCK_4X4_EXTENT),
    BC7(128, FormatConstants.BLOCK_4X4_EXTENT),
    ETC2(64, FormatConstants.BLOCK_4X4_EXTENT),
    ETC2_EAC(128, FormatConstants.BLOCK_4X4_EXTENT),
    EAC(64, FormatConstants.BLOCK_4X4_EXTENT),
    ASTC_4x4(128, FormatConstants.BLOCK_4X4_EXTENT),
    ASTC_5x4(128, Extent3D.of(5, 4)),
    ASTC_5x5(128, Extent3D.of(5, 5)),
    ASTC_6x5(128, Extent3D.of(6, 5)),
    ASTC_6x6(128, Extent3D.of(6, 6)),
    ASTC_8x5(128, Extent3D.of(8, 5)),
    ASTC_8x6(128, Extent3D.of(8, 6)),
    ASTC_8x8(128, Extent3D.of(8, 8)),
    ASTC_10x5(128, Extent3D.of(10, 5)),
    ASTC_10x6(128, Extent3D.of(10, 6)),
    ASTC_10x8(128, Extent3D.of(10, 8)),
    ASTC_10x10(128, Extent3D.of(10, 10)),
    ASTC_12x10(128, Extent3D.of(12, 10)),
    ASTC_12x12(128, Extent3D.of(12, 12)),
    PVRTC1_2BPP(64, Extent3D.of(8, 4)),
    PVRTC1_4BPP(64, FormatConstants.BLOCK_4X4_EXTENT),
    PVRTC2_2BPP(64, Extent3D.of(8, 4)),
    PVRTC2_4BPP(64, FormatConstants.BLOCK_4X4_EXTENT),
    ASTC_3x3x3(128, Extent3D.of(3, 3, 3)),
    ASTC_4x3x3(128, Extent3D.of(4, 3, 3)),
    ASTC_4x4x3(128, Extent3D.of(4, 4, 3)),
    ASTC_4x4x4(128, Extent3D.of(4, 4, 4)),
    ASTC_5x4x4(128, Extent3D.of(5, 4, 4)),
    ASTC_5x5x4(128, Extent3D.of(5, 5, 4)),
    ASTC_5x5x5(128, Extent3D.of(5, 5, 5)),
    ASTC_6x5x5(128, Extent3D.of(6, 5, 5)),
    ASTC_6x6x5(128, Extent3D.of(6, 6, 5)),
    ASTC_6x6x6(128, Extent3D.of(6, 6, 6)),

    ;

    private final int size;
    private final Extent3D blockExtent;

    ComponentType(int size, Extent3D blockExtent) {
      this.size = size;
      this.blockExtent = blockExtent;
    }

    public int getSize() {
      return this.size;
    }

    public Extent3D getBlockExtent() {
      return blockExtent;
    }
  }
}
