// Stand-in for the game class net.minecraft.class_11908 (intermediary name), a key event (key code, scan code, modifiers): holds the values it is made with.
package net.minecraft;

public class class_11908 {
    private int key;
    private int scancode;
    private int modifiers;
    public class_11908() {}
    public class_11908(int key, int scancode, int modifiers) {
        this.key = key;
        this.scancode = scancode;
        this.modifiers = modifiers;
    }
    public int comp_4795() { return key; }
    public int comp_4796() { return scancode; }
    public int comp_4797() { return modifiers; }
    // Whether Control was held.
    public boolean method_74240() { return (modifiers & 2) != 0; }
}
