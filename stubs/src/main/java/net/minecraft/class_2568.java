// Stand-in for the game class net.minecraft.class_2568 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2568 {

    public static class class_10611 extends class_2568 {
        public class_10611() {}
        public class_10611(class_2568.class_5248 a) {}
    }

    public static class class_10612 extends class_2568 {
        public class_10612() {}
        public class_10612(class_1799 a) {}
    }

    public static class class_10613 extends class_2568 {
        public class_10613() {}
        public class_10613(class_2561 a) {}
    }

    public static class class_5248 {
    }
}
