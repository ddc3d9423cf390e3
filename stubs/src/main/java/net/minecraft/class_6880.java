// Stand-in for the game class net.minecraft.class_6880 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_6880<T> {
    private T value;
    // The key it is registered under, when it is.
    private class_5321<T> key;
    public class_6880() {}
    public class_6880(T value) { this.value = value; }
    public class_6880(class_5321<T> key, T value) { this.key = key; this.value = value; }
    public T comp_349() { return value; }
    public boolean method_40220(Object a0) { return false; }
    public static <V> class_6880<V> method_40223(V a0) { return new class_6880<>(a0); }
    public boolean method_40225(class_5321 a0) { return false; }
    public com.mojang.datafixers.util.Either<class_5321<T>, T> method_40229() { return key != null ? com.mojang.datafixers.util.Either.left(key) : com.mojang.datafixers.util.Either.right(value); }
    public Optional<class_5321<T>> method_40230() { return Optional.ofNullable(key); }
    public static class class_6883<T> extends class_6880<T> {
        public class_6883(T value) { super(value); }
        public class_6883(class_5321<T> key, T value) { super(key, value); }
    }
}
