// Stand-in for the game class net.minecraft.class_745 (intermediary name), another player in the client's world: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    // Made with its player list entry's profile, whose id is its UUID.
    public class_745(class_638 a0, GameProfile a1) {
        super(a0, a1);
        field_6002 = a0;
        field_6021 = a1.id();
    }
    public int method_6048() { return 0; }
    // Its tick: a player's.
    @Override
    public void method_5773() { super.method_5773(); }
}
