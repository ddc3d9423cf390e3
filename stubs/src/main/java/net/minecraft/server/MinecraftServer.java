// Stand-in for the game class net.minecraft.server.MinecraftServer: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft.server;

import java.util.concurrent.Executor;

public class MinecraftServer implements Executor {
    public void execute(Runnable task) { task.run(); }
    public Object method_3760() { return null; }
}
