// Stand-in for the game class net.minecraft.class_355 (intermediary name), the player list (tab list): a plain stand-in
// written from the client's uses of it and the program's mixins on it; made with the client, it holds its header and
// footer and whether it is shown; its render draws nothing of the game's own; no game logic.
package net.minecraft;

public class class_355 {
    private final class_310 field_2155;
    private class_2561 field_2153;
    private class_2561 field_2154;
    private boolean field_2156;
    public class_355(class_310 client) { this.field_2155 = client; }
    public void method_1921(boolean visible) { field_2156 = visible; }
    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {}
}
