// Stand-in for the game class net.minecraft.class_1661 (intermediary name), the player's inventory: a plain stand-in
// written from the client's uses of it; it holds the 36 stacks of the main inventory (the first nine the hotbar) and
// the selected hotbar slot, and, as the game's, the player's equipment at 36..40 (feet, legs, chest, head, offhand); it
// finds a stack's slot and an empty one; no game logic.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_1661 extends class_1263 {
    // The equipment's slots at 36..40.
    public static final List<class_1304> EQUIPMENT_SLOTS = List.of(class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169, class_1304.field_6171);
    private final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    private final Map<class_1304, class_1799> equipment;
    private int field_7545;
    public class_1661(Map<class_1304, class_1799> equipment) { this.equipment = equipment; } // the player's equipment, which it shares
    public static boolean method_7380(int a) { return a >= 0 && a < 9; }
    public class_1799 method_7391() { return method_5438(field_7545); }
    public class_1799 method_5438(int a) {
        if (a >= field_7547.size() && a < method_5439()) {
            return equipment.getOrDefault(EQUIPMENT_SLOTS.get(a - field_7547.size()), class_1799.field_8037);
        }
        return a >= 0 && a < field_7547.size() ? field_7547.get(a) : class_1799.field_8037;
    }
    public int method_5439() { return field_7547.size() + EQUIPMENT_SLOTS.size(); }
    public void method_5447(int a0, class_1799 a1) {
        if (a0 >= field_7547.size()) {
            equipment.put(EQUIPMENT_SLOTS.get(a0 - field_7547.size()), a1);
        } else {
            field_7547.set(a0, a1);
        }
    }
    public int method_67532() { return field_7545; }
    public void method_61496(int a) { field_7545 = a; }
    public List<class_1799> method_67533() { return field_7547; }
    // As the game's: the first slot holding the given stack's item, and the first empty slot (-1 where there is none).
    public int method_7390(class_1799 a) {
        for (int i = 0; i < field_7547.size(); i++) {
            if (!field_7547.get(i).method_7960() && field_7547.get(i).method_7909() == a.method_7909()) {
                return i;
            }
        }
        return -1;
    }
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) {
            if (field_7547.get(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }
}
