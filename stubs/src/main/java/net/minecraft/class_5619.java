// Stand-in for the game class net.minecraft.class_5619 (intermediary name), the entity renderers' factories: a plain
// placeholder with only the members the client code uses; it makes no renderer (the dispatcher stand-in makes its own);
// no game logic.
package net.minecraft;

import java.util.Map;

public class class_5619 {
    public static Map<Object, class_897<?, ?>> method_32176(class_5617.class_5618 context) { return Map.of(); }
}
