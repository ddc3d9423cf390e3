// Stand-in for the game class net.minecraft.class_1847 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1847 {
    public static class_6880<class_1842> field_8967;
    public static class_6880<class_1842> field_8985;
    public static class_6880<class_1842> field_8991;
    public static class_6880<class_1842> field_8999;
}
