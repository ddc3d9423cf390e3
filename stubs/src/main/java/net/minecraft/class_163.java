// Stand-in for the game class net.minecraft.class_163 (intermediary name; the advancement manager): a plain stand-in with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;

public class class_163 {
    private final Collection<class_8781> advancements = new ArrayList<>();

    public Collection<class_8781> method_53693() { return this.advancements; }
}
