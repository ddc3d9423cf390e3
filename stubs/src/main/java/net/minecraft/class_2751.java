// Stand-in for the game class net.minecraft.class_2751 (intermediary name), the server's objective update: the objective's
// name, what is done (0 added, 1 removed, 2 updated) and its display name; a plain stand-in written from the client's uses
// of it; no game logic.
package net.minecraft;

public class class_2751 {
    final String name;
    private final int mode;
    final class_2561 displayName;
    public class_2751(String name, int mode, class_2561 displayName) {
        this.name = name;
        this.mode = mode;
        this.displayName = displayName;
    }
    public int method_11837() { return mode; }
}
