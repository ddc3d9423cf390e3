/*
 * Named UI processing phases: none, pre-layout, layout, rendering, input handling.
 */
package net.selvotro.feather;

public enum UiStage {
  NONE,
  PRE_LAYOUT,
  LAYOUT,
  RENDERING,
  INPUT_HANDLING,
}
