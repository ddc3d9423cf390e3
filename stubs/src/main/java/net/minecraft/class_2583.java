// Stand-in for the game class net.minecraft.class_2583 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2583 {
    public boolean method_10965() { return false; }
    public boolean method_10966() { return false; }
    public class_2558 method_10970() { return null; }
    public class_5251 method_10973() { return null; }
    public class_2583 method_10977(Object a) { return null; }
    public class_2583 method_10982(boolean a) { return null; }
    public boolean method_10984() { return false; }
    public boolean method_10986() { return false; }
    public boolean method_10987() { return false; }
    public Object method_27703(class_5251 a) { return null; }
    public class_11719 method_27708() { return null; }
    public Integer method_65301() { return null; }
}
