// Stand-in for the game class net.minecraft.class_11653 (intermediary name), the tracker of a level's load: a plain stand-in
// written from the client's uses of it; the level is ready once the client has it and its player (the stand-in's world
// has no chunks to wait for), and its close delay (the game's, 500 ms for a new world) has passed since; no game logic.
package net.minecraft;

public class class_11653 {
    private final long closeDelayMs;
    private long readyAt = -1;
    public class_11653() { this(0L); }
    public class_11653(long a) { closeDelayMs = a; }
    public boolean method_72902() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return false;
        }
        if (readyAt < 0) {
            readyAt = System.currentTimeMillis();
        }
        return System.currentTimeMillis() >= readyAt + closeDelayMs;
    }
}
