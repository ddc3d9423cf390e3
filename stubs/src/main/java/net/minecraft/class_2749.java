// Stand-in for the game class net.minecraft.class_2749 (intermediary name), the server's health update: a plain stand-in
// written from the client's uses of it; it holds the player's health, food and saturation; no game logic.
package net.minecraft;

public class class_2749 {
    private final float health;
    private final int food;
    private final float saturation;
    public class_2749(float health, int food, float saturation) { this.health = health; this.food = food; this.saturation = saturation; }
    public int method_11831() { return food; }
    public float method_11833() { return health; }
    public float method_11834() { return saturation; }
}
