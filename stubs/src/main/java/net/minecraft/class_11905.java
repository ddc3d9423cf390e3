// Stand-in for the game class net.minecraft.class_11905 (intermediary name), a typed character (code point, modifiers): holds the values it is made with.
package net.minecraft;

public class class_11905 {
    private int codepoint;
    private int modifiers;
    public class_11905() {}
    public class_11905(int codepoint, int modifiers) {
        this.codepoint = codepoint;
        this.modifiers = modifiers;
    }
    public int comp_4793() { return codepoint; }
    public int comp_4794() { return modifiers; }
}
