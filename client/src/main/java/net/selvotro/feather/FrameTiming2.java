package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Accumulates nanoseconds reported while the GUI phase is active and
 * publishes the total when the frame ends.
 */
public final class FrameTiming2 {
  /** Timing instance for the current frame, if any. */
  @Nullable private static volatile FrameTiming2 CURRENT;

  public static @Nullable FrameTiming2 current() {
    return CURRENT;
  }

  public static void setCurrent(@Nullable FrameTiming2 t) {
    CURRENT = t;
  }

  /**
   * Plain fields: setGuiPhase, addNanos and endFrame must run on one thread; only lastFrameNanos
   * is published to other threads.
   */
  private boolean guiPhase;
  private long accumulatedNanos;
  // Total of the last completed frame; volatile so it can be read from other threads.
  private volatile long lastFrameNanos;

  /** Sets whether subsequent {@link #addNanos} calls are counted. */
  public void setGuiPhase(boolean gui) {
    this.guiPhase = gui;
  }

  /** Adds an elapsed-nanos delta; ignored outside the GUI phase. */
  public void addNanos(long deltaNanos) {
    if (!guiPhase) return;
    accumulatedNanos += deltaNanos;
  }

  /** Publishes the accumulated total and resets the counter and phase for the next frame. */
  public void endFrame() {
    lastFrameNanos = accumulatedNanos;
    accumulatedNanos = 0;
    // Because the phase is reset, each frame has to call setGuiPhase(true) again before its nanos
    // are counted.
    guiPhase = false;
  }

  public long getLastFrameNanos() {
    return lastFrameNanos;
  }
}
