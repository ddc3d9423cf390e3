// Stand-in for the game class net.minecraft.class_9334 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9334 {
    public static Object field_49606;
    public static class_9331<class_8053> field_49607;
    public static Object field_49611;
    public static Object field_49622;
    public static Object field_49626;
    public static Object field_49630;
    public static Object field_49631;
    public static Object field_49632;
    public static Object field_49633;
    public static Object field_49644;
    public static Object field_49649;
    public static Object field_49651;
    public static Object field_50075;
    public static Object field_50077;
    public static Object field_53964;
    public static Object field_53965;
    public static Object field_53966;
    public static Object field_54196;
    public static Object field_54198;
    public static Object field_55879;
    public static Object field_56396;
}
