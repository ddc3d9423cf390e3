// Stand-in for the game class net.minecraft.server.MinecraftServer: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft.server;

public class MinecraftServer {
    public Object method_3760() { return null; }
}
