// Stand-in for the game class net.minecraft.class_2824 (intermediary name): a plain placeholder with only the members the stand-ins use; no game logic.
package net.minecraft;

// The packet the client sends to attack an entity: the entity and whether the player sneaks.
public class class_2824 extends class_2596<Object> {
    public final class_1297 entity;
    public final boolean sneaking;
    private class_2824(class_1297 entity, boolean sneaking) { this.entity = entity; this.sneaking = sneaking; }
    public static class_2824 method_34206(class_1297 a0, boolean a1) { return new class_2824(a0, a1); }
}
