// Stand-in for the game class net.minecraft.class_1282 (intermediary name), a damage source: a plain stand-in written from the
// client's uses of it; it holds its type (class_8110, in its registry entry) and attacker; no game logic.
package net.minecraft;

public class class_1282 {
    private class_6880<?> type;
    public class_1282() {}
    public class_1282(class_6880<?> a0) { this.type = a0; }
    // The entity that caused the damage (the attacker), where there is one.
    private class_1297 attacker;
    public class_1282(class_6880<?> a0, class_1297 a1) { this(a0); this.attacker = a1; }
    public class_6880<?> method_48793() { return type; }
    // Its death message for the one it killed: its type's (death.attack.<message id>) with the one's name and its attacker's.
    public class_2561 method_5506(class_1309 a) {
        String key = "death.attack." + (type != null && type.comp_349() instanceof class_8110 damageType ? damageType.msgId : "generic");
        return attacker == null ? class_2561.method_43469(key, a.method_5477()) : class_2561.method_43469(key, a.method_5477(), attacker.method_5477());
    }
    // The exhaustion it costs: its type's (none without a type).
    public float method_5528() { return type != null && type.comp_349() instanceof class_8110 damageType ? damageType.exhaustion : 0.0F; }
    public class_1297 method_5529() { return attacker; }
    public boolean method_48789(class_6862<?> a0) { return false; }
}
