// Stand-in for the game class net.minecraft.class_1723 (intermediary name), the player's own screen handler: a plain
// stand-in written from the client's uses of it; its slots, in the game's order and at its places in the inventory
// screen: the crafting result and the 2x2 crafting grid (empty), the four armour slots (head to feet), the main inventory
// (three rows), the hotbar and the offhand; no game logic.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723() {}
    public class_1723(class_1661 inventory) {
        method_7621(new class_1735(new class_1277(1), 0, 154, 28));
        class_1277 crafting = new class_1277(4);
        for (int i = 0; i < 4; i++) {
            method_7621(new class_1735(crafting, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        }
        for (int i = 0; i < 4; i++) {
            method_7621(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, 8 + column * 18, 142));
        }
        method_7621(new class_1735(inventory, 40, 77, 62));
    }
    // Whether the slot is the hotbar's or the offhand's.
    public static boolean method_36211(int a) { return a >= 36 && a < 45 || a == 45; }
}
