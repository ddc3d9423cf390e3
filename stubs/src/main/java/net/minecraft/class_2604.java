// Stand-in for the game class net.minecraft.class_2604 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.UUID;

public class class_2604 {
    public UUID method_11164() { return null; }
    public int method_11167() { return 0; }
    public Object method_11169() { return null; }
}
