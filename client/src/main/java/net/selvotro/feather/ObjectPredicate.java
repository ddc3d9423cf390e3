package net.selvotro.feather;

/**
 * Predicate-style test that uses its own method name, applyAsBoolean.
 */
@FunctionalInterface
public interface ObjectPredicate<T> {

    boolean applyAsBoolean(T value);

}
