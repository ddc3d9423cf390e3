// Stand-in for the game class net.minecraft.class_3486 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3486 {
    // The water and lava tags.
    public static final class_6862<class_3611> field_15517 = new class_6862<>();
    public static final class_6862<class_3611> field_15518 = new class_6862<>();
}
