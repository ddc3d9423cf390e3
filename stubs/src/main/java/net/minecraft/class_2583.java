// Stand-in for the game class net.minecraft.class_2583 (intermediary name), a text's style: a plain stand-in written from
// the client's uses of it; it holds nothing (its font is the default font), and its with-methods answer it.
package net.minecraft;

public class class_2583 {
    public static class_2583 field_24360 = new class_2583();
    public class_2583 method_10949(class_2568 a) { return this; }
    public class_2583 method_10958(class_2558 a) { return this; }
    public class_2583 method_36139(int a) { return this; }
    public boolean method_10965() { return false; }
    public boolean method_10966() { return false; }
    public class_2558 method_10970() { return null; }
    public class_5251 method_10973() { return null; }
    public class_2583 method_10977(Object a) { return this; }
    public class_2583 method_10982(boolean a) { return this; }
    public boolean method_10984() { return false; }
    public boolean method_10986() { return false; }
    public boolean method_10987() { return false; }
    public class_2583 method_27703(Object a) { return this; }
    public class_2583 method_27704(class_11719.class_11721 a) { return this; }
    // Its font: the default font.
    private static final class_11719 font = new class_11719.class_11721(class_2960.method_60655("minecraft", "default"));
    public class_11719 method_27708() { return font; }
    public int method_65301() { return 0; }
}
