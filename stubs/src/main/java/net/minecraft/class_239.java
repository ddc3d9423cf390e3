// Stand-in for the game class net.minecraft.class_239 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_239 {
    // Where the crosshair's ray met what it hit.
    protected class_243 field_1329;
    public class_239.class_240 method_17783() { return null; }
    public class_243 method_17784() { return field_1329; }

    public enum class_240 {
        field_1331, field_1332, field_1333;
    }
}
