// Stand-in for the game class net.minecraft.class_1293 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1293 {
    public class_1293() {}
    // Its effect, duration in ticks and amplifier, which it is made with (from its effect, duration, amplifier, whether
    // ambient, whether it shows its particles and its icon, and the effect hidden under it) or copies.
    private class_6880<class_1291> field_5896;
    private int field_5895;
    private int field_5893;
    public class_1293(class_6880 a0, int a1) { this(a0, a1, 0, false, true, true, null); }
    public class_1293(class_6880 a0, int a1, int a2) { this(a0, a1, a2, false, true, true, null); }
    public class_1293(class_6880 a0, int a1, int a2, boolean a3, boolean a4, boolean a5, class_1293 a6) { field_5896 = a0; field_5895 = a1; field_5893 = a2; }
    public class_1293(class_1293 a) { field_5896 = a.field_5896; field_5895 = a.field_5895; field_5893 = a.field_5893; }
    public boolean method_48559() { return false; }
    public int method_5578() { return field_5893; }
    public class_6880<class_1291> method_5579() { return field_5896; }
    public int method_5584() { return field_5895; }
    // Its client tick: its duration goes down one (an infinite one's, -1, stays).
    public void method_66229() { if (field_5895 > 0) field_5895--; }
    public boolean method_5581() { return false; }
    public boolean method_5592() { return false; }
    public boolean method_5591() { return false; }
    public String method_5586() { return null; }
}
