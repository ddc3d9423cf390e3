// Stand-in for the game class net.minecraft.class_8110 (intermediary name), a damage type: a plain stand-in holding its
// message id and the exhaustion a damage of it costs (the game's constructor); no game logic.
package net.minecraft;

public class class_8110 {
    final String msgId;
    final float exhaustion;
    public class_8110(String msgId, float exhaustion) {
        this.msgId = msgId;
        this.exhaustion = exhaustion;
    }
}
