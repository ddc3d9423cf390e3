// Stand-in for the game class net.minecraft.class_7172 (intermediary name), an option: holds its value; no game logic.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172() {}
    public class_7172(T value) { this.value = value; }

    public void method_41748(T a0) { this.value = a0; }
    public T method_41753() { return this.value; }
    public static class_7172<Boolean> method_42402(String a0, boolean a1) { return new class_7172<>(a1); }
}
