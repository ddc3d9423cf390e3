// Stand-in for the game class net.minecraft.class_3262 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.io.InputStream;
import java.util.Set;

public class class_3262 implements AutoCloseable {
    public class_7367<InputStream> method_14405(class_3264 a0, class_2960 a1) { return null; }
    public Set<String> method_14406(class_3264 a0) { return null; }
    public <T> T method_14407(class_7677<T> a0) { return null; }
    public void method_14408(class_3264 a0, String a1, String a2, class_3262.class_7664 a3) {}
    public String method_14409() { return null; }
    public class_7367<InputStream> method_14410(String... a0) { return null; }
    public class_9224 method_56926() { return null; }
    public void close() {}
    public interface class_7664 {
    }
}
