/*
 * Declares an empty interface with no methods or constants to implement.
 */
package net.selvotro.feather;

public interface RdgContextListener {
}
