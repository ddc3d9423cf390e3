/*
 * An ExecutionStep subtype that declares no members of its own.
 */
package net.selvotro.feather;

public interface BaseMarker extends ExecutionStep {
}
