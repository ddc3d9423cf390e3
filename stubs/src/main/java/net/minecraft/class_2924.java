// Stand-in for the game class net.minecraft.class_2924 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2924 {
    public class_2924.HolderOf_comp_1274 comp_1272() { return null; }
    // The type the client code reaches only through comp_1272(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_1274 {
        public java.util.Optional<class_2924.HolderOf_comp_1280> comp_1274() { return java.util.Optional.empty(); }
    }
    // The type the client code reaches only through comp_1274(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_1280 {
        public int comp_1279() { return 0; }
        public int comp_1280() { return 0; }
    }
}
