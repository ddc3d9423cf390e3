// Stand-in for the game class net.minecraft.server.MinecraftServer: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft.server;

import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    // The save of the world it runs.
    protected net.minecraft.class_32.class_5143 field_23784;
    public void execute(Runnable task) { task.run(); }
    // Its players: none, as the host runs no server side of its world.
    private final MinecraftServer.HolderOf_method_14602 playerManager = new MinecraftServer.HolderOf_method_14602();
    public MinecraftServer.HolderOf_method_14602 method_3760() { return playerManager; }
    // The type the client code reaches only through method_3760(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_14602 {
        public net.minecraft.class_3222 method_14602(java.util.UUID a0) { return null; }
    }
}
