// Stand-in for the game class net.minecraft.class_7225 (intermediary name), the registries' lookups: a plain stand-in with only the members the
// client code uses; a lookup's registry (method_46762) and the entry of a key in it (method_46747, a reference holding the key); no game logic.
package net.minecraft;

public class class_7225 {
    public static class class_7874 {
        public class_6880 method_46747(Object a0) { return new class_6880.class_6883<>((class_5321<Object>) a0, null); }
        public class_7225.class_7874 method_46762(Object a0) { return new class_7225.class_7874(); }
        public java.util.Optional<class_6880.class_6883<Object>> method_10223(class_2960 a0) { return java.util.Optional.empty(); }
    }
}
