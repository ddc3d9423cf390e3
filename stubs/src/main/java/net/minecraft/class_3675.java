// Stand-in for the game class net.minecraft.class_3675 (intermediary name), the game's input utilities: a plain stand-in
// written from the client's uses of it. A key (class_306) is a type and a code, made once for each, so the same key is
// the same object; field_16237 is the unknown key. Whether a key is down on a window GLFW answers, as in the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class class_3675 {
    public static boolean method_15987(class_1041 a0, int a1) { return GLFW.glfwGetKey(a0.method_4490(), a1) == GLFW.GLFW_PRESS; }
    // The key of a key event.
    public static class_3675.class_306 method_15985(class_11908 a0) { return class_307.field_1668.method_1447(a0.comp_4795()); }
    public static class class_306 {
        private final class_3675.class_307 type;
        private final int code;
        private class_306(class_3675.class_307 type, int code) {
            this.type = type;
            this.code = code;
        }
        public Object method_1442() { return type; }
        public int method_1444() { return code; }
        public class_2561 method_27445() { return class_2561.method_43470(type.name + "." + code); }
        public String toString() { return type.name + "." + code; }
    }
    public static class class_307 {
        public static class_3675.class_307 field_1668 = new class_307("key.keyboard");
        public static class_3675.class_307 field_1672 = new class_307("key.mouse");
        private final String name;
        private final Map<Integer, class_3675.class_306> keys = new HashMap<>();
        private class_307(String name) { this.name = name; }
        public class_3675.class_306 method_1447(int a0) {
            synchronized (keys) {
                return keys.computeIfAbsent(a0, code -> new class_306(this, code));
            }
        }
    }
    public static class_3675.class_306 field_16237 = class_307.field_1668.method_1447(-1);
    // The key of a name as a key's toString gives it (its type and code).
    public static class_3675.class_306 method_15981(String a0) {
        int dot = a0.lastIndexOf('.');
        class_3675.class_307 type = a0.substring(0, dot).equals(class_307.field_1672.name) ? class_307.field_1672 : class_307.field_1668;
        return type.method_1447(Integer.parseInt(a0.substring(dot + 1)));
    }
}
