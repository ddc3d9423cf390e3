// Stand-in for the game class net.minecraft.class_7842 (intermediary name), a text label: a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7842 extends class_339 {
    public class_7842() { this(null, null); }
    public class_7842(class_2561 message, class_327 textRenderer) { super(0, 0, 200, 9, message); }
}
