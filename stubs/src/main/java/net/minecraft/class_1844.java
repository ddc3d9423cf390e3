// Stand-in for the game class net.minecraft.class_1844 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_1844 extends class_9288 {
    // The potion contents of a stack that has none: no potion, no effects.
    public static class_1844 field_49274 = new class_1844();
    public class_1844() {}
    public class_1844(Object a) {}
    public java.util.Optional<class_6880<class_1842>> comp_2378() { return java.util.Optional.empty(); }
    public boolean method_57405() { return comp_2378().isPresent(); }
    public List<class_1293> method_57397() { return List.of(); }
}
