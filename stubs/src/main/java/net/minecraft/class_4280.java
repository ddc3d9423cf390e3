// Stand-in for the game class net.minecraft.class_4280 (intermediary name), a list of entries of which one is selected: a
// plain stand-in written from the client's uses of it. It keeps its place, its entries in order and the one selected; drawn, it lays
// them out as rows from its top (each the item height apart, the row width centred in its width) and draws each; a click
// goes to the entry under it, which it selects where the entry takes it; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4280<T> extends class_350<T> {
    public int field_22758;
    public int field_22759;
    public class_310 field_22740;
    public boolean field_22744;
    public int field_62109;
    private final List<T> entries = new ArrayList<>();
    private T selected;
    private int x;
    private int width;
    private int top;
    private int itemHeight;
    public class_4280() {}
    public class_4280(class_310 a0, int a1, int a2, int a3, int a4) {
        this.field_22740 = a0;
        this.width = a1;
        this.top = a3;
        this.itemHeight = a4;
    }
    // The entry whose row holds the point, if any (its place as the last drawing laid it out).
    public T method_25308(double a0, double a1) {
        for (T entry : entries) {
            if (entry instanceof class_4281<?> row && a0 >= row.method_46426() && a0 < row.method_46426() + row.method_25368()
                    && a1 >= row.method_46427() && a1 < row.method_46427() + row.method_25364()) {
                return entry;
            }
        }
        return null;
    }
    // Lays the entries out as rows from the top and draws each.
    public void method_25311(class_332 a0, int a1, int a2, float a3) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof class_4281<?> row) {
                row.field_62111 = method_25342() - 2;
                row.field_62112 = top + 2 + i * itemHeight;
                row.field_62113 = method_25322() + 4;
                row.field_62114 = itemHeight;
                row.method_25343(a0, a1, a2, method_25308(a1, a2) == row, a3);
            }
        }
    }
    @SuppressWarnings("unchecked")
    public void method_25313(class_350.class_351 a0) { selected = (T) a0; }
    @SuppressWarnings("unchecked")
    public Object method_25321(Object a0) {
        entries.add((T) a0);
        return entries.size() - 1;
    }
    // The row width.
    public int method_25322() { return 220; }
    public T method_25334() { return selected; }
    public void method_25339() {
        entries.clear();
        selected = null;
    }
    public class_364 method_25336() { return null; }
    public int method_55442() { return 0; }
    public int method_25337(int a0) { return 0; }
    // The rows' left edge.
    public int method_25342() { return x + width / 2 - method_25322() / 2; }
    public List<T> method_25396() { return entries; }
    public class_364 method_25399() { return null; }
    // A click goes to the entry under it; the entry that takes it is selected.
    public boolean method_25402(class_11909 a0, boolean a1) {
        T entry = method_25308(a0.comp_4798(), a0.comp_4799());
        if (entry instanceof class_4281<?> row && row.method_25402(a0, a1)) {
            method_25313(row);
            return true;
        }
        return false;
    }
    public boolean method_25402(double a0, double a1, int a2) { return false; }
    public void method_44382(double a0) {}
    public double method_44387() { return 0.0D; }
    public int method_44390() { return 0; }
    public void method_46419(int a0) {}
    public void method_46421(int a0) { x = a0; }
    public int method_46426() { return x; }
    public int method_46427() { return 0; }
    protected int method_65507() { return 0; }
    // An entry: it takes a click, as the game's entry does.
    public static class class_4281<T> extends class_350.class_351 {
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {}
        public boolean method_25402(class_11909 a0, boolean a1) { return true; }
        public class_2561 method_37006() { return null; }
    }
}
