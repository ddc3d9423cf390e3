// Stand-in for the game class net.minecraft.class_341 (intermediary name), the chat's line wrapping: a plain stand-in
// written from the client's uses of it; a text is not wrapped: it comes back as one line (a list the caller may change);
// no game logic.
package net.minecraft;

public class class_341 {
    public static java.util.List<class_5481> method_1850(class_2561 a0, double a1, class_327 a2) {
        return new java.util.ArrayList<>(java.util.List.of(a0.method_30937()));
    }
}
