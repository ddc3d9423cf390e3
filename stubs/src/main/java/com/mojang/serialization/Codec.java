// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Codec: decodes a value of type A from data of a
// given kind.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
