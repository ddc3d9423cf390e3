// Stand-in for the game class net.minecraft.class_1291 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1291 extends class_1842 {
    // Whether its tick applies at this duration and amplifier, and its tick on an entity: a plain effect has none (the
    // regeneration effect, class_8636, has its own).
    public boolean method_5552(int a0, int a1) { return false; }
    public int method_5556() { return 0; }
    // Its translation key comes from its id in the status effect registry.
    public String method_5567() { class_2960 id = class_7923.field_41174.method_10221(this); return id == null ? null : id.method_42093("effect"); }
    public boolean method_5572(class_3218 a0, class_1309 a1, int a2) { return true; }
    public boolean method_5573() { return false; }
}
