// Stand-in for the game class net.minecraft.class_5683 (intermediary name), a tooltip's text line: a plain stand-in that
// holds its text (field_27997), as wide as the font measures it and one line high; no game logic.
package net.minecraft;

public class class_5683 implements class_5684 {
    private final class_5481 field_27997;
    public class_5683() { this(null); }
    public class_5683(class_5481 a0) { field_27997 = a0; }
    public int method_32664(class_327 a0) { return field_27997 == null ? 0 : a0.method_30880(field_27997); }
    public int method_32661(class_327 a0) { return 10; }
}
