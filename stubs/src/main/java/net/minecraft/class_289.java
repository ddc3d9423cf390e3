// Stand-in for the game class net.minecraft.class_289 (intermediary name), the game's tesselator: a plain stand-in written
// from the client's uses of it; there is one, holding its buffer (field_52098, which the program reads through its
// accessor mixin).
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_9799 field_52098 = new class_9799(786432);
    public static class_289 method_1348() { return INSTANCE; }
}
