// Stand-in for the game class net.minecraft.class_7225 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7225 {
    public static class class_7874 {
        public class_6880 method_46747(Object a0) { return null; }
        public class_7225.class_7874 method_46762(Object a0) { return null; }
        public java.util.Optional<class_6880.class_6883<Object>> method_10223(class_2960 a0) { return java.util.Optional.empty(); }
    }
}
