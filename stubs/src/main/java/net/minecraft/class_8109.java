// Stand-in for the game class net.minecraft.class_8109 (intermediary name), an entity's damage sources: a plain stand-in written from the
// client's uses of it; each source of the game's damage type (its id, message id and exhaustion), a player's attack caused by the player;
// no game logic.
package net.minecraft;

public class class_8109 {
    private static class_1282 source(class_5321 key, String msgId, float exhaustion, class_1297 attacker) {
        return new class_1282(new class_6880<>(key, new class_8110(msgId, exhaustion)), attacker);
    }
    public class_1282 method_48794() { return source(class_8111.field_42335, "inFire", 0.1F, null); }
    public class_1282 method_48813() { return source(class_8111.field_42337, "onFire", 0.0F, null); }
    public class_1282 method_48817() { return source(class_8111.field_42338, "lava", 0.1F, null); }
    public class_1282 method_48825() { return source(new class_5321<>(class_2960.method_60656("starve")), "starve", 0.0F, null); }
    public class_1282 method_48802(class_1657 a) { return source(new class_5321<>(class_2960.method_60656("player_attack")), "player", 0.1F, a); }
}
