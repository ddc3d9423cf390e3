// Stand-in for the game class net.minecraft.class_632 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_632 {
    private final class_163 manager = new class_163();

    public class_163 method_53814() { return this.manager; }
}
