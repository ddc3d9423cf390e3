// Stand-in for the game class net.minecraft.class_1309 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1309 extends class_1297 implements class_11566 {
    public int field_6213;
    public float field_6220;
    public int field_6235;
    public float field_6241;
    public float field_6259;
    public float field_6283;
    public class_1309() {}
    public class_1309(class_1299 a0, class_1937 a1) { super(a0, a1); }
    public static boolean method_63624(class_1799 a0, Object a1) { return false; }
    public float method_18381(Object a) { return method_5751(); } // its eye height in a pose: its standing one (it takes no other)
    public class_2350 method_18401() { return null; }
    public class_243 method_18864(float a) { return null; }
    public float method_55693() { return 0.0F; }
    // Its attributes' base values (as the server's attributes packet sets them; none else).
    final java.util.Map<Object, Double> attributes = new java.util.HashMap<>();
    public double method_45325(Object a) { return attributes.getOrDefault(a, 0.0D); }
    // Whether it sprints.
    private boolean sprinting;
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean a) { sprinting = a; }
    public class_243 method_5631(float a0, Object a1) { return null; }
    public Object method_5791() { return null; }
    // The item it uses (the empty stack while none), in which hand, and the ticks its use has left, as the game's: a use
    // starts with the hand's stack (method_6019) for the stack's use time, which its tick counts down while the hand still
    // holds the stack (method_6076); at 0, in a server's world, the use completes (method_6040): the stack used up (its
    // item's finishing, class_1799.method_7910), the hand given what that leaves; a stop (method_6075) or clear
    // (method_6021) ends it.
    protected class_1799 field_6277 = class_1799.field_8037;
    protected int field_6222;
    private class_1268 activeHand = class_1268.field_5808;
    public class_1799 method_6030() { return field_6277; }
    public class_1268 method_6058() { return activeHand; }
    public int method_6014() { return field_6222; }
    public boolean method_6115() { return !field_6277.method_7960(); }
    public void method_6019(class_1268 a) {
        class_1799 stack = method_5998(a);
        if (!stack.method_7960() && !method_6115()) {
            field_6277 = stack;
            field_6222 = stack.method_7935(this);
            activeHand = a;
        }
    }
    public void method_6021() {
        field_6277 = class_1799.field_8037;
        field_6222 = 0;
    }
    public void method_6075() { method_6021(); }
    public void method_6076() {
        if (method_6115()) {
            if (class_1799.method_31577(method_5998(method_6058()), field_6277)) {
                field_6277 = method_5998(method_6058());
                if (--field_6222 == 0 && !field_6002.method_8608()) {
                    method_6040();
                }
            } else {
                method_6021();
            }
        }
    }
    public void method_6040() {
        class_1268 hand = method_6058();
        if (field_6277 != method_5998(hand)) {
            method_6075();
        } else if (!field_6277.method_7960() && method_6115()) {
            class_1799 left = field_6277.method_7910(field_6002, this);
            if (left != field_6277) {
                method_6122(hand, left);
            }
            method_6021();
        }
    }
    // The stack in a hand: the main hand's equipment or the off hand's.
    public class_1799 method_5998(class_1268 a) { return method_6118(a == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173); }
    // Its health, full (its max health, 20) when made, which the setter keeps within 0 and the max.
    private float health = method_6063();
    public float method_6032() { return health; }
    public void method_6033(float a) { health = Math.clamp(a, 0.0F, method_6063()); }
    // A heal adds to its health while it lives, as the game's.
    public void method_6025(float a) {
        if (method_6032() > 0.0F) {
            method_6033(method_6032() + a);
        }
    }
    // Its absorption, which a damage spends before its health (kept at 0 or more; the max absorption attribute is not held).
    private float absorption;
    public float method_6067() { return absorption; }
    public void method_6073(float a) { absorption = Math.max(0.0F, a); }
    // Whether it climbs: no block here is climbed.
    public boolean method_6101() { return false; }
    @Override
    public boolean method_5805() { return super.method_5805() && health > 0.0F; }
    // It holds nothing: its main hand has the empty stack.
    public class_1799 method_6047() { return class_1799.field_8037; }
    public class_1799 method_59958() { return method_6047(); } // its weapon: the main hand's stack
    public int method_6048() { return method_6115() ? field_6277.method_7935(this) - field_6222 : 0; } // the ticks it has used its item
    // Its status effects, by effect (as the server's effect packets set them).
    private final java.util.Map<class_1291, class_1293> effects = new java.util.LinkedHashMap<>();
    public boolean method_6059(class_6880<class_1291> a) { return effects.containsKey(a.comp_349()); }
    public class_1293 method_6112(class_6880<class_1291> a) { return effects.get(a.comp_349()); }
    public boolean method_6092(class_1293 a) { return method_37222(a, null); }
    // An effect added: a new one applied (method_6020), or the one it had changed (method_6009); one removed (method_6129).
    public boolean method_37222(class_1293 a0, class_1297 a1) {
        if (effects.put(a0.method_5579().comp_349(), a0) == null) {
            method_6020(a0, a1);
        } else {
            method_6009(a0, true, a1);
        }
        return true;
    }
    public boolean method_6016(Object a) {
        class_1293 removed = effects.remove(((class_6880<?>) a).comp_349());
        if (removed != null) {
            method_6129(java.util.List.of(removed));
        }
        return removed != null;
    }
    // Its effects' changes, which a server's player tells its client.
    protected void method_6020(class_1293 a0, class_1297 a1) {}
    protected void method_6009(class_1293 a0, boolean a1, class_1297 a2) {}
    protected void method_6129(java.util.Collection<class_1293> a) {}
    // Its combat's start and end (its combat tracker's, not held here), a damage's tilt from where it came, a worn item
    // broken: what a server's player tells its client.
    public void method_6000() {}
    public void method_6044() {}
    public void method_48761(double a0, double a1) {}
    public void method_20235(class_1792 a0, class_1304 a1) {}
    public float method_6063() { return 20.0F; }
    public java.util.Collection<class_1293> method_6026() { return effects.values(); }
    // The armor points of what it wears.
    public int method_6096() { return equipment.values().stream().filter(stack -> !stack.method_7960()).mapToInt(stack -> stack.method_7909().armor).sum(); }
    public boolean method_6109() { return false; }
    // What it wears and holds, by slot.
    final java.util.Map<class_1304, class_1799> equipment = new java.util.EnumMap<>(class_1304.class);
    public class_1799 method_6118(class_1304 a) { return equipment.getOrDefault(a, class_1799.field_8037); }
    public void method_5673(class_1304 a0, class_1799 a1) { equipment.put(a0, a1); }
    // The stack in a hand set: the main hand's slot or the off hand's.
    public void method_6122(class_1268 a0, class_1799 a1) { method_5673(a0 == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173, a1); }
    // Whether it glides (an elytra's flight): its start sets it (class_1657.method_23669), its end clears it.
    boolean gliding;
    public boolean method_6128() { return gliding; }
    // A damage hurts it for ten ticks (its red overlay), which its tick counts down; it keeps the damage's source and when
    // it took it (its world's time), its recent damage source for 40 ticks.
    private class_1282 field_6276;
    private long field_6226;
    @Override
    public void method_48922(class_1282 a) {
        field_6235 = 10;
        field_6276 = a;
        field_6226 = worldTime();
    }
    public class_1282 method_6081() {
        if (worldTime() - field_6226 > 40L) {
            field_6276 = null;
        }
        return field_6276;
    }
    private long worldTime() { return field_6002 == null ? 0L : field_6002.method_8510(); }
    // The server's death status (3): another living entity than a player dies, of a generic damage.
    @Override
    public void method_5711(byte a) {
        if (a == 3 && !(this instanceof class_1657)) {
            method_6078(new class_1282());
        }
    }
    // A damage in a server's world, as the game's (armour, enchantments and effects aside): none to one it can't hurt
    // (method_5679) or the dead; within the
    // damage cooldown a damage starts (field_6008, 20 ticks, over 10 of them) only what exceeds the last damage taken
    // (field_6253) hurts, else it hurts for 10 ticks; the absorption is spent first, then the health (a player adds the
    // source's exhaustion); at 0 it dies.
    public float field_6253;
    public boolean method_64397(class_3218 a0, class_1282 a1, float a2) {
        if (method_5679(a0, a1) || method_6032() <= 0.0F) {
            return false;
        }
        float amount = Math.max(a2, 0.0F);
        if (field_6008 > 10) {
            if (amount <= field_6253) {
                return false;
            }
            method_6074(a0, a1, amount - field_6253);
            field_6253 = amount;
        } else {
            field_6253 = amount;
            field_6008 = 20;
            method_6074(a0, a1, amount);
            field_6235 = 10;
        }
        if (method_6032() <= 0.0F) {
            method_6078(a1);
        }
        return true;
    }
    public void method_6074(class_3218 a0, class_1282 a1, float a2) {
        float toHealth = Math.max(a2 - method_6067(), 0.0F);
        method_6073(method_6067() - (a2 - toHealth));
        if (toHealth != 0.0F) {
            if (this instanceof class_1657 player) {
                player.method_7322(a1.method_5528());
            }
            method_6033(method_6032() - toHealth);
        }
    }
    // Its death: what follows (its drops, the player's stats) is the server's part.
    public void method_6078(class_1282 a) {}
    // Its tick: its item's use, its effects' particles, its hurt time; gliding, it stops on the ground.
    public void method_5773() {
        method_6076();
        method_6050();
        if (gliding && method_24828()) {
            method_66281();
        }
        if (field_6235 > 0) {
            field_6235--;
        }
        method_6007();
    }
    // Its movement's tick: while jumping on the ground it jumps, at most once in 10 ticks (the jump's cooldown); while it
    // moves up or down it moves by its vertical velocity, which its gravity (0.08) then lowers (0.98 of it kept), until it
    // lands on a block of its world, at the block's top.
    public boolean field_6282;
    private int field_6228;
    public void method_6100(boolean a) { field_6282 = a; }
    public void method_6007() {
        if (field_6228 > 0) {
            field_6228--;
        }
        if (field_6282 && method_24828() && field_6228 == 0) {
            method_6043();
            field_6228 = 10;
        }
        class_243 velocity = method_18798();
        if (velocity.field_1351 != 0.0) {
            double y = method_23318() + velocity.field_1351;
            boolean landed = velocity.field_1351 < 0.0 && !field_6002.method_8320(class_2338.method_49637(method_23317(), y, method_23321())).method_26215();
            method_33574(new class_243(method_23317(), landed ? Math.floor(y) + 1.0 : y, method_23321()));
            method_24830(landed);
            field_6017 = landed ? 0.0 : field_6017 - Math.min(0.0, velocity.field_1351); // the height fallen, which a landing resets
            method_18799(new class_243(velocity.field_1352, landed ? 0.0 : (velocity.field_1351 - 0.08) * 0.98, velocity.field_1350));
        }
    }
    // Its jump: it leaves the ground upwards at the game's jump velocity (0.42 a tick).
    public void method_6043() { method_18799(new class_243(method_18798().field_1352, 0.42, method_18798().field_1350)); }
    // Its gliding's end (an elytra's flight).
    public void method_66281() { gliding = false; }
    // Its effects' tick: each one's duration goes down (class_1293.method_66229) and those run out leave, as the server
    // removes them (method_6129); an effect's particle at it while it has effects.
    private static final class_2394 EFFECT_PARTICLE = new class_2394();
    protected void method_6050() {
        effects.values().forEach(class_1293::method_66229);
        java.util.List<class_1293> ended = effects.values().stream().filter(effect -> effect.method_5584() == 0).toList();
        if (!ended.isEmpty()) {
            effects.values().removeAll(ended);
            method_6129(ended);
        }
        if (!method_6026().isEmpty()) {
            field_6002.method_8406(EFFECT_PARTICLE, method_23317(), method_23318() + method_17682() / 2, method_23321(), 0.0, 0.0, 0.0);
        }
    }
    // How many ticks its hand's swing takes.
    public int method_6028() { return 6; }
}
