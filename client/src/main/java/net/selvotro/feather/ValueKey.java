/*
 * Wraps a DepthState with a hash computed once and returned by hashCode; the two shared defaults
 * wrap different depth states.
 */
package net.selvotro.feather;

import java.util.Objects;

public class ValueKey {

  public static final ValueKey DEFAULT_PRIMARY = new ValueKey(DepthState.OTHER_COMPARE_WRITE);
  public static final ValueKey DEFAULT_SECONDARY = new ValueKey(DepthState.ALWAYS_READ_ONLY);

  public final DepthState value;
  public final int hash;

  /**
   * Objects.hash on one argument yields 31 + value.hashCode(), or 31 when value is null.
   */
  public ValueKey(DepthState value) {
    this.value = value;

    // precalculate hash
    this.hash = Objects.hash(value);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    return this.hashCode() == o.hashCode();
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
