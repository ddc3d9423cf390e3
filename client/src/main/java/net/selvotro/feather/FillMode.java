package net.selvotro.feather;

/**
 * Modes that control how the fade animation interacts with the filling of the value when the fade
 * is not actively running.
 */
public enum FillMode {
  /** The fade will neither apply the starting value, nor will it apply the ending value. */
  NONE,
  /** The fade will apply the ending value after finishing, but not the starting value before. */
  FORWARDS,
  /** The fade will apply the starting value before beginning, but not the ending value after. */
  BACKWARDS,
  /** The fade will apply both the starting and ending values before and after the fade. */
  BOTH;

  /**
   * Returns whether this fill mode will apply the starting value before beginning.
   *
   * @return whether the start value is applied
   */
  public boolean fillsBackwards() {
    // BOTH counts in both directions, so a BOTH fade holds its start value before it runs and its
    // end value after it finishes.
    return this == BACKWARDS || this == BOTH;
  }

  /**
   * Returns whether this fill mode will apply the ending value after completing.
   *
   * @return whether the ending value is applied
   */
  public boolean fillsForwards() {
    return this == FORWARDS || this == BOTH;
  }
}
