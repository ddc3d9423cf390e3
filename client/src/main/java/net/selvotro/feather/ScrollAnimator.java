package net.selvotro.feather;

/**
 * Eases a vertical and a horizontal scroll offset toward their targets once per frame, keeping
 * both within the bounds given by the viewport and content sizes. Callers set bounds and targets,
 * then call advance with the current time each frame and read the offsets back.
 */
public final class ScrollAnimator {

  /**
   * Caps the time step, so a stall of several seconds moves the offset as if only 100 ms had
   * passed instead of snapping straight to the target.
   */
  private static final long MAX_FRAME_DELTA_MS = 100L;

  private float offsetY;
  private float targetY;
  private float offsetX;
  private float targetX;
  /**
   * Time constant handed to ScrollMath.smoothApproach; it can be changed through setSmoothing.
   */
  private float smoothingMs = 50.0F;
  private float viewportY;
  private float contentY;
  private float viewportX;
  private float contentX;
  /**
   * Zero means no frame has been seen yet, which advance treats as a zero time step.
   */
  private long lastFrameMs;

  public void advance(long nowMs) {
    // Example: last frame 1000 and now 1040 give dt 40; now 1500 gives dt 100 because of the cap;
    // on the first call dt is 0, so offsets are only clamped.
    long dt = this.lastFrameMs == 0L ? 0L : Math.min(MAX_FRAME_DELTA_MS, nowMs - this.lastFrameMs);
    this.lastFrameMs = nowMs;

    // The target is clamped before the offset moves toward it, so the offset never eases toward a
    // position it cannot reach after the bounds shrink.
    this.targetY = ScrollMath.clampOffset(this.targetY, this.viewportY, this.contentY);
    this.offsetY = ScrollMath.clampOffset(ScrollMath.smoothApproach(this.offsetY, this.targetY, dt, this.smoothingMs), this.viewportY,
        this.contentY);
    this.targetX = ScrollMath.clampOffset(this.targetX, this.viewportX, this.contentX);
    this.offsetX = ScrollMath.clampOffset(ScrollMath.smoothApproach(this.offsetX, this.targetX, dt, this.smoothingMs), this.viewportX,
        this.contentX);
  }

  public void setCurrent(float offset, float target, float offsetX, float targetX) {
    this.offsetY = offset;
    this.targetY = target;
    this.offsetX = offsetX;
    this.targetX = targetX;
  }

  public void setSmoothing(float smoothingMs) {
    this.smoothingMs = smoothingMs;
  }

  public void setBounds(float viewport, float content, float viewportX, float contentX) {
    this.viewportY = viewport;
    this.contentY = content;
    this.viewportX = viewportX;
    this.contentX = contentX;
  }

  /**
   * Passing 0 makes the next advance behave like a first frame, with no movement.
   */
  public void setLastFrame(long lastFrameMs) {
    this.lastFrameMs = lastFrameMs;
  }

  public float getOffsetY() {
    return this.offsetY;
  }

  public float getTargetY() {
    return this.targetY;
  }

  public float getOffsetX() {
    return this.offsetX;
  }

  public float getTargetX() {
    return this.targetX;
  }

  public long getLastFrameMs() {
    return this.lastFrameMs;
  }
}
