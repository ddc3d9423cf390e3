/*
 * Interface exposing a single int getter, feather$getOriginalDuration, for implementers.
 */
package net.selvotro.feather;

public interface EffectDurationAccessor {
    public int feather$getOriginalDuration();
}
