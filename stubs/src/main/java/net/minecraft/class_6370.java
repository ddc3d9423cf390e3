// Stand-in for the game class net.minecraft.class_6370 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6370 {
    public static class_6370.HolderOf_method_36907 field_33745;
    // The type the client code reaches only through field_33745, never by name: a stand-in with what it calls.
    public static class HolderOf_method_36907 {
        public java.util.Optional<class_6368> method_36907(class_639 a0) { return java.util.Optional.empty(); }
    }
}
