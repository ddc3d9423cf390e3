// Stand-in for the game class net.minecraft.class_1068 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    public static class_8685 method_4648(UUID a) { return null; }
}
