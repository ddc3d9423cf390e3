// Stand-in for the game class net.minecraft.class_11768 (intermediary name), a glyph of a font: a plain stand-in written from
// the client's uses of it; its metrics (class_379) are those of the font's common width, and it makes nothing to draw
// (method_73399 answers none); no game logic.
package net.minecraft;

public class class_11768 {
    private static final class_379 metrics = new class_379();
    public class_379 method_73398() { return metrics; }
    public class_11767 method_73399(float a0, float a1, int a2, int a3, class_2583 a4, float a5, float a6) { return null; }
}
