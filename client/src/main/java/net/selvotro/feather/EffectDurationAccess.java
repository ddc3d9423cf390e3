/*
 * Declares one accessor, feather$getOriginalDuration, which returns an int.
 */
package net.selvotro.feather;

public interface EffectDurationAccess {

    int feather$getOriginalDuration();
}
