// Stand-in for the game class net.minecraft.class_3304 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

// The game's resource manager holds its current resources (field_36391, read through the program's accessor mixins).
public class class_3304 implements class_3300 {
    private class_6860 field_36391 = new class_6861();
    public void method_14477(class_4013 a0) {}
}
