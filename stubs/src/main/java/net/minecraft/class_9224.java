// Stand-in for the game class net.minecraft.class_9224 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_9224 {
    public class_9224() {}
    public class_9224(String a0, Object a1, Object a2, Optional a3) {}
    public class_5352 comp_2331() { return null; }
}
