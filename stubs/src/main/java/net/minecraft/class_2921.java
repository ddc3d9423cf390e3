// Stand-in for the game class net.minecraft.class_2921 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2921 {
    public class_2921() {}
    public void method_10839(class_9812 a) {}
    public void method_12666(class_2923 a) {}
    public void method_12667(class_2924 a) {}
    public boolean method_48106() { return false; }
}
