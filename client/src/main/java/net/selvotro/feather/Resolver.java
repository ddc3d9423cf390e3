/*
 * Declares a single-method hook that turns a key, a value and ResolvedUniformData into a result
 * object.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface Resolver {
    Object resolve(Object key, Object value, ResolvedUniformData uniformData);
}
