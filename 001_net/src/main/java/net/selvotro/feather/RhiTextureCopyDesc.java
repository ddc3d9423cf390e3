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
}
