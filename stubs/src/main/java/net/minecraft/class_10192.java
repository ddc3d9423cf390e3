// Stand-in for the game class net.minecraft.class_10192 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_10192 {
    public class_1304 comp_3174() { return null; }
    public Optional comp_3176() { return null; }
}
