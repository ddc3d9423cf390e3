// Stand-in for the game class net.minecraft.class_1838 (intermediary name), an item's use on a block: a plain stand-in
// written from the client's uses of it; it holds the player, the hand and the block hit; no game logic.
package net.minecraft;

public class class_1838 {
    private final class_1657 player;
    private final class_1268 hand;
    private final class_3965 hit;
    public class_1838(class_1657 a0, class_1268 a1, class_3965 a2) { player = a0; hand = a1; hit = a2; }
    public class_2338 method_8037() { return hit.method_17777(); }
    public class_1799 method_8041() { return player.method_5998(hand); }
    public class_1937 method_8045() { return player.method_73183(); }
}
