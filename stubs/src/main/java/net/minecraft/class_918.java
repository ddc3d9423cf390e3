// Stand-in for the game class net.minecraft.class_918 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_918 {
    public static class_2960 field_43087;
    // Draws a stack's model with the given transform; the drawing is the host's, so nothing is drawn here.
    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices, class_4597 vertexConsumers, class_1937 world, int seed) {
    }
}
