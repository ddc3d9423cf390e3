/*
 * Functional interface that tests a T and returns a primitive boolean.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface BooleanTest<T> {
    boolean applyAsBoolean(T value);
}
