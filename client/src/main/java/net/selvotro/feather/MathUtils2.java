package net.selvotro.feather;

/**
 * Small math helpers for GUI rendering.
 */
public final class MathUtils2 {
  public static final int SMALL_SIZE = 12;
  public static final int LARGE_SIZE = 16;

  private MathUtils2() {
  }

  /**
   * Fills {@code out} with nine-slice values: normalized x split points (0..3), normalized y
   * split points (4..7), then the u (8..11) and v (12..15) coordinates of the slices.
   *
   * <p>{@code op} holds the left, top, right and bottom edge sizes (0..3), the texture
   * rectangle u0, v0, u1, v1 (4..7) and the left, top, right and bottom texture insets (8..11).
   *
   * @param width    rendered quad width
   * @param height   rendered quad height
   */
  public static void computeUvs(float[] op, float width, float height, float[] out) {
    // Normalized x split points; the right edge never starts before the left one ends.
    out[0] = 0f;
    // Width and height must be non-zero, op needs 12 entries and out needs 16. Width 10 with edges
    // 4 and 4 gives 0, 0.4, 0.6, 1. Edges 8 and 8 give 0, 0.8, 0.8, 1, which leaves an empty
    // middle slice.
    out[1] = Math.min(op[0], width) / width;
    out[2] = Math.max(out[1], (width - op[2]) / width);
    out[3] = 1f;
    // Same for y.
    out[4] = 0f;
    out[5] = Math.min(op[1], height) / height;
    out[6] = Math.max(out[5], (height - op[3]) / height);
    out[7] = 1f;

    // Texture coordinates of the slices, moved inward by the insets.
    out[8] = op[4];
    out[9] = op[4] + op[8];
    out[10] = op[6] - op[10];
    out[11] = op[6];
    out[12] = op[5];
    out[13] = op[5] + op[9];
    out[14] = op[7] - op[11];
    out[15] = op[7];
  }

  /**
   * Rounds a length to whole device pixels, keeping at least one. Returns {@code 0} for
   * non-positive inputs; with no known device scale it returns the unchanged {@code requested} value.
   */
  public static float snapToDevicePixels(float requested, float deviceScale) {
    // NaN also fails this test and returns 0.
    if (!(requested > 0.0F)) {
      return 0.0F;
    }
    if (!(deviceScale > 0.0F)) {
      return requested;
    }
    // 2.3 at scale 2 rounds 4.6 up to 5 device pixels, giving 2.5. 0.1 at scale 2 rounds to 0, is
    // raised to 1 and gives 0.5.
    return Math.max(1, Math.round(requested * deviceScale)) / deviceScale;
  }

  /**
   * Factor that shrinks {@code guiWidth + clusterWidth} to fit into {@code clusterHeight};
   * {@code 1} when it already fits or the sum is not positive.
   */
  public static float computeScaleFactor(float guiWidth, float clusterWidth, float clusterHeight) {
    float width = guiWidth + clusterWidth;
    if (width <= 0.0F || width <= clusterHeight) {
      return 1.0F;
    }
    // Widths 100 and 50 fitted into height 60 give 0.4. A negative height gives 0.
    return Math.max(0.0F, clusterHeight) / width;
  }
}
