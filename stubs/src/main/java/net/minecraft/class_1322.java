// Stand-in for the game class net.minecraft.class_1322 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1322 {
    public Object comp_2447() { return null; }
    public double comp_2449() { return 0.0D; }
    public class_1322.class_1323 comp_2450() { return null; }

    public static class class_1323 {
        public static class_1322.class_1323 field_6328;
    }
}
