// Stand-in for the game class net.minecraft.class_11885 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11885 {
    public class_11885.HolderOf_method_73313 comp_4763() { return null; }
    // The type the client code reaches only through comp_4763(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_73313 {
        public com.mojang.authlib.GameProfile method_73313() { return null; }
    }
}
