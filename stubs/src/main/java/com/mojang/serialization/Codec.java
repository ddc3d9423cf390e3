// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Codec: decodes a value of type A from data of a
// given kind.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    /** Reads a number as an int. */
    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return input instanceof Number number ? DataResult.success(number.intValue()) : DataResult.error("Not a number: " + input);
        }
    };

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A codec of S read through this one and mapped with {@code to}; this stand-in only reads, so {@code from} is kept for the callers' shape. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        final Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(to.apply(self.parse(ops, input).getOrThrow()));
                } catch (IllegalStateException e) {
                    return DataResult.error(e.getMessage());
                }
            }
        };
    }
}
