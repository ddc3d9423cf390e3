// Stand-in for the game class net.minecraft.class_342 (intermediary name), a text field: a plain stand-in written from the
// client's uses of it. It holds its text (up to its maximum length), its cursor, its suggestion, its focus and the listener
// told of each change; a typed character is written at the cursor, Backspace deletes before it, the arrows, Home and End move it.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    public class_342() {}
    public class_342(class_327 a0, int a1, int a2, int a3, int a4, class_2561 a5) { super(a1, a2, a3, a4, a5); }
    public class_342(class_327 a0, int a1, int a2, int a3, int a4, Object a5, class_2561 a6) { super(a1, a2, a3, a4, a6); }
    private String text = "";
    private int cursor;
    private int maxLength = 32;
    private String suggestion;
    private Consumer<String> changedListener;
    public void method_1852(String a) {
        text = a.length() > maxLength ? a.substring(0, maxLength) : a;
        cursor = text.length();
        changed();
    }
    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }
    public Object method_1859() { return null; }
    public void method_1862(boolean a) {}
    public void method_1863(Consumer<String> a) { changedListener = a; }
    public void method_1867(String a) {
        String written = a.substring(0, Math.min(a.length(), maxLength - text.length()));
        text = text.substring(0, cursor) + written + text.substring(cursor);
        cursor += written.length();
        changed();
    }
    public void method_1880(int a) { maxLength = a; }
    public int method_1881() { return cursor; }
    public String method_1882() { return text; }
    public void method_1887(String a) { suggestion = a; }
    public void method_1888(boolean a) {}
    public Object method_1889(int a) { return null; }
    private boolean focused;
    public void method_25365(boolean a) { focused = a; }
    public boolean method_25370() { return focused; }
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
    public boolean method_25400(class_11905 a) {
        method_1867(Character.toString(a.comp_4793()));
        return true;
    }
    public boolean method_25400(char a0, int a1) { return false; }
    public boolean method_25404(class_11908 a) {
        switch (a.comp_4795()) {
            case 259 -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }
    public boolean method_25404(int a0, int a1, int a2) { return false; }
    public boolean method_25406(class_11909 a) { return false; }
    public boolean method_37303() { return focused; } // takes keys while focused
    public void method_48579(Object a0, int a1, int a2, float a3) {}
}
