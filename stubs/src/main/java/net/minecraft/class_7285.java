// Stand-in for the game class net.minecraft.class_7285 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7285 {
    public Object field_60582;
    public float field_60583;
    public Object field_60584;
    public float field_60585;
}
