// Stand-in for the game class net.minecraft.class_1966 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_1966 {
    public void method_38114(List<String> a0, class_2338 a1, class_6544.class_6552 a2) {}
}
