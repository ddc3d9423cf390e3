// Stand-in for the game class net.minecraft.class_2558 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.net.URI;

public class class_2558 {

    public static class class_10605 extends class_2558 {
        public class_10605() {}
        public class_10605(int a) {}
    }

    public static class class_10606 extends class_2558 {
        public class_10606() {}
        public class_10606(String a) {}
    }

    public static class class_10607 extends class_2558 {
        public class_10607() {}
        public class_10607(String a) {}
    }

    public static class class_10608 extends class_2558 {
        public class_10608() {}
        public class_10608(URI a) {}
    }

    public static class class_10609 extends class_2558 {
        public class_10609() {}
        public class_10609(String a) {}
    }

    public static class class_10610 extends class_2558 {
        public class_10610() {}
        public class_10610(String a) {}
    }
}
