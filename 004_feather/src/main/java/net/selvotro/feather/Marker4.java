package net.selvotro.feather;

// Marker interface without members.
public interface Marker4 {
}
