/*
 * Pairs a render state view with an observable enabled flag that starts false and that callers can
 * watch or change.
 */
package net.selvotro.feather;

public class LineEntry {
  private final RenderStateView line;
  private final ObservedValue<Boolean> enabled = ObservedValue.of(false);

  public LineEntry(final RenderStateView line) {
    this.line = line;
  }

  public ObservedValue<Boolean> getEnabled() {
    return this.enabled;
  }

  public RenderStateView getLine() {
    return this.line;
  }
}
