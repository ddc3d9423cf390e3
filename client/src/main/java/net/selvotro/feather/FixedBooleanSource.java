/*
 * Implements BooleanFlags with constants: getFlagOne and getFlagThree give true and getFlagTwo
 * gives false, with each call returning a new ObservedValue.
 */
package net.selvotro.feather;

public class FixedBooleanSource implements BooleanFlags {

    @Override
    public ValueObservable<Boolean> getFlagOne() {
        return new ObservedValue<>(true);
    }

    @Override
    public ValueObservable<Boolean> getFlagThree() {
        return new ObservedValue<>(true);
    }

    @Override
    public ValueObservable<Boolean> getFlagTwo() {
        return new ObservedValue<>(false);
    }
}
