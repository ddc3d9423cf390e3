// Stand-in for the game class net.minecraft.class_9139 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public class class_9139<T, U> {
    public U decode(T a0) { return null; }
    public void encode(T a0, U a1) {}
    public static <B, V> class_9139<B, V> method_56431(V a0) { return null; }
    public static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> a0, Function<B, V> a1) { return null; }
}
