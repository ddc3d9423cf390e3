/*
 * Exposes one int, the original duration, through a single getter.
 */
package net.selvotro.feather;

public interface OriginalDurationAccessor {

    int feather$getOriginalDuration();

}
