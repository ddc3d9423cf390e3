// Stand-in for the game class net.minecraft.class_8781 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_8781 {
    public Optional<class_185> comp_1913() { return null; }
    public class_2960 comp_1919() { return null; }
    public class_8781 method_53647() { return null; }
    public class_8781 method_53649() { return null; }
}
