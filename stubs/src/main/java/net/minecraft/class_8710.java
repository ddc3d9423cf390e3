// Stand-in for the game class net.minecraft.class_8710 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_8710 {
    default class_8710.class_9154<? extends class_8710> method_56479() { return null; }
    static Object method_56484(Object a0) { return null; }
    static <B, T> class_9139<B, T> method_56484(java.util.function.BiConsumer<T, B> a0, java.util.function.Function<B, T> a1) { return class_9139.method_56438(a0, a1); }
    /** A payload type: the channel id it stands for; types with the same id are equal. */
    public static class class_9154<T> {
        private final class_2960 id;
        public class_9154() { this(null); }
        public class_9154(class_2960 a0) { this.id = a0; }
        public class_2960 comp_2242() { return this.id; }
        @Override public String toString() { return String.valueOf(this.id); }
        @Override public boolean equals(Object o) { return o instanceof class_9154<?> other && java.util.Objects.equals(this.id, other.id); }
        @Override public int hashCode() { return java.util.Objects.hashCode(this.id); }
    }
}
