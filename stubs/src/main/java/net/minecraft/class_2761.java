// Stand-in for the game class net.minecraft.class_2761 (intermediary name), the server's world time packet: its time, its
// time of day and whether the day runs; a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public record class_2761(long comp_3219, long comp_3220, boolean comp_3221) {
}
