// Stand-in for the game class net.minecraft.class_266 (intermediary name), a scoreboard objective: a plain stand-in
// written from the client's uses of it; it holds its scoreboard and display name.
package net.minecraft;

public class class_266 {
    private final class_269 scoreboard;
    private final class_2561 displayName;
    public class_266() { this(null, null); }
    public class_266(class_269 scoreboard, class_2561 displayName) {
        this.scoreboard = scoreboard;
        this.displayName = displayName;
    }
    public class_2561 method_1114() { return displayName; }
    public class_269 method_1117() { return scoreboard; }
    // The objective's own number format: none, so the one asked with.
    public class_9022 method_55380(Object a) { return a instanceof class_9022 format ? format : null; }
}
