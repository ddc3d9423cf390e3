/*
 * Declares a single getter for an integer index.
 */
package net.selvotro.feather;

public interface Indexed {
   int getIndex();

}
