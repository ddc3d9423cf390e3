/*
 * Tells apart a value that was never set from one set to an Optional, which may itself be empty.
 * unset returns one shared Unset instance, and of wraps the Optional in a new Set2. Callers must
 * check isSet before getValue, because Unset throws.
 */
package net.selvotro.feather;

import java.util.Optional;

public abstract class OptionalState<T> {
    OptionalState() {
    }

    public abstract boolean isSet();

    public abstract Optional<T> getValue();

    public static <T> OptionalState<T> unset() {
        // One instance serves every T because Unset holds no value.
        return (OptionalState<T>) Unset.UNSET;
    }

    public static <T> OptionalState<T> of(Optional<T> value) {
        return new OptionalState.Set2<>(value);
    }

    public static final class Set2<T> extends OptionalState<T> {

        private final Optional<T> value;

        @Override
        public boolean isSet() {
            return true;
        }

        @Override
        public Optional<T> getValue() {
            return this.value;
        }

        Set2(Optional<T> value) {
            this.value = value;
        }
    }

    public static final class Unset<T> extends OptionalState<T> {

        static final Unset<?> UNSET = new Unset<>();

        private Unset() {
        }

        @Override
        public boolean isSet() {
            return false;
        }

        @Override
        public Optional<T> getValue() {
            throw new UnsupportedOperationException("Cannot get value from Unset");
        }
    }
}
