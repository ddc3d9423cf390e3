// Stand-in for the game class net.minecraft.class_2736 (intermediary name), the server's scoreboard display: the slot and
// the name of the objective shown there (none for an empty one); a plain stand-in written from the client's uses of it; no
// game logic.
package net.minecraft;

public class class_2736 {
    private final class_8646 slot;
    final String objective;
    public class_2736(class_8646 slot, String objective) {
        this.slot = slot;
        this.objective = objective;
    }
    public class_8646 method_11806() { return slot; }
}
