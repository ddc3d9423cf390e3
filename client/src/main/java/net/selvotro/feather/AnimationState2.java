/*
 * Mutable timing record for an animation: start and current time, start and end values, and press
 * state, with pressedAt and releasedAt starting at -1L.
 */
package net.selvotro.feather;

public class AnimationState2 {
    public long startTime;
    public long currentTime;
    public long pressedAt = -1L;
    public long releasedAt = -1L;
    public float startValue;
    public float endValue;
    public boolean pressed;

    public AnimationState2(long startTime, float startValue, float endValue) {
      this.startTime = startTime;
      this.currentTime = startTime;
      this.startValue = startValue;
      this.endValue = endValue;
    }

  }
