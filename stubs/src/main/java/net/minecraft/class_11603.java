// Stand-in for the game class net.minecraft.class_11603 (intermediary name), a font's glyphs: a plain stand-in written from
// the client's uses of it; each code point answers its glyph, of the font's common width (class_11768), which draws nothing;
// no game logic.
package net.minecraft;

public class class_11603 {
    private final java.util.Map<Integer, class_11768> glyphs = new java.util.concurrent.ConcurrentHashMap<>();
    public class_11768 method_72736(int a0) { return glyphs.computeIfAbsent(a0, class_11768::new); }
}
