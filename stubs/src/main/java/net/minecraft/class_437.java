// Stand-in for the game class net.minecraft.class_437 (intermediary name), a screen: a plain stand-in written from the
// client's uses of it. Initialised with a size, it holds the client, its text renderer and size, and the widgets its
// init adds; it draws its background and widgets, hands a click to the widget under it and a key to its focused
// field, ticks, and closes to no screen; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public class_32.class_5143 field_23777;
    public class_342 field_2382;
    public class_521 field_25472;
    public class_521 field_25473;
    public class_632 field_2721;
    public class_1735 field_2787;
    // The screen's widgets, drawables and narratables, under the names the client's accessor mixin (ScreenAccessor) reads.
    private final List<class_364> field_22786 = new ArrayList<>();
    private final List<class_4068> field_33816 = new ArrayList<>();
    private final List<class_6379> field_33815 = new ArrayList<>();
    public class_437() {}
    public class_437(class_2561 a) { this.field_22785 = a; }
    // An item's tooltip lines, for the client's player.
    public static List<class_2561> method_25408(class_310 a0, class_1799 a1) { return a1.method_7950(null, a0.field_1724, class_1836.field_41070); }
    public static void method_71999(Object a0, class_310 a1, Object a2) {}
    public void method_16014(double a0, double a1) {}
    public void method_25393() {}
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        for (class_4068 drawable : new ArrayList<>(field_33816)) {
            drawable.method_25394(a0, a1, a2, a3);
        }
    }
    public List<class_364> method_25396() { return field_22786; }
    // A typed character goes to the focused field.
    public boolean method_25400(class_11905 a) { return focused != null && focused.method_25400(a); }
    public boolean method_25400(char a0, int a1) { return false; }
    public boolean method_25401(double a0, double a1, double a2, double a3) { return false; }
    // The click goes to the first widget that takes it.
    public boolean method_25402(class_11909 a0, boolean a1) {
        for (class_364 child : new ArrayList<>(field_22786)) {
            if (child.method_25402(a0, a1)) {
                return true;
            }
        }
        return false;
    }
    public boolean method_25403(class_11909 a0, double a1, double a2) { return false; }
    // Escape closes a screen that closes on it; another key goes to the focused field.
    public boolean method_25404(class_11908 a) {
        if (a.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(a);
    }
    public boolean method_16803(class_11908 a) { return false; }
    public boolean method_25406(class_11909 a) {
        for (class_364 child : new ArrayList<>(field_22786)) {
            if (child.method_25406(a)) {
                return true;
            }
        }
        return false;
    }
    public void method_25410(int a0, int a1) { method_25423(a0, a1); }
    public void method_25410(class_310 a0, int a1, int a2) { method_25423(a1, a2); }
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }
    // The background: the panorama while no world is loaded, else the in-game background, then the blur and the menu background.
    public void method_25420(class_332 a0, int a1, int a2, float a3) {
        if (field_22787 == null || field_22787.field_1687 == null) {
            method_57728(a0, a3);
        } else {
            method_52752(a0);
        }
        method_57734(a0);
        method_57735(a0);
    }
    protected void method_57728(class_332 a0, float a1) {}
    // The in-game background: a gradient from the top down, over the world.
    public void method_52752(class_332 a0) { a0.method_25296(0, 0, field_22789, field_22790, -1072689136, -804253680); }
    // The screen's frame, as the game renderer draws it: the background, then the screen.
    public final void method_47413(class_332 a0, int a1, int a2, float a3) {
        method_25420(a0, a1, a2, a3);
        method_25394(a0, a1, a2, a3);
    }
    // Inserts text into the screen's focused field; a plain screen has none.
    protected void method_25415(String a0, boolean a1) {}
    // Places the widgets again after the screen's size is known.
    protected void method_48640() {}
    protected void method_57734(class_332 a0) {}
    public boolean method_25421() { return false; }
    public boolean method_25422() { return true; }
    // Init: the client, its text renderer and the size are held, the widgets made anew.
    public void method_25423(int a0, int a1) {
        field_22787 = class_310.method_1551();
        field_22793 = field_22787 == null ? null : field_22787.field_1772;
        field_22789 = a0;
        field_22790 = a1;
        field_22786.clear();
        field_33816.clear();
        field_33815.clear();
        method_25426();
        method_48640();
    }
    protected void method_25426() {}
    public void method_25432() {}
    public class_2561 method_25440() { return field_22785; }
    // Adds a widget: drawn with the screen and given its input.
    public <T> T method_37063(T a) {
        if (a instanceof class_4068 drawable) {
            field_33816.add(drawable);
        }
        if (a instanceof class_364 child) {
            field_22786.add(child);
        }
        return a;
    }
    public void method_37066(class_521 a) {}
    public void method_37068() {}
    // The field focused first, which takes the typed characters and keys.
    private class_342 focused;
    public void method_48265(class_342 a) {
        focused = a;
        a.method_25365(true);
    }
    protected void method_57735(class_332 a) {}
    public boolean method_73150() { return false; }
}
