/*
 * Plain mutable state for a change from startValue to endValue; currentTime starts equal to
 * startTime, and lastStart and lastEnd start at -1.
 */
package net.selvotro.feather;

public class Transition {
    public long lastStart = -1;
    public long lastEnd = -1;
    public boolean finished;
    public long startTime;
    public long currentTime;
    public float startValue;
    public float endValue;

    public Transition(long startTime, float startValue, float endValue) {
        this.startTime = startTime;
        this.currentTime = startTime;
        this.startValue = startValue;
        this.endValue = endValue;
    }
}
