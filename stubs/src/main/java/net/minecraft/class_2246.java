// Stand-in for the game class net.minecraft.class_2246 (intermediary name), the game's blocks: a plain stand-in written from the
// client's uses of it; of the blocks the client names, those the host's world holds (air, and stone, its ground) and those
// the client measures tools against (cobblestone, oak log, hay block, dirt, white wool), and those an end crystal is placed
// on (obsidian, bedrock), and the fluids' (water, lava: each holding its fluid), and the nether portal, are made and registered under their ids,
// with their blast resistance; no game logic.
package net.minecraft;

public class class_2246 {
    public static class_2248 field_10036;
    public static Object field_10114;
    public static class_2248 field_10124 = register("air", 0.0F);
    public static class_2248 field_10164;
    public static class_2248 field_10340 = register("stone", 6.0F);
    public static class_2248 field_10359 = register("hay_block", 0.5F);
    public static class_2248 field_10382;
    public static class_2248 field_10431 = register("oak_log", 2.0F);
    public static class_2248 field_10445 = register("cobblestone", 6.0F);
    public static class_2248 field_10446 = register("white_wool", 0.8F);
    public static class_2248 field_10540;
    public static class_2248 field_10566 = register("dirt", 0.5F);
    public static class_2248 field_22089;
    public static class_2248 field_27879;
    public static class_2248 field_9987 = register("bedrock", 3600000.0F);
    static {
        field_10540 = register("obsidian", 1200.0F); // after the others, whose raw ids stay as they were
        field_10382 = register("water", new class_2248(100.0F, class_3610.WATER));
        field_10164 = register("lava", new class_2248(100.0F, class_3610.LAVA));
    }
    public static class_2248 field_10316 = register("nether_portal", new class_2423());
    private static class_2248 register(String path, float blastResistance) {
        return register(path, new class_2248(blastResistance));
    }
    private static class_2248 register(String path, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(path), block);
    }
    // And the fires a player may stand in (ClientSurvivalBridge's contact damage), after the others.
    static {
        field_10036 = register("fire", 0.0F);
        field_22089 = register("soul_fire", 0.0F);
    }
}
