// Stand-in for the game class net.minecraft.class_3218 (intermediary name), a server world: a plain stand-in with only the members the client code
// uses, a world (its blocks and entities, class_1937's) whose tick of an entity (method_18762) ticks it as the game's does; no game logic.
package net.minecraft;

public class class_3218 extends class_1937 {
    public Object field_13957;
    public class_3215 method_14178() { return null; }
    public Object method_17984() { return null; }
    // An entity's tick in this world: from where its last tick left it, a tick older, its own tick.
    public void method_18762(class_1297 a0) {
        a0.method_22862();
        a0.field_6012++;
        a0.method_5773();
    }
    public class_3218 method_30349() { return null; }
    public class_7225.class_7874 method_30530(Object a0) { return null; }
    private final class_1928 gameRules = new class_1928(); // its game rules
    public class_1928 method_64395() { return gameRules; }
    public float method_76332(class_2338 a0) { return 0.0F; }
}
