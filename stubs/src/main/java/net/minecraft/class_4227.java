// Stand-in for the game class net.minecraft.class_4227 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4227 {
    public class_4227.HolderOf_comp_2165 method_55585() { return null; }
    // The type the client code reaches only through method_55585(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_2165 {
        public class_243 comp_2165() { return null; }
    }
}
