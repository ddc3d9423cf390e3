// Stand-in for the game class net.minecraft.class_2246 (intermediary name), the game's blocks: a plain stand-in written from the
// client's uses of it; of the blocks the client names, those the host's world holds (air, and stone, its ground) and those
// the client measures tools against (cobblestone, oak log, hay block, dirt, white wool) are made and registered under their
// ids; no game logic.
package net.minecraft;

public class class_2246 {
    public static class_2248 field_10036;
    public static Object field_10114;
    public static class_2248 field_10124 = register("air");
    public static class_2248 field_10164;
    public static class_2248 field_10340 = register("stone");
    public static class_2248 field_10359 = register("hay_block");
    public static class_2248 field_10382;
    public static class_2248 field_10431 = register("oak_log");
    public static class_2248 field_10445 = register("cobblestone");
    public static class_2248 field_10446 = register("white_wool");
    public static Object field_10540;
    public static class_2248 field_10566 = register("dirt");
    public static class_2248 field_22089;
    public static class_2248 field_27879;
    public static Object field_9987;
    private static class_2248 register(String path) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(path), new class_2248());
    }
}
