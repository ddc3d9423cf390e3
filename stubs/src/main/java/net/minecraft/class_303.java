// Stand-in for the game class net.minecraft.class_303 (intermediary name), a chat HUD line: a plain stand-in written from the
// client's uses of it; it holds the tick it was made at, its text and its tag; no game logic.
package net.minecraft;

public class class_303 {
    private final int tick;
    public Object comp_893;
    private final class_7591 tag;
    public class_303(int tick, class_2561 text, class_7591 tag) {
        this.tick = tick;
        this.comp_893 = text;
        this.tag = tag;
    }
    public int comp_892() { return tick; }
    public class_2561 comp_893() { return (class_2561) comp_893; }
    public class_7591 comp_894() { return tag; }

    public static class class_7590 {
        public int comp_895() { return 0; }
        public class_5481 comp_896() { return null; }
        public class_7591 comp_897() { return null; }
        public boolean comp_898() { return false; }
    }
}
