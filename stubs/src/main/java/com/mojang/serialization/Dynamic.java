// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.Dynamic: a value together with the data kind it is in.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }
}
