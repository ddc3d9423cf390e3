// Stand-in for the game class net.minecraft.class_11560 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.UUID;

public class class_11560 {
    public UUID comp_4422() { return null; }
}
