// Stand-in for the game class net.minecraft.class_1076 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.SortedMap;

public class class_1076 {
    public SortedMap<String, class_1077> method_4665() { return null; }
    public void method_4667(String a) {}
    public String method_4669() { return null; }
}
