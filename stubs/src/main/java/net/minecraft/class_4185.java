// Stand-in for the game class net.minecraft.class_4185 (intermediary name), a button: a plain stand-in written from the
// client's uses of it; a click on it runs its action. Its builder holds the message, action and bounds it is given.
package net.minecraft;

public class class_4185 extends class_339 implements class_4068 {
    protected final class_4185.class_4241 field_22767;
    public class_4185() { this.field_22767 = null; }
    public class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
    }
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
    public boolean method_25406(class_11909 a0) { return false; }
    protected void onClick(class_11909 click, boolean doubled) {
        if (field_22767 != null) {
            field_22767.onPress(this);
        }
    }
    public static class_4185.class_7840 method_46430(class_2561 a0, class_4185.class_4241 a1) { return new class_4185.class_7840(a0, a1); }
    public void method_47400(Object a0) {}
    public interface class_4241 {
        void onPress(class_4185 a0);
    }
    public static class class_7840 {
        private class_2561 message;
        private class_4185.class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        public class_7840() {}
        public class_7840(class_2561 a0, class_4185.class_4241 a1) {
            this.message = a0;
            this.onPress = a1;
        }
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
        public class_4185.class_7840 method_46434(int a0, int a1, int a2, int a3) {
            x = a0;
            y = a1;
            width = a2;
            height = a3;
            return this;
        }
    }
}
