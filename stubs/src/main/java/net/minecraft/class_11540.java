// Stand-in for the game class net.minecraft.class_11540 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_11540 extends class_10444 {
    public boolean method_70948() { return false; }
    public List<Object> method_72239() { return null; }
}
