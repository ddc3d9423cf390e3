package net.selvotro.feather;

import lombok.Builder;
import lombok.Value;

/**
 * Describes a blit operation from one RHI texture to another.
 */
@Value
@Builder(toBuilder = true)
public class RhiTextureBlitDesc {
  /** MIP to read from. */
  @Builder.Default
  int srcMipLevel = 0;
  /** X coordinate to start copying from. */
  @Builder.Default
  int srcX0 = 0;
  /** Y coordinate to start copying from. */
  @Builder.Default
  int srcY0 = 0;
  /** Z coordinate to start copying from. */
  @Builder.Default
  int srcZ0 = 0;
  /** X coordinate to copy up to. */
  @Builder.Default
  int srcX1 = 0;
  /** Y coordinate to copy up to. */
  @Builder.Default
  int srcY1 = 0;
  /** Z coordinate to copy up to. */
  @Builder.Default
  int srcZ1 = 0;
  /** Layer to read from. */
  @Builder.Default
  int srcLayer = 0;
  /** MIP to write to. */
  @Builder.Default
  int dstMipLevel = 0;
  /** X coordinate to start copying to. */
  @Builder.Default
  int dstX0 = 0;
  /** Y coordinate to start copying to. */
  @Builder.Default
  int dstY0 = 0;
  /** Z coordinate to start copying to. */
  @Builder.Default
  int dstZ0 = 0;
  /** X coordinate to copy up to. */
  @Builder.Default
  int dstX1 = 0;
  /** Y coordinate to copy up to. */
  @Builder.Default
  int dstY1 = 0;
  /** Z coordinate to copy up to. */
  @Builder.Default
  int dstZ1 = 0;
  /** Layer to write to. */
  @Builder.Default
  int dstLayer = 0;
  /** Number of layers to copy. */
  @Builder.Default
  int layerCount = 1;
  /** How to filter the blit. */
  @Builder.Default
  FilterMode2 filter = FilterMode2.NEAREST;

  public void validate() throws ConfigException {}

  /**
   * Lombok fills in the rest of this builder. Every coordinate defaults to 0, layerCount to 1 and
   * filter to NEAREST.
   */
  public static class RhiTextureBlitDescBuilder {
    /**
     * Sets the source region of the blit, for 2D textures.
     *
     * @param x0 The starting X coordinate.
     * @param y0 The starting Y coordinate.
     * @param x1 The ending X coordinate.
     * @param y1 The ending Y coordinate.
     * @return This builder.
     */
    public RhiTextureBlitDescBuilder srcRegion2D(int x0, int y0, int x1, int y1) {
      // The four setters touch independent fields, so their order does not matter. Note that the
      // parameter order is x0, y0, x1, y1.
      this.srcX0(x0);
      this.srcX1(x1);
      this.srcY0(y0);
      this.srcY1(y1);
      return this;
    }

    /**
     * Sets the source region of the blit, for 3D textures.
     *
     * @param x0 The starting X coordinate.
     * @param y0 The starting Y coordinate.
     * @param z0 The starting Z coordinate.
     * @param x1 The ending X coordinate.
     * @param y1 The ending Y coordinate.
     * @param z1 The ending Z coordinate.
     * @return This builder.
     */
    public RhiTextureBlitDescBuilder srcRegion3D(
        int x0, int y0, int z0, int x1, int y1, int z1) {
      // Unlike srcRegion2D, this also sets the Z bounds. srcRegion2D leaves srcZ0 and srcZ1 as
      // they were, which may be values copied by toBuilder() from an earlier 3D desc.
      this.srcX0(x0);
      this.srcX1(x1);
      this.srcY0(y0);
      this.srcY1(y1);
      this.srcZ0(z0);
      this.srcZ1(z1);
      return this;
    }

    /**
     * Sets the destination region of the blit, for 2D textures.
     *
     * @param x0 The starting X coordinate.
     * @param y0 The starting Y coordinate.
     * @param x1 The ending X coordinate.
     * @param y1 The ending Y coordinate.
     * @return This builder.
     */
    public RhiTextureBlitDescBuilder dstRegion2D(int x0, int y0, int x1, int y1) {
      // Sets only the X and Y destination bounds. dstZ0, dstZ1, dstLayer and the source fields
      // keep their current values.
      this.dstX0(x0);
      this.dstX1(x1);
      this.dstY0(y0);
      this.dstY1(y1);
      return this;
    }

    /**
     * Sets the destination region of the blit, for 3D textures.
     *
     * @param x0 The starting X coordinate.
     * @param y0 The starting Y coordinate.
     * @param z0 The starting Z coordinate.
     * @param x1 The ending X coordinate.
     * @param y1 The ending Y coordinate.
     * @param z1 The ending Z coordinate.
     * @return This builder.
     */
    public RhiTextureBlitDescBuilder dstRegion3D(
        int x0, int y0, int z0, int x1, int y1, int z1) {
      this.dstX0(x0);
      this.dstX1(x1);
      this.dstY0(y0);
      this.dstY1(y1);
      this.dstZ0(z0);
      this.dstZ1(z1);
      return this;
    }
  }
}
