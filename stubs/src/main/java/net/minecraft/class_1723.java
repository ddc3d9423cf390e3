// Stand-in for the game class net.minecraft.class_1723 (intermediary name), the player's own screen handler: a plain
// stand-in written from the client's uses of it; its slots show the player's main inventory at the game's places in the
// inventory screen (three rows, then the hotbar); no game logic.
package net.minecraft;

public class class_1723 extends class_1703 {
    public class_1723() {}
    public class_1723(class_1661 inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                method_7621(new class_1735(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            method_7621(new class_1735(inventory, column, 8 + column * 18, 142));
        }
    }
    public static boolean method_36211(int a) { return false; }
}
