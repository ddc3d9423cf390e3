// Stand-in for the game class net.minecraft.class_1255 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_1255 implements Executor {
    public void execute(Runnable task) { task.run(); }
}
