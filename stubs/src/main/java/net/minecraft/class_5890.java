// Stand-in for the game class net.minecraft.class_5890 (intermediary name), the server's packet of the player's combat's
// end: it holds how many ticks the combat lasted.
package net.minecraft;

public class class_5890 extends class_2596<Object> {
    final int duration;
    public class_5890(int duration) { this.duration = duration; }
}
