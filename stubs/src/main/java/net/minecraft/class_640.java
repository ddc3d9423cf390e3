// Stand-in for the game class net.minecraft.class_640 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private GameProfile profile;
    public class_640() {}
    public class_640(GameProfile a0, boolean a1) { this.profile = a0; }
    // Its latency, as the server's player list gives it.
    private int field_3739;
    public int method_2959() { return field_3739; }
    public void method_2970(int a) { field_3739 = a; }
    public GameProfile method_2966() { return profile; }
    public class_2561 method_2971() { return null; }
    // Its skin's textures: the default skin's, of the wide model.
    public class_8685 method_52810() { return new class_8685("wide"); }
    public int method_62154() { return 0; }
    public boolean method_65195() { return false; }
    public class_1934 method_2958() { return null; }
    public class_268 method_2955() { return null; }
}
