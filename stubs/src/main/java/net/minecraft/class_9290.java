// Stand-in for the game class net.minecraft.class_9290 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_9290 {
    public static class_9290 field_49340;
    public List<class_2561> comp_2400() { return null; }
}
