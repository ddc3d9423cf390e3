// Stand-in for the game class net.minecraft.class_11545 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11545 {
    public void method_72279(class_5321<class_1937> a0, class_1923 a1) {}
    public void method_72280(class_11545.class_11546 a0) {}
    public void method_72281(class_11545.class_11546 a0, int a1) {}
    public void method_72282(class_11545.class_11546 a0, int a1, int a2) {}
    public static class class_11546 {
    }
}
