// Stand-in for the game class net.minecraft.class_743 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

// The keyboard's input of the client player: its tick takes the movement keys held as the player's input.
public class class_743 {
    private final class_315 field_3902;
    public class_10185 field_54155 = new class_10185(false, false, false, false, false, false, false);
    public class_743(class_315 a) { field_3902 = a; }
    public void method_3129() {
        field_54155 = new class_10185(field_3902.field_1894.method_1434(), field_3902.field_1881.method_1434(), field_3902.field_1913.method_1434(),
                field_3902.field_1849.method_1434(), field_3902.field_1903.method_1434(), field_3902.field_1832.method_1434(), field_3902.field_1867.method_1434());
    }
}
