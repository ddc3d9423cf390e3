/*
 * Exposes three boolean values, each wrapped in a ValueObservable.
 */
package net.selvotro.feather;

public interface BooleanFlags {
    ValueObservable<Boolean> getFlagOne();
    ValueObservable<Boolean> getFlagTwo();
    ValueObservable<Boolean> getFlagThree();
}
