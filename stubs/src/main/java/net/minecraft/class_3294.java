// Stand-in for the game class net.minecraft.class_3294 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class class_3294 {
    public class_3294() {}
    public class_3294(Object a0, String a1) {}
    public Optional<class_3298> method_14486(class_2960 a0) { return null; }
    public Set<String> method_14487() { return null; }
    public List<class_3298> method_14489(class_2960 a0) { return null; }
}
