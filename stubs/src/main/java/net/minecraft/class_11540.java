// Stand-in for the game class net.minecraft.class_11540 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_11540 extends class_10444 {
    public boolean method_70948() { return false; }
    // The key of its model: what the item model manager put in it, which the GUI keys the item's icon by.
    private final List<Object> field_61069 = new java.util.ArrayList<>();
    @Override
    public void method_70946(Object a) { field_61069.add(a); }
    @Override
    public void method_65605() {
        super.method_65605();
        field_61069.clear();
    }
    public List<Object> method_72239() { return field_61069; }
}
