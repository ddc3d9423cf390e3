// Stand-in for the game class net.minecraft.class_303 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_303 {
    public Object comp_893;
    public int comp_892() { return 0; }
    public class_2561 comp_893() { return null; }
    public class_7591 comp_894() { return null; }

    public static class class_7590 {
        public int comp_895() { return 0; }
        public class_5481 comp_896() { return null; }
        public class_7591 comp_897() { return null; }
        public boolean comp_898() { return false; }
    }
}
