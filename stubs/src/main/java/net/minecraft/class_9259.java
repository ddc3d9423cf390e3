// Stand-in for the game class net.minecraft.class_9259 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9259<T> {
    public static class_9259<class_2791> method_57124(class_2791 a0) { return null; }
    public static class_9259<class_2791> method_57125(String a0) { return null; }
}
