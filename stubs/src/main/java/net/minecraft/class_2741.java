// Stand-in for the game class net.minecraft.class_2741 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2741 {
    public static class_2754<class_2350> field_12481;
    public static class_2754<class_2742> field_12483;
    public static class_2754<class_2764> field_12492;
    public static class_2754<class_2745> field_12506;
    public static class_2754<class_2350> field_12525;
    public static class_2754<class_2756> field_12533;
    public static class_2746 field_12552;
}
