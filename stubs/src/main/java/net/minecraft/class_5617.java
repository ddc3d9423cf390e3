// Stand-in for the game class net.minecraft.class_5617 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5617 {
    public static class class_5618 {
        // A model layer's root part (the stand-in's parts are bare).
        public class_630 method_32167(class_5601 a0) { return new class_630(); }
    }
}
