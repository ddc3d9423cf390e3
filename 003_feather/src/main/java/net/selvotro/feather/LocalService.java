package net.selvotro.feather;

/**
 * Marker for services that are resolved lazily from the active injector
 * through {@code GlobalInjector.getProvider}.
 */
public interface LocalService {}
