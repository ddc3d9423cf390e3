// Stand-in for the game class net.minecraft.class_3887 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3887<T, U> {
    public class_3887() {}
    // The renderer it is a layer of, whose model it answers (none for a layer made without one).
    private class_3883<?, ?> context;
    public class_3887(class_3883 a0) { context = a0; }
    public class_591 method_17165() { return context == null ? null : context.method_4038(); }
    public void method_4199(class_4587 a0, class_4597 a1, int a2, T a3, float a4, float a5) {}
    public void method_4199(class_4587 a0, class_11659 a1, int a2, T a3, float a4, float a5) {}
}
