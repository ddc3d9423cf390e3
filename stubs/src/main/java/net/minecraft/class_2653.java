// Stand-in for the game class net.minecraft.class_2653 (intermediary name), the server's slot update: the screen handler
// (its sync id), the slot's id there and the stack it now holds; a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2653 {
    private final int syncId;
    private final int slot;
    private final class_1799 stack;
    public class_2653(int syncId, int slot, class_1799 stack) {
        this.syncId = syncId;
        this.slot = slot;
        this.stack = stack;
    }
    public class_1799 method_11449() { return stack; }
    public int method_11450() { return slot; }
    public int method_11452() { return syncId; }
}
