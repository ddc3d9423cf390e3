// Stand-in for the game class net.minecraft.class_2649 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_2649 {
    public int comp_3837() { return 0; }
    public List<class_1799> comp_3839() { return null; }
}
