package net.selvotro.feather;

import java.util.Objects;

/**
 * Immutable bundle of stencil test configuration values.
 */
public class StencilState {

  /** Bitmask applied to stencil buffer writes. */
  public final int writeMask;

  /** Operation applied when stencil test fails. */
  public final StencilOp failOp;

  /** Operation applied when stencil and depth tests pass. */
  public final StencilOp passOp;

  /** Operation applied when stencil passes but depth test fails. */
  public final StencilOp depthFailOp;

  /** Comparison function for stencil test. */
  public final DepthFunction compareOp;

  /** Bitmask applied to reference and stored stencil values before comparison. */
  public final int compareMask;

  /** Reference value used during stencil comparison. */
  public final int reference;

  /**
   * Hash of all seven configuration fields, computed once. The fields are final, so it never goes
   * stale.
   */
  private final int stateHash;

  /**
   * Create a new stencil state configuration.
   *
   * @param writeMask bitmask for stencil buffer writes
   * @param compareOp stencil comparison function
   * @param reference reference value for comparison
   * @param compareMask bitmask for reference and stored values
   * @param failOp operation when stencil test fails
   * @param passOp operation when both tests pass
   * @param depthFailOp operation when stencil passes but depth fails
   */
  public StencilState(
      int writeMask,
      DepthFunction compareOp,
      int reference,
      int compareMask,
      StencilOp failOp,
      StencilOp passOp,
      StencilOp depthFailOp) {
    this.writeMask = writeMask;
    this.compareOp = compareOp;
    this.compareMask = compareMask;
    this.reference = reference;
    this.failOp = failOp;
    this.passOp = passOp;
    this.depthFailOp = depthFailOp;
    // The hash argument order differs from the field order. That is harmless as long as every
    // state hashes in this same order.
    this.stateHash = Objects.hash(writeMask, compareOp, compareMask, reference, failOp, passOp, depthFailOp);
  }

  /**
   * Compare stencil states by their configuration fields.
   *
   * @param object object to compare against
   * @return true if both states have the same configuration values
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    // Requires the exact runtime class, so a subclass instance is never equal to a plain
    // StencilState.
    if (object == null || this.getClass() != object.getClass()) {
      return false;
    }
    StencilState other = (StencilState) object;
    return object.hashCode() == this.hashCode()
        && writeMask == other.writeMask
        && compareMask == other.compareMask
        && reference == other.reference
        && Objects.equals(compareOp, other.compareOp)
        && Objects.equals(failOp, other.failOp)
        && Objects.equals(passOp, other.passOp)
        && Objects.equals(depthFailOp, other.depthFailOp);
  }

  /** @return hash code derived from stencil configuration */
  @Override
  public int hashCode() {
    // hashCode returns the cached value, and equals uses it too.
    return this.stateHash;
  }
}
