/*
 * Marker interface that declares no methods and carries no state.
 */
package net.selvotro.feather;

public interface Tagged {

}
