// Stand-in for the game class net.minecraft.class_9139 (intermediary name), the stream codec: encodes a value into a buffer and decodes it back, through the functions it is built from; no game logic.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public class class_9139<T, U> {
    public U decode(T a0) { return null; }
    public void encode(T a0, U a1) {}

    /** A codec that writes nothing and always decodes to the given value. */
    public static <B, V> class_9139<B, V> method_56431(V a0) {
        return method_56438((value, buffer) -> {}, buffer -> a0);
    }

    /** A codec over an encoder (value, buffer) and a decoder (buffer to value). */
    public static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> a0, Function<B, V> a1) {
        return new class_9139<B, V>() {
            @Override public V decode(B buffer) { return a1.apply(buffer); }
            @Override public void encode(B buffer, V value) { a0.accept(value, buffer); }
        };
    }
}
