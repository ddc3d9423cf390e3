/*
 * Interpolates a float from fromValue to toValue over a time window in milliseconds, shaped by an
 * easing function of progress. reset must run before valueAt, because it is the only place
 * fromValue is set. It also clears onComplete and the finished flag, so a completion callback has
 * to be assigned after reset. Once the end time is reached the result stays at toValue and
 * onComplete runs exactly once.
 */
package net.selvotro.feather;

import java.util.function.Function;

public class Tween {
    public long startTime;
    public long duration;
    public Function<Float, Float> easing;
    public Number toValue;
    public Runnable onComplete;
    private Number fromValue;
    private boolean finished;

    public void reset(long startTime, long duration, Number fromValue, Function<Float, Float> easing, Number toValue) {
        this.startTime = startTime;
        this.duration = duration;
        this.fromValue = fromValue;
        this.easing = easing;
        this.toValue = toValue;
        this.onComplete = null;
        this.finished = false;
    }

    public float valueNow(float live) {
        return valueAt(System.currentTimeMillis(), live);
    }

    public float valueAt(long t, float live) {
        if (startTime > t) return fromValue.floatValue();
        // With no easing, the caller's live value passes through unchanged from the start time on.
        if (easing == null) return live;
        if (checkFinished(t)) {
            if (onComplete != null) {
                onComplete.run();
                onComplete = null;
            }
            return toValue.floatValue();
        } else {
            // E.g. start 1000, duration 200, 0 to 10 with linear easing: at t = 1050 progress is
            // 0.25 and the result is 2.5.
            return fromValue.floatValue() + (easing.apply(progressAt(t)) * (toValue.floatValue() - fromValue.floatValue()));
        }
    }

    public float progressAt(long t) {
        // valueAt calls this only before the end time, so a duration of 0 never reaches this
        // division from there.
        return (float) (t - startTime) / duration;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean checkFinished(long t) {
        // The flag is sticky: once set it stays true until reset, even for an earlier t.
        return finished || (finished = t >= startTime + duration);
    }
}
