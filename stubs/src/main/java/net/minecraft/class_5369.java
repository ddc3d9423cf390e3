// Stand-in for the game class net.minecraft.class_5369 (intermediary name), the resource pack screen's organizer of its two
// lists: a plain placeholder with only the members the client code uses and the program's mixins name; no game logic.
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
    // A pack of the organizer's lists: its profile, the list it stands in and the other one.
    abstract class class_5372 extends class_5371 {
        private final class_3288 field_25461;
        class_5372(class_3288 profile) { this.field_25461 = profile; }
        protected abstract java.util.List<class_3288> method_29666();
        protected abstract java.util.List<class_3288> method_29667();
    }
}
