// Stand-in for the game class net.minecraft.class_5225 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5225 {
    // A text's width: each character advances 6 pixels, as the font stand-in measures.
    public float method_27488(class_5348 a) { return a instanceof class_2561 text ? text.getString().length() * 6 : 0.0F; }
    public class_2583 method_30876(class_5481 a0, int a1) { return null; }
}
