// Stand-in for the game class net.minecraft.class_1657 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_1657 extends class_1309 {
    public float field_6004;
    public UUID field_6021;
    public float field_7495;
    public class_1703 field_7498;
    // The client world's time of the player's last attack, which an attack resets (the cooldown counts from it).
    public long lastAttackTime = Long.MIN_VALUE / 2;
    public void resetLastAttackedTicks() {
        class_638 world = class_310.method_1551().field_1687;
        lastAttackTime = world == null ? 0L : world.worldTime();
    }
    public class_1703 field_7512;
    public class_1657() {}
    // Its profile, with which the game makes it, whose name is its name.
    private GameProfile profile;
    public class_1657(class_1937 a0, GameProfile a1) { super(class_1299.field_6097, a0); this.profile = a1; }
    public class_2561 method_5477() { return profile != null ? class_2561.method_43470(profile.name()) : super.method_5477(); }
    // A player's id is its profile's, as the host sets it (field_6021).
    @Override
    public UUID method_5667() { return field_6021 != null ? field_6021 : super.method_5667(); }
    public boolean method_21823() { return false; }
    // Its tick: it passes through blocks while a spectator (noClip), then the living entity's tick.
    @Override
    public void method_5773() {
        this.field_5960 = method_7325();
        super.method_5773();
    }
    // Whether fluids move it and push it: not while it flies, as the game's.
    protected boolean method_29920() { return !field_7503.field_7479; }
    public boolean method_5675() { return !field_7503.field_7479; }
    // Whether it is the client's own player (the client player is).
    public boolean method_7340() { return false; }
    // The speed it moves at off the ground.
    protected float method_49484() { return 0.02F; }
    // Its gliding's start (an elytra's flight).
    public void method_23669() { gliding = true; }
    // Off the ground, not gliding yet and out of water, with an elytra worn, it starts gliding.
    public boolean method_23668() {
        if (!method_24828() && !method_6128() && !method_5799() && method_6118(class_1304.field_6174).method_7909() == class_1802.field_8833) {
            method_23669();
            return true;
        }
        return false;
    }
    // Its jump: the living entity's, and the exhaustion it costs (more while sprinting), which the server adds to its hunger.
    @Override
    public void method_6043() {
        super.method_6043();
        method_7322(method_5624() ? 0.2F : 0.05F);
    }
    // The exhaustion an action costs, which a server's player adds to its hunger, as the game's (none while invulnerable).
    public void method_7322(float a) {
        if (!method_31549().field_7480 && field_6002 != null && !field_6002.method_8608()) {
            method_7344().method_7583(a);
        }
    }
    // Whether it may eat: invulnerable, ignoring its hunger (food always edible) or not full, as the game's.
    public boolean method_7332(boolean a) { return method_31549().field_7480 || a || method_7344().method_7587(); }
    // A player's fire immunity after burning: 20 ticks, as the game's.
    public int method_5676() { return 20; }
    // Whether its food may heal it: hurt and alive.
    public boolean method_7317() { return method_6032() > 0.0F && method_6032() < method_6063(); }
    // Its movement, backed off from an edge while it sneaks (as given: no edges here).
    protected class_243 method_18796(class_243 a0, class_1313 a1) { return a0; }
    public class_2338 method_23314() { return class_2338.method_49637(method_23317(), method_23318() - 0.500001D, method_23321()); } // the block under its feet, whose state affects its velocity
    // The chunk it stands in.
    public class_1923 method_31476() { return new class_1923(class_3532.method_15357(method_23317()) >> 4, class_3532.method_15357(method_23321()) >> 4); }
    public class_1661 field_7514 = new class_1661(equipment); // its inventory (a server's shadow player may share another's)
    // The player's own screen handler, over its inventory, is the current one while no other is open.
    {
        field_7498 = new class_1723(field_7514);
        field_7512 = field_7498;
    }
    public class_1661 method_31548() { return field_7514; }
    // The main hand holds the selected hotbar stack; the rest of its equipment is its inventory's too.
    public class_1799 method_6047() { return field_7514.method_7391(); }
    @Override
    public class_1799 method_6118(class_1304 a) { return a == class_1304.field_6173 ? method_6047() : super.method_6118(a); }
    @Override
    public void method_5673(class_1304 a0, class_1799 a1) {
        if (a0 == class_1304.field_6173) {
            field_7514.method_5447(field_7514.method_67532(), a1);
        } else {
            super.method_5673(a0, a1);
        }
    }
    public class_1656 field_7503 = new class_1656(); // its abilities
    public class_1656 method_31549() { return field_7503; }
    public boolean method_40071() { return false; }
    public int method_5669() { return 0; }
    public double method_56989() { return 0.08D; } // its gravity: a living entity's default
    // How far it reaches to a block: the game's default.
    public double method_55754() { return 4.5; }
    public double method_55755() { return 3.0; } // its entity reach, the game's
    // A player stands 0.6 wide and 1.8 high, its eyes 1.62 above its feet.
    public float method_17681() { return 0.6F; }
    public float method_17682() { return 1.8F; }
    public float method_5751() { return 1.62F; }
    public double method_5739(class_1297 a) { return 0.0D; }
    public int method_5748() { return 0; }
    // Its team: the team of its name in its world's scoreboard.
    public class_270 method_5781() { return field_6002 == null || profile == null ? null : field_6002.method_8428().method_1164(profile.name()); }
    // The stack in the hand: the main hand's or the off hand's.
    public class_1799 method_5998(class_1268 a) { return a == class_1268.field_5810 ? method_6079() : method_6047(); }
    // The off hand holds its inventory's offhand stack.
    public class_1799 method_6079() { return field_7514.method_5438(40); }
    public boolean method_68878() { return false; }
    public boolean method_7325() { return false; }
    public GameProfile method_7334() { return profile; }
    private final class_1702 hungerManager = new class_1702();
    public class_1702 method_7344() { return hungerManager; }
    // The player's item cooldowns, which hold none here (nothing puts an item on cooldown).
    private final class_1657.HolderOf_method_7905 itemCooldowns = new class_1657.HolderOf_method_7905();
    public class_1657.HolderOf_method_7905 method_7357() { return itemCooldowns; }
    // The type the client code reaches only through method_7357(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_7905 {
        public float method_7905(class_1799 a0, float a1) { return 0.0F; }
        public boolean method_7904(class_1799 a0) { return false; }
    }
}
