// Stand-in for the game class net.minecraft.class_2902 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2902 {
    // A chunk's heightmap: a column's height (its x and z within the chunk) is the height above its top block that is not
    // air, the world's bottom where it has none.
    private final class_1937 world;
    private final class_1923 chunk;
    public class_2902(class_1937 world, class_1923 chunk) { this.world = world; this.chunk = chunk; }
    public int method_12603(int a0, int a1) {
        class_2338 top = new class_2338(chunk.method_8326() + a0, world.method_31600(), chunk.method_8328() + a1);
        while (top.method_10264() >= world.method_31607() && world.method_8320(top).method_26215()) {
            top = top.method_10074();
        }
        return top.method_10264() + 1;
    }

    public enum class_2903 {
        field_13202;
        public static Object field_13194;
        public static Object field_13195;
        public static Object field_13197;
        public static Object field_13200;
        public static Object field_13203;
        public boolean method_16137() { return false; }
        public boolean method_20454() { return false; }
    }
}
