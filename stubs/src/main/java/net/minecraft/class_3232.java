// Stand-in for the game class net.minecraft.class_3232 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_3232 {
    public class_3232() {}
    public class_3232(Optional a0, class_6880 a1, List a2) {}
}
