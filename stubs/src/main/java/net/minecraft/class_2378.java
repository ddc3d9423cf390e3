// Stand-in for the game class net.minecraft.class_2378 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public class class_2378<T> {
    private final java.util.Map<class_2960, T> entries = new java.util.LinkedHashMap<>();

    public static <V, W extends V> W method_10230(class_2378<V> registry, class_2960 id, W value) { registry.entries.put(id, value); return value; }
    public int method_10206(T value) { return new java.util.ArrayList<>(entries.values()).indexOf(value); }
    public Stream<T> method_10220() { return entries.values().stream(); }
    public class_2960 method_10221(T value) { for (java.util.Map.Entry<class_2960, T> e : entries.entrySet()) if (e.getValue() == value) return e.getKey(); return null; }
    public Optional<class_6880.class_6883<T>> method_10223(class_2960 id) { return Optional.ofNullable(entries.get(id)).map(class_6880.class_6883::new); }
    public boolean method_10250(class_2960 id) { return entries.containsKey(id); }
    public Optional<class_6880.class_6883<T>> method_40265(int index) { return entries.values().stream().skip(index).findFirst().map(class_6880.class_6883::new); }
    public T method_63535(class_2960 id) { return entries.get(id); }
}
