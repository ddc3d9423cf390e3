// Stand-in for Mojang's DataFixerUpper com.mojang.serialization.DynamicOps: names the kind of data (such as JSON)
// that a codec reads and writes.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
