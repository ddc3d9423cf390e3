/*
 * AutoCloseable whose close does nothing and declares no checked exception, so try-with-resources
 * needs no catch.
 */
package net.selvotro.feather;

public interface SelfClosing extends AutoCloseable {
	@Override
	default void close() {
	}
}
