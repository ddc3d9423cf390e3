/*
 * Stores a property's default value and its coerce function, which takes an Element2 and a value
 * and returns a value; instances are made through the nested Builder. merge layers one metadata
 * over another field by field, and toBuilder copies both fields into a fresh Builder so a variant
 * can be derived. The default is wrapped in Optional, so an explicit empty default stays distinct
 * from a null field, which merge treats as unset.
 */
package net.selvotro.feather;

import java.util.Optional;
import java.util.function.BiFunction;

public class StyledPropertyMetadata<T> {

    private final Optional<T> defaultValue;
    /**
     * Null when the builder's coerce was never called; merge then keeps the other metadata's
     * function.
     */
    private final BiFunction<Element2,T,T> coerce;

    /**
     * A non-null field of override wins. An empty Optional is non-null, so it still replaces this
     * default; only null falls back.
     */
    public StyledPropertyMetadata<T> merge(StyledPropertyMetadata<T> override) {
        return StyledPropertyMetadata.<T>builder()
            .defaultValue(override.defaultValue != null ? override.defaultValue : this.defaultValue)
            .coerce(override.coerce != null ? override.coerce : this.coerce)
            .build();
    }

    static <T> Optional<T> emptyDefault() {
        return Optional.empty();
    }

    StyledPropertyMetadata(Optional<T> defaultValue, BiFunction<Element2,T,T> coerce) {
        this.defaultValue = defaultValue;
        this.coerce = coerce;
    }

    public static <T> StyledPropertyMetadata.Builder<T> builder() {
        return new StyledPropertyMetadata.Builder<>();
    }

    /**
     * Going through defaultValue marks the default as set, so a null default is copied as null
     * rather than becoming Optional.empty() on build.
     */
    public Builder<T> toBuilder() {
        return new StyledPropertyMetadata.Builder<T>().defaultValue(this.defaultValue).coerce(this.coerce);
    }

    public Optional<T> getDefaultValue() {
        return this.defaultValue;
    }

    public BiFunction<Element2,T,T> getCoerce() {
        return this.coerce;
    }

    public static class Builder<T> {
        /**
         * Tells "never set" apart from "set to null", which defaultValueOpt alone cannot do.
         */
        private boolean defaultValueSet;
        private Optional<T> defaultValueOpt;
        private BiFunction<Element2,T,T> coerce;

        public StyledPropertyMetadata.Builder<T> withDefault(T val) {
            // Optional.of throws NullPointerException for a null value.
            return defaultValue(Optional.of(val));
        }

        Builder() {
        }

        public StyledPropertyMetadata.Builder<T> defaultValue(Optional<T> defaultValue) {
            this.defaultValueOpt = defaultValue;
            this.defaultValueSet = true;
            return this;
        }

        public StyledPropertyMetadata.Builder<T> coerce(BiFunction<Element2,T,T> coerce) {
            this.coerce = coerce;
            return this;
        }

        public StyledPropertyMetadata<T> build() {
            Optional<T> defaultValue = this.defaultValueOpt;
            // Without any defaultValue call the result is Optional.empty(). An explicit
            // defaultValue(null) stays null.
            if (!defaultValueSet) {
                defaultValue = emptyDefault();
            }
            return new StyledPropertyMetadata<T>(defaultValue, this.coerce);
        }

        @Override
        public String toString() {
            return "StyledPropertyMetadata.Builder(defaultValueOpt$value=" + this.defaultValueOpt + ", coerce=" + this.coerce + ")";
        }
    }
}
