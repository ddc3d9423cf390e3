// Stand-in for the game class net.minecraft.class_1511 (intermediary name), an end crystal: a plain stand-in written from
// the client's uses of it; it holds its beam target and whether its bottom shows, and can be hit (an attack reaches it);
// no game logic.
package net.minecraft;

public class class_1511 extends class_1297 {
    private boolean showBottom = true;
    private class_2338 beamTarget;
    public class_1511() {}
    public class_1511(class_1299<? extends class_1511> a0, class_1937 a1) { super(a0, a1); }
    // One at a place in the world (its type's), as the game's item places it.
    public class_1511(class_1937 a0, double a1, double a2, double a3) {
        this(class_1299.field_6110, a0);
        method_33574(new class_243(a1, a2, a3));
    }
    @Override
    public boolean method_5863() { return true; }
    public boolean method_6836() { return showBottom; }
    public void method_6837(class_2338 a) { beamTarget = a; }
    public class_2338 method_6838() { return beamTarget; }
    public void method_6839(boolean a) { showBottom = a; }
}
