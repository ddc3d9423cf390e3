/*
 * Wraps a nullable ClearStates.DepthStencil that describes how depth is set up for a pass. Shared
 * instances cover the none, clear and load cases, and fromValue and of build new ones; equality
 * and hashing depend only on the wrapped value.
 */
package net.selvotro.feather;

/**
 * Immutable holder of an optional DepthClear; none() holds null.
 */
public final class DepthLoadOp {

  /**
   * none(), clear() and load() return these same instances on every call, while fromValue and of
   * allocate new ones, so compare ops with equals rather than ==.
   */
  private static final DepthLoadOp EMPTY = new DepthLoadOp(null);
  private static final DepthLoadOp CLEAR = new DepthLoadOp(ClearStates.DepthStencil.ZERO);
  private static final DepthLoadOp LOAD = new DepthLoadOp(ClearStates.DepthStencil.NEAR_PLANE);

  public static DepthLoadOp none() {
    return EMPTY;
  }

  public static DepthLoadOp clear() {
    return CLEAR;
  }

  public static DepthLoadOp load() {
    return LOAD;
  }

  public static DepthLoadOp fromValue(float value) {
    // The second DepthClear argument is always 0.
    return new DepthLoadOp(new ClearStates.DepthStencil(value, 0));
  }

  public static DepthLoadOp of(ClearStates.DepthStencil depth) {
    return new DepthLoadOp(depth);
  }

  /**
   * This compares against ZERO by reference, so clear() and of(ZERO) are not clearing, but any
   * fromValue result is, since it always holds a freshly built stencil.
   */
  public boolean isClearing() {
    return depthStencil != null && depthStencil != ClearStates.DepthStencil.ZERO;
  }

  private final ClearStates.DepthStencil depthStencil;

  public ClearStates.DepthStencil getDepthStencil() {
    return this.depthStencil;
  }

  @Override
  public boolean equals(Object o) {
    // Two ops are equal exactly when their DepthClear values are equal, or both are null.
    if (o == this) return true;
    if (!(o instanceof DepthLoadOp)) return false;
    final DepthLoadOp other = (DepthLoadOp) o;
    final Object this$depthStencil = this.getDepthStencil();
    final Object other$depthStencil = other.getDepthStencil();
    if (this$depthStencil == null ? other$depthStencil != null : !this$depthStencil.equals(other$depthStencil))
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    final int PRIME = 59;
    int result = 1;
    final Object $depthStencil = this.getDepthStencil();
    // Null hashes as 43, so none() has hash 1*59+43 = 102.
    result = result * PRIME + ($depthStencil == null ? 43 : $depthStencil.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "DepthLoadOp(depthStencil=" + this.getDepthStencil() + ")";
  }

  private DepthLoadOp(ClearStates.DepthStencil depthStencil) {
    this.depthStencil = depthStencil;
  }
}
