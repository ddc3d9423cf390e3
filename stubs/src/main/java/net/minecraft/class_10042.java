// Stand-in for the game class net.minecraft.class_10042 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10042 extends class_10017 {
    public Object field_53446;
    public Object field_53447;
    public Object field_53448;
    // Whether the entity is hurt or dying (its red overlay).
    public boolean hurt;
}
