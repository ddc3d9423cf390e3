/*
 * Deprecated contract for an object that hands out one module instance.
 */
package net.selvotro.feather;

@Deprecated
public interface Provider2<T extends ModuleBase<?>> {

    T getModule();
}
