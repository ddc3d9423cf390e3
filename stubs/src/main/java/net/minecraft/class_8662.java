// Stand-in for the game class net.minecraft.class_8662 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8662 {
    public static class_8662 method_52723(class_2561 a0, class_4185.class_4241 a1, boolean a2) { return null; }
    public class_4185 method_52724() { return null; }
    public class_8662 method_52726(int a0, int a1) { return null; }
    public class_8662 method_52727(class_2960 a0, int a1, int a2) { return null; }
}
