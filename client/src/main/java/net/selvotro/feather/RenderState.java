/*
 * An immutable combination of a depth state, an optional blend state, a color write mask and a
 * discard-zero-alpha flag, usable as a value key. Equality compares all four fields, and the hash
 * is computed once in the constructor. Four shared presets cover opaque, blended and transparent
 * drawing.
 */
package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class RenderState {
  /**
   * The only preset with no blend state; the null blend is accepted because the field is nullable.
   */
  public static final RenderState OPAQUE_NO_BLEND = new RenderState(
              DepthState.OTHER_COMPARE_WRITE,
              null,
              ColorComponents.ALL,
              true);

  public static final RenderState OPAQUE_BLEND = new RenderState(
             DepthState.OTHER_COMPARE_WRITE,
             BlendState.ALPHA_BLEND,
             ColorComponents.ALL,
             true);

  public static final RenderState DEPTH_OPAQUE_BLEND = new RenderState(
             DepthState.ALWAYS_READ_ONLY,
             BlendState.ALPHA_BLEND,
             ColorComponents.ALL,
             true);

  /**
   * The only preset with discardZeroAlpha false; it pairs premultiplied blending with
   * ALWAYS_READ_ONLY depth.
   */
  public static final RenderState TRANSPARENT_NO_DEPTH = new RenderState(
             DepthState.ALWAYS_READ_ONLY,
             BlendState.PREMULTIPLIED,
             ColorComponents.ALL,
             false);

  public final DepthState depth;
  @Nullable public final BlendState blend;
  public final ColorComponents colorWriteMask;
  public final boolean discardZeroAlpha;
  /**
   * Computed once from the four fields and returned by hashCode. Because equals also checks it,
   * equal states always have equal hashes.
   */
  public final int hash;


  public RenderState(DepthState depth, @Nullable BlendState blend, ColorComponents colorWriteMask, boolean discardZeroAlpha) {
    this.depth = depth;
    this.blend = blend;
    this.colorWriteMask = colorWriteMask;
    this.discardZeroAlpha = discardZeroAlpha;
    this.hash = Objects.hash(this.depth, this.blend, this.colorWriteMask, this.discardZeroAlpha);
  }

  @Override
  public boolean equals(Object object) {
    // Instances of the same class are compared field by field, with the cached hash as a quick rejection.
    if (this == object) {
      return true;
    } else if (object != null && this.getClass() == object.getClass()) {
      RenderState other = (RenderState) object;
      return this.hash == other.hash
          && this.discardZeroAlpha == other.discardZeroAlpha
          && Objects.equals(this.depth, other.depth)
          && Objects.equals(this.blend, other.blend)
          && Objects.equals(this.colorWriteMask, other.colorWriteMask);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return this.hash;
  }
}
