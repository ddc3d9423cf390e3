// Stand-in for the game class net.minecraft.class_379 (intermediary name), a glyph's metrics: a plain stand-in written from
// the client's uses of it: the advance of the font's common width, 6 pixels as the font measures a character (one more
// when bold, by the bold offset), the bold and shadow offsets one pixel; no game logic.
package net.minecraft;

public class class_379 {
    public float method_16798(boolean a) { return 6.0F + (a ? method_16799() : 0.0F); }
    public float method_16799() { return 1.0F; }
    public float method_16800() { return 1.0F; }
}
