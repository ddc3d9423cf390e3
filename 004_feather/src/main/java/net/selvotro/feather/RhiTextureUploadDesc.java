package net.selvotro.feather;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Descriptor defining the destination region and format for texture data uploads.
 * <p>
 * Use static factory methods for common cases:
 * <ul>
 *   <li>{@link #create(int, int, PixelFormat, ComponentType)} - Upload full face/array layer</li>
 *   <li>{@link #createWithDepth(int, int, int, int, PixelFormat, ComponentType)} - Upload a cube face</li>
 *   <li>{@link #createWithOffsets(int, int, int, int, int, PixelFormat, ComponentType)} - Partial subregion</li>
 *   <li>{@link #createFull(int, int, int, int, int, int, int, PixelFormat, ComponentType)} - Full control with z/depth</li>
 * </ul>
 * <p>
 * For any other combination, construct the descriptor directly using the builder.
 */
@Builder(toBuilder = true)
@Getter
@EqualsAndHashCode
@ToString
public final class RhiTextureUploadDesc {

  /**
   * Returns whether this descriptor targets a cube map face.
   */
  public boolean isCube() {
    // Only faces 0 through 5 count; the default -1, or any other value stored by createWithDepth,
    // reads as not a cube upload.
    return cubeFace >= 0 && cubeFace <= 5;
  }

  /**
   * Returns whether this descriptor targets a 3D texture region (volume).
   */
  public boolean is3D() {
    // A single slice at z=0 is not 3D. Example: zOffset=2 with depth=1 is 3D, and so is zOffset=0
    // with depth=4.
    return depth > 1 || zOffset > 0;
  }

  // ==================== STATIC FACTORY METHODS ====================

  /**
   * Creates upload descriptor for full-face or full-array-layer upload at {@code mipLevel=0, offset=(0,0,0)}.
   * For 3D textures, uploads a single slice with depth=1 at z=0.
   */
  public static RhiTextureUploadDesc create(int width, int height, PixelFormat format, ComponentType dataType) {
    // cubeFace keeps its default of -1, so both isCube() and is3D() are false for the result.
    return builder()
                   .mipLevel(0)
                   .xOffset(0)
                   .yOffset(0)
                   .zOffset(0)
                   .width(width)
                   .height(height)
                   .depth(1)
                   .format(format)
                   .dataType(dataType)
                   .build();
  }

  /**
   * Creates upload descriptor for a cube face at the given mip level, offset (0,0,0) and depth=1.
   */
  public static RhiTextureUploadDesc createWithDepth(int cubeFace, int mipLevel, int width, int height,
                                                     PixelFormat format, ComponentType dataType) {
    // This is the only factory that sets cubeFace. It is stored unchecked, so a face outside 0..5
    // gives a descriptor whose isCube() is false.
    return builder()
                   .mipLevel(mipLevel)
                   .xOffset(0)
                   .yOffset(0)
                   .zOffset(0)
                   .width(width)
                   .height(height)
                   .depth(1)
                   .cubeFace(cubeFace)
                   .format(format)
                   .dataType(dataType)
                   .build();
  }

  /**
   * Creates upload descriptor with explicit x/y offsets (zOffset=0, depth=1).
   */
  public static RhiTextureUploadDesc createWithOffsets(int mipLevel, int xOffset, int yOffset,
                                                       int width, int height,
                                                       PixelFormat format, ComponentType dataType) {
    // Offsets are stored as given, with no range check here. cubeFace stays -1.
    return builder()
                   .mipLevel(mipLevel)
                   .xOffset(xOffset)
                   .yOffset(yOffset)
                   .zOffset(0)
                   .width(width)
                   .height(height)
                   .depth(1)
                   .format(format)
                   .dataType(dataType)
                   .build();
  }

  /**
   * Creates upload descriptor with full control over mip level, offsets and extent.
   */
  public static RhiTextureUploadDesc createFull(int mipLevel, int xOffset, int yOffset, int zOffset,
                                                int width, int height, int depth,
                                                PixelFormat format, ComponentType dataType) {
    // cubeFace stays -1; use the builder or toBuilder() to combine a face with offsets or depth.
    // width, height, format and dataType have no builder default, so a builder that skips them
    // gets 0 or null.
    return builder()
                   .mipLevel(mipLevel)
                   .xOffset(xOffset)
                   .yOffset(yOffset)
                   .zOffset(zOffset)
                   .width(width)
                   .height(height)
                   .depth(depth)
                   .format(format)
                   .dataType(dataType)
                   .build();
  }

  /** Destination mip level (0 = base level). Defaults to 0. */
  @Builder.Default private final int mipLevel = 0;
  /** X offset in texels. Defaults to 0. */
  @Builder.Default private final int xOffset = 0;
  /** Y offset in texels. Defaults to 0. */
  @Builder.Default private final int yOffset = 0;
  /** Z offset in texels. Defaults to 0. */
  @Builder.Default private final int zOffset = 0;
  /** Width of the upload region in texels. */
  private final int width;
  /** Height of the upload region in texels. */
  private final int height;
  /** Depth of the upload region. For 3D textures, this is the number of depth slices. Defaults to 1. */
  @Builder.Default private final int depth = 1;
  /** For cube maps, the face index (0-5); -1 otherwise. Defaults to -1. */
  @Builder.Default private final int cubeFace = -1;
  /** Component layout of the source data. */
  private final PixelFormat format;
  /** Component data type of the source data. */
  private final ComponentType dataType;
}
