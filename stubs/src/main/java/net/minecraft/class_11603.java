// Stand-in for the game class net.minecraft.class_11603 (intermediary name), a font's glyphs: a plain stand-in written from
// the client's uses of it; each code point answers a glyph of the font's common width (class_11768), which draws nothing;
// no game logic.
package net.minecraft;

public class class_11603 {
    private final class_11768 glyph = new class_11768();
    public class_11768 method_72736(int a0) { return glyph; }
}
