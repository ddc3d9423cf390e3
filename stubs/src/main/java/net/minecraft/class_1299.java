// Stand-in for the game class net.minecraft.class_1299 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1299<T> {
    // A zombie's type, the host's living entity's, and a player's: their sizes and names.
    public static class_1299<class_1309> field_6051 = new class_1299<>("zombie", class_4048.method_18384(0.6F, 1.95F));
    public static class_1299<class_1657> field_6097 = new class_1299<>("player", class_4048.method_18384(0.6F, 1.8F));
    private final String id;
    private final class_4048 dimensions;
    public class_1299(String id, class_4048 dimensions) { this.id = id; this.dimensions = dimensions; }
    public static class_1299 field_42456;
    public static class_1299 field_42460;
    public static Object field_6110;
    public static Object field_6133;
    public class_4048 method_18386() { return dimensions; }
    public class_6880.class_6883<class_1299<?>> method_40124() { return new class_6880.class_6883<>(this); }
    public String method_5882() { return "entity.minecraft." + id; }
}
