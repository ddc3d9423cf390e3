// Stand-in for the game class net.minecraft.class_634 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_634 {
    public class_11653 field_61723;
    public Object method_2869() { return null; }
    public class_640 method_2871(Object a) { return null; }
    public class_640 method_2874(String a) { return playerList.stream().filter(entry -> entry.method_2966().name().equals(a)).findFirst().orElse(null); }
    // The player list: an entry for each player the server lists (the host lists its player when it joins).
    private final List<class_640> playerList = new java.util.ArrayList<>();
    public java.util.Collection<class_640> method_2880() { return playerList; }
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
