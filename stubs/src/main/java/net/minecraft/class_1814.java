// Stand-in for the game class net.minecraft.class_1814 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1814 {
    field_8903, field_8904, field_8906, field_8907;
    // The formatting its names take: common white, uncommon yellow, rare aqua, epic light purple.
    public class_124 method_58413() {
        return switch (this) {
            case field_8906 -> class_124.field_1068;
            case field_8907 -> class_124.field_1054;
            case field_8903 -> class_124.field_1075;
            case field_8904 -> class_124.field_1076;
        };
    }
}
