// Stand-in for the game class net.minecraft.class_634 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_634 {
    public class_11653 field_61723;
    public Object method_2869() { return null; }
    public class_640 method_2871(Object a) { return null; }
    public class_640 method_2874(String a) { return null; }
    public List<class_640> method_2880() { return null; }
    // The server's player list update: each player it adds gets its entry, which the social interactions manager lists online.
    public void method_11113(class_2703 a) {
        for (com.mojang.authlib.GameProfile profile : a.added()) {
            class_310.method_1551().field_26842.method_31337(new class_640(profile, false));
        }
    }
    // The server's player list removal: each player goes offline for the social interactions manager.
    public void method_45725(class_7828 a) {
        for (java.util.UUID id : a.comp_1105()) {
            class_310.method_1551().field_26842.method_31341(id);
        }
    }
    public void method_45729(String a) {}
    public void method_45730(String a) {}
    public java.util.Collection<class_640> method_45732() { return null; }
    public class_642 method_45734() { return null; }
    public class_2535 method_48296() { return null; }
    public void method_52787(Object a) {}
    public Object method_52790() { return null; }
    public class_634.HolderOf_method_60657 method_72016() { return null; }
    public Object method_72154(Object a0, class_433 a1) { return null; }
    // The type the client code reaches only through method_72016(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_60657 {
        public boolean method_60657() { return false; }
    }
}
