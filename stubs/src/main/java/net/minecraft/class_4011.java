// Stand-in for the game class net.minecraft.class_4011 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4011 {
    // A reload: complete once its work is done (the start's, which the host ends, never is).
    private final java.util.concurrent.CompletableFuture<?> done;
    public class_4011() { this(new java.util.concurrent.CompletableFuture<>()); }
    public class_4011(java.util.concurrent.CompletableFuture<?> done) { this.done = done; }
    public boolean method_18787() { return done.isDone(); }
}
