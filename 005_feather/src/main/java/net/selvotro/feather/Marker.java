package net.selvotro.feather;

/**
 * A marker interface without any methods or fields.
 *
 */
public interface Marker {
}
