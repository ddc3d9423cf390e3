// Stand-in for the game class net.minecraft.class_1146 (intermediary name), a sound's set of sounds: a plain stand-in
// written from the client's uses of it; it holds its subtitle; no game logic.
package net.minecraft;

public class class_1146 {
    private final class_2561 field_5600;
    public class_1146() { this(null); }
    public class_1146(class_2561 subtitle) { this.field_5600 = subtitle; }
    public class_2561 method_4886() { return field_5600; }
}
