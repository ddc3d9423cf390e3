// Stand-in for the game class net.minecraft.class_9334 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9334 {
    public static class_9331<class_9302> field_49606;
    public static class_9331<class_8053> field_49607;
    public static class_9331<class_11580<class_2591<?>>> field_49611;
    public static class_9331<class_9288> field_49622 = new class_9331<>();
    public static class_9331<?> field_49626;
    public static class_9331<?> field_49630;
    public static class_9331<class_2561> field_49631;
    public static class_9331<class_9290> field_49632;
    public static class_9331<class_9304> field_49633;
    public static class_9331<class_9282> field_49644;
    public static class_9331<class_9278> field_49649;
    public static class_9331<class_1844> field_49651;
    public static class_9331<class_4174> field_50075 = new class_9331<>();
    public static class_9331<?> field_50077;
    public static class_9331<class_10124> field_53964 = new class_9331<>();
    public static class_9331<class_10131> field_53965;
    public static class_9331<class_9278> field_53966;
    public static class_9331<class_10192> field_54196 = new class_9331<>();
    public static class_9331<class_2960> field_54198;
    public static class_9331<Float> field_55879;
    public static class_9331<class_10707> field_56396;
}
