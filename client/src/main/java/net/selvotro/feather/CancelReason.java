/*
 * Lists five fixed cancellation reason constants, with no other members.
 */
package net.selvotro.feather;

public enum CancelReason {
    EXPIRED,
    TIMED_OUT,
    OWNER_UNAVAILABLE,
    FEATURE_DISABLED,
    SERVER_CANCELLED
}
