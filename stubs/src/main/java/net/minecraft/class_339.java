// Stand-in for the game class net.minecraft.class_339 (intermediary name), a widget: a plain stand-in written from the
// client's uses of it; it holds its place, size (its y and height under the game's names, which the program's accessor
// sets), message, active and visible state, and takes a click inside it, with the click's sound.
package net.minecraft;

public class class_339 extends class_364 implements class_4068, class_6379, class_8021 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int field_22761;
    private int width;
    private int field_22759;
    private class_2561 message;
    public class_339() {}
    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.field_22761 = y;
        this.width = width;
        this.field_22759 = height;
        this.message = message;
    }
    public int method_25364() { return field_22759; }
    public boolean method_25367() { return false; }
    public int method_25368() { return width; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 a) { message = a; }
    public void method_25358(int a) { width = a; }
    public void method_53533(int a) { field_22759 = a; }
    public void method_46421(int a) { x = a; }
    public void method_46419(int a) { field_22761 = a; }
    public int method_46426() { return x; }
    public int method_46427() { return field_22761; }
    public boolean method_25405(double mx, double my) {
        return field_22763 && field_22764 && mx >= x && my >= field_22761 && mx < x + width && my < field_22761 + field_22759;
    }
    // A click inside an active, visible widget is its own.
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!method_25405(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        onClick(click, doubled);
        if (class_310.method_1551() != null) {
            method_25354(class_310.method_1551().method_1483());
        }
        return true;
    }
    // The click's sound.
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0F));
    }
    protected void onClick(class_11909 click, boolean doubled) {}
}
