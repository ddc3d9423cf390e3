// Stand-in for the game class net.minecraft.class_2783 (intermediary name), the server's packet of an entity's status
// effect: a plain stand-in written from the client's uses of it; it holds the entity's id, the effect, its amplifier and
// its duration.
package net.minecraft;

public class class_2783 extends class_2596<Object> {
    public final int entityId;
    private final class_6880<class_1291> effect;
    private final int amplifier;
    public final int duration;
    public class_2783(int entityId, class_6880<class_1291> effect, int amplifier, int duration) {
        this.entityId = entityId;
        this.effect = effect;
        this.amplifier = amplifier;
        this.duration = duration;
    }
    public int method_11945() { return amplifier; }
    public class_6880<class_1291> method_11946() { return effect; }
}
