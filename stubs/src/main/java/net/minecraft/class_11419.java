// Stand-in for the game class net.minecraft.class_11419 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11419 {
    public class_11419.HolderOf_method_71695 comp_4305() { return null; }
    // The type the client code reaches only through comp_4305(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_71695 {
        public class_2561 method_71695() { return null; }
    }
}
