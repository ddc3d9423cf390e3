package net.selvotro.feather;

import lombok.Builder;
import lombok.Value;

/**
 * Describes a texel-for-texel copy between two textures: the source and destination mip level,
 * offset and layer, and the size of the copied region.
 */
@Value
@Builder(toBuilder = true)
public class RhiTextureCopyDesc {
  @Builder.Default
  int srcMipLevel = 0;
  @Builder.Default
  int srcXOffset = 0;
  @Builder.Default
  int srcYOffset = 0;
  @Builder.Default
  int srcZOffset = 0;
  @Builder.Default
  int srcLayer = 0;
  @Builder.Default
  int dstMipLevel = 0;
  @Builder.Default
  int dstXOffset = 0;
  @Builder.Default
  int dstYOffset = 0;
  @Builder.Default
  int dstZOffset = 0;
  @Builder.Default
  int dstLayer = 0;
  int width;
  int height;
  /** Depth of the copied region; 1 for 1D and 2D textures. */
  @Builder.Default
  int depth = 1;
  /** Number of layers to copy. */
  @Builder.Default
  int layerCount = 1;

  /** Rejects copies that are not 2D or whose levels, layers or size are out of range. */
  public void validate() throws ConfigException {
    if (srcZOffset != 0 || dstZOffset != 0 || depth != 1) {
      throw new ConfigException(
          "RhiTextureCopyDesc: only 2D copies supported (srcZ/dstZ must be 0, depth must be 1)");
    }
    if (srcMipLevel < 0 || dstMipLevel < 0) {
      throw new ConfigException(String.format("mip levels must be non-negative: %d, %d", srcMipLevel, dstMipLevel));
    } else if (srcLayer < 0 || dstLayer < 0) {
      throw new ConfigException(String.format("layers must be non-negative: %d, %d", srcLayer, dstLayer));
    } else if (width <= 0 || height <= 0 || layerCount <= 0) {
      throw new ConfigException(String.format("copy dimensions must be positive: %dx%dx%d", width, height, layerCount));
    }
  }
}
