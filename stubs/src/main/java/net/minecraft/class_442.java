// Stand-in for the game class net.minecraft.class_442 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_442 extends class_3928 {
    // Whether its background fades in (not when the game opens it again).
    private final boolean field_18222;
    public class_442() { this(false, null); }
    public class_442(boolean doBackgroundFade, class_8020 logoDrawer) { this.field_18222 = doBackgroundFade; }
}
