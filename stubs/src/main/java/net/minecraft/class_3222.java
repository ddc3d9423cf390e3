// Stand-in for the game class net.minecraft.class_3222 (intermediary name), a server's player: a plain placeholder with only the members the client
// code uses (a player in its server's world, its hunger the one set); no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;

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
    public void method_75125() {}
}
