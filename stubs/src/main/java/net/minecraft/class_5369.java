// Stand-in for the game class net.minecraft.class_5369 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5369 {
    public java.util.stream.Stream<class_5371> method_29639() { return java.util.stream.Stream.empty(); }
    public static class class_5371 {
        public class_3281 method_29648() { return null; }
        public class_2561 method_29650() { return null; }
        public void method_29656() {}
        public void method_29657() {}
        public void method_29658() {}
        public void method_29659() {}
        public boolean method_29661() { return false; }
        public boolean method_29662() { return false; }
        public boolean method_29663() { return false; }
        public boolean method_29664() { return false; }
        public class_2960 method_30286() { return null; }
    }
}
