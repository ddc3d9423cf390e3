package net.selvotro.feather;

/**
 * Empty marker interface.
 */
public interface Marker5 {

}
