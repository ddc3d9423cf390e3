/*
 * Contract for adding and removing value handlers on resources and listeners on locked lifetimes.
 */
package net.selvotro.feather;

public interface ValueHandler {

    <T> void addValueHandler(ManagedResource<T> resource);

    <T> void removeValueHandler(ManagedResource<T> resource);

    <T> void removeListener(LockedLifetime<T> lifetime);

    <T> void addListener(LockedLifetime<T> lifetime);
}
