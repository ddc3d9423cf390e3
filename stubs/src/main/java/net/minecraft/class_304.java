// Stand-in for the game class net.minecraft.class_304 (intermediary name), a key binding: a plain stand-in written from
// the client's uses of it. It holds its name, category and bound key, whether the key is down and how many presses wait
// to be taken (method_1436 takes one); every binding is listed under its key, where the keyboard handler finds it.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<class_3675.class_306, List<class_304>> field_1658 = new HashMap<>();
    private String name;
    private class_304.class_11900 category;
    private class_3675.class_306 field_1655;
    private boolean pressed;
    private int field_1661;
    public class_304() {}
    public class_304(String a0, class_3675.class_307 a1, int a2, class_304.class_11900 a3) {
        this.name = a0;
        this.category = a3;
        this.field_1655 = a1.method_1447(a2);
        synchronized (ALL) {
            ALL.add(this);
            field_1658.computeIfAbsent(field_1655, key -> new ArrayList<>()).add(this);
        }
    }
    // The bindings listed anew under their keys.
    public static void method_1426() {
        synchronized (ALL) {
            field_1658.clear();
            for (class_304 binding : ALL) {
                field_1658.computeIfAbsent(binding.field_1655, key -> new ArrayList<>()).add(binding);
            }
        }
    }
    // Every binding let go.
    public static void method_1437() {
        synchronized (ALL) {
            for (class_304 binding : ALL) {
                binding.pressed = false;
            }
        }
    }
    // A key went down or up: its bindings hold that state.
    public static void method_1416(class_3675.class_306 key, boolean down) {
        for (class_304 binding : bindingsOf(key)) {
            binding.pressed = down;
        }
    }
    // A key was pressed: its bindings count one press more.
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : bindingsOf(key)) {
            binding.field_1661++;
        }
    }
    private static List<class_304> bindingsOf(class_3675.class_306 key) {
        synchronized (ALL) {
            return new ArrayList<>(field_1658.getOrDefault(key, List.of()));
        }
    }
    public boolean method_1415() { return false; }
    public boolean method_1417(class_11908 a) { return field_1655 != null && class_3675.method_15985(a) == field_1655; }
    public void method_1422(Object a) {
        if (a instanceof class_3675.class_306 key) {
            field_1655 = key;
            method_1426();
        }
    }
    public class_11900 method_1423() { return category; }
    // The bound key's name (its type and code).
    public String method_1428() { return field_1655 == null ? null : field_1655.toString(); }
    public Object method_1429() { return null; }
    public String method_1431() { return name; }
    public boolean method_1434() { return pressed; }
    public boolean method_1436() {
        if (field_1661 == 0) {
            return false;
        }
        field_1661--;
        return true;
    }
    public class_2561 method_16007() { return field_1655.method_27445(); }
    public void method_23481(boolean a) { pressed = a; }

    // A category of key bindings: its id (the misc, gameplay and debug categories are the game's).
    public static class class_11900 {
        public static class_304.class_11900 field_62556 = new class_11900(class_2960.method_60656("misc"));
        public static class_304.class_11900 field_62558 = new class_11900(class_2960.method_60656("gameplay"));
        public static class_304.class_11900 field_63465 = new class_11900(class_2960.method_60656("debug"));
        private final class_2960 id;
        private class_11900(class_2960 id) { this.id = id; }
        public class_2960 comp_4879() { return id; }
    }
}
