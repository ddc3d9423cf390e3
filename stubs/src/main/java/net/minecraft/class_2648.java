// Stand-in for the game class net.minecraft.class_2648 (intermediary name), the server's packet opening a mount's screen:
// a plain stand-in written from the client's uses of it; it holds the screen's sync id, its inventory's columns and the
// mount's id.
package net.minecraft;

public class class_2648 {
    private final int syncId;
    private final int slotColumnCount;
    private final int mountId;
    public class_2648(int syncId, int slotColumnCount, int mountId) {
        this.syncId = syncId;
        this.slotColumnCount = slotColumnCount;
        this.mountId = mountId;
    }
    public int method_11432() { return syncId; }
    public int method_11433() { return mountId; }
    public int method_11434() { return slotColumnCount; }
}
