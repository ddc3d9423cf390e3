// Stand-in for the game class net.minecraft.class_9288 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_9288 {
    public static Object field_49334;
    public List<?> method_57489() { return null; }
    public List<class_1799> method_59714() { return null; }
}
