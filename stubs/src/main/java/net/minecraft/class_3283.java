// Stand-in for the game class net.minecraft.class_3283 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Collection;
import java.util.List;

// The game's resource pack manager: the stand-in has no packs, so none is available or enabled.
public class class_3283 {
    public Object method_14441() { return null; }
    public Collection<class_3288> method_14444() { return List.of(); }
    public void method_14445() {}
    public void method_14447(List a0) {}
    public Collection<String> method_29206() { return List.of(); }
    public java.util.Collection<String> method_29210() { return List.of(); }
}
