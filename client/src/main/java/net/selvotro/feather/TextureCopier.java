package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;

/**
 * Copies texel regions between a texture view and a buffer view.
 */
@ApiStatus.Internal
public interface TextureCopier {

  /**
   * Copies a single row of {@code width} texels starting at {@code xOffset}.
   */
  default void copyRegion(TextureView4 view, BufferView bufferView, int level, int xOffset, int width,
      TextureFormat2 format) {
    // Copies one row: y and z offsets 0, height and depth 1, and 0 for both buffer layout values.
    this.copyRegionFull(view, bufferView, level, xOffset, 0, 0, width, 1, 1, format, 0, 0);
  }

  /**
   * Copies a {@code width}×{@code height} region of a single layer.
   */
  default void copyRegionLayers(TextureView4 view, BufferView bufferView, int level, int xOffset, int yOffset,
      int width, int height, TextureFormat2 format, int bufferRowLength) {
    // Depth is fixed at 1 with zOffset 0, so exactly one layer is copied. bufferImageHeight is
    // passed as 0.
    this.copyRegionFull(view, bufferView, level, xOffset, yOffset, 0, width, height, 1, format, bufferRowLength, 0);
  }

  /**
   * Both defaults delegate here, so an implementation of this method covers all three entry
   * points.
   */
  void copyRegionFull(TextureView4 view, BufferView bufferView, int level, int xOffset, int yOffset, int zOffset,
      int width, int height, int depth, TextureFormat2 format, int bufferRowLength, int bufferImageHeight);
}
