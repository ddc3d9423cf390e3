// Stand-in for the game class net.minecraft.class_7723 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Map;

public class class_7723 {
    public class_7723() {}
    public class_7723(Map a0) {}
    public class_7723.class_7725 method_45518(class_7225.class_7874 a0) { return new class_7723.class_7725(); }
    public static class class_7725 {
        public Object comp_1018() { return null; }
        public Object method_45536() { return null; }
        public Object method_45537() { return null; }
    }
}
