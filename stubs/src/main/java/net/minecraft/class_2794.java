// Stand-in for the game class net.minecraft.class_2794 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_2794 {
    public class_1966 method_12098() { return null; }
    public void method_40450(List<String> a0, class_7138 a1, class_2338 a2) {}
}
