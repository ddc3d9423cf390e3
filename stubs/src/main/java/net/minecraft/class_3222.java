// Stand-in for the game class net.minecraft.class_3222 (intermediary name), a server's player: a plain placeholder with only the members the client
// code uses (a player in its server's world, its hunger the one set; what it tells its client, sent on its network handler).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Collection;

public class class_3222 extends class_1657 {
    public Object field_6260;
    public Object field_6280;
    public class_1702 field_7493 = super.method_7344(); // its hunger
    public class_3244 field_13987; // its network handler (none for a player the server made without a client)
    public class_3222() {}
    // A player of the server, in its world, with its profile.
    public class_3222(class_1132 a0, class_3218 a1, GameProfile a2, Object a3) { super(a1, a2); }
    public void method_18380(Object a0) {}
    public double method_23320() { return 0.0D; }
    public void method_23669() {}
    public void method_26846(Object a0) {}
    public double method_45325(Object a0) { return 0.0D; }
    public class_8109 method_48923() { return new class_8109(); } // its damage sources
    public void method_52208(class_243 a0) {}
    public void method_54720(double a0, double a1, double a2) {}
    public void method_5660(Object a0) {}
    public void method_5728(boolean a0) {}
    public class_1324 method_5996(Object a0) { return null; }
    public void method_6005(float a0, double a1, double a2) {}
    // Put at the place, looking as given, as where its last tick left it.
    public void method_60949(class_243 a0, float a1, float a2) {
        method_33574(a0);
        method_36456(a1);
        method_36457(a2);
        method_22862();
    }
    public void method_6122(class_1268 a0, class_1799 a1) {}
    public class_3222 method_6127() { return null; }
    public void method_66281() {}
    public class_1702 method_7344() { return field_7493; }
    // Its combat's start and end (with the ticks it lasted) and a damage's tilt (the yaw it came from, from its look), told
    // to its client.
    private int combatStart;
    @Override
    public void method_6000() {
        super.method_6000();
        combatStart = field_6012;
        field_13987.method_14364(new class_5891());
    }
    @Override
    public void method_6044() {
        super.method_6044();
        field_13987.method_14364(new class_5890(field_6012 - combatStart));
    }
    @Override
    public void method_48761(double a0, double a1) {
        field_13987.method_14364(new class_8043(method_5628(), (float) Math.toDegrees(Math.atan2(a1, a0)) - method_36454()));
    }
    // An effect applied, changed or removed: told to its client, and the effects' criterion triggered.
    @Override
    protected void method_6020(class_1293 a0, class_1297 a1) {
        super.method_6020(a0, a1);
        field_13987.method_14364(new class_2783(method_5628(), a0.method_5579(), a0.method_5578(), a0.method_5584()));
        class_174.field_1193.method_8863(this, a1);
    }
    @Override
    protected void method_6009(class_1293 a0, boolean a1, class_1297 a2) {
        super.method_6009(a0, a1, a2);
        field_13987.method_14364(new class_2783(method_5628(), a0.method_5579(), a0.method_5578(), a0.method_5584()));
        class_174.field_1193.method_8863(this, a2);
    }
    @Override
    protected void method_6129(Collection<class_1293> a) {
        super.method_6129(a);
        for (class_1293 effect : a) {
            field_13987.method_14364(new class_2718(method_5628(), effect.method_5579()));
        }
        class_174.field_1193.method_8863(this, null);
    }
    // Its use of an item completed: its client told (the entity status 9), then the living entity's completion.
    @Override
    public void method_6040() {
        if (!field_6277.method_7960() && method_6115()) {
            field_13987.method_14364(new class_2663(this, (byte) 9));
            super.method_6040();
        }
    }
    // Its death: its fire put out (its death message, drops and statistics are the server's, not held here).
    @Override
    public void method_6078(class_1282 a) {
        super.method_6078(a);
        method_5646();
    }
    // Whether a damage can't hurt it: the entity's answer (the server's grace after a teleport is not held here).
    @Override
    public boolean method_5679(class_3218 a0, class_1282 a1) { return super.method_5679(a0, a1); }
    // A worn item broken (its statistic not held here).
    @Override
    public void method_20235(class_1792 a0, class_1304 a1) { super.method_20235(a0, a1); }
    public void method_75125() {}
}
