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
    // Its render, as the GUI draws an item (the program into its item atlas): the host is told which item's model was drawn.
    @Override
    public void method_65604(class_4587 a0, class_11659 a1, int a2, int a3, int a4) {
        super.method_65604(a0, a1, a2, a3, a4);
        if (!method_65606()) {
            System.out.println("[host] gui item drawn: " + field_61069.stream().map(key -> key instanceof class_1792 item ? item.method_7876() : String.valueOf(key))
                    .collect(java.util.stream.Collectors.joining(", ")));
        }
    }
}
