// Stand-in for the game class net.minecraft.class_9323 (intermediary name), a map of data components: a plain stand-in
// written from the client's uses of it; it holds the components it is given (an item's: those class_1802 gives it), by
// type; no game logic.
package net.minecraft;

public class class_9323 {
    final java.util.Map<Object, Object> components = new java.util.HashMap<>();
    public boolean method_57832(Object a0) { return components.containsKey(a0); }
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> a0) { return (T) components.get(a0); }
}
