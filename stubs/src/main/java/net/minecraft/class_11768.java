// Stand-in for the game class net.minecraft.class_11768 (intermediary name), a glyph of a font: a plain stand-in written from
// the client's uses of it; its metrics (class_379) are those of the font's common width, and it makes nothing to draw
// (method_73399 answers none); no game logic. While a name tag is submitted, the glyphs laid out are noted, one text a run
// (where a glyph does not follow the one before), which the host's state line shows.
package net.minecraft;

public class class_11768 {
    private static final class_379 metrics = new class_379();
    // The texts laid out while a name tag is submitted (null while none is), and where the next glyph of the run would be.
    public static java.util.List<StringBuilder> laidOut;
    private static float nextX;
    private final int codePoint;
    public class_11768() { this(-1); }
    public class_11768(int codePoint) { this.codePoint = codePoint; }
    public class_379 method_73398() { return metrics; }
    public class_11767 method_73399(float a0, float a1, int a2, int a3, class_2583 a4, float a5, float a6) {
        if (laidOut != null && codePoint >= 0) {
            if (laidOut.isEmpty() || a0 != nextX) {
                laidOut.add(new StringBuilder());
            }
            laidOut.get(laidOut.size() - 1).appendCodePoint(codePoint);
            nextX = a0 + metrics.method_16798(a4.method_10984());
        }
        return null;
    }
}
