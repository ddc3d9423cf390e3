package net.selvotro.feather;

/**
 * Marker for services that are resolved lazily from the active injector
 * through {@code GuiceServices.getProvider}.
 */
public interface LocalService extends Marker4 {}
