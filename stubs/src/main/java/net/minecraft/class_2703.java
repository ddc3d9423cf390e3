// Stand-in for the game class net.minecraft.class_2703 (intermediary name), the server's player list update: a plain
// stand-in written from the client's uses of it; it holds the profiles of the players it adds to the list, with their latency.
package net.minecraft;

import java.util.List;

import com.mojang.authlib.GameProfile;

public class class_2703 {
    private final List<GameProfile> added;
    private final int latency;
    public class_2703(List<GameProfile> added, int latency) { this.added = added; this.latency = latency; }
    public List<GameProfile> added() { return added; }
    public int latency() { return latency; }
}
