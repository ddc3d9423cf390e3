// Stand-in for the game class net.minecraft.class_2561 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

public class class_2561 extends class_9282 {
    public static class_5250 method_43469(String a0, Object a1) { return null; }
    public static class_5250 method_43470(String a) { return null; }
    public static class_5250 method_43471(Object a) { return null; }
    public static class_5250 method_43473() { return null; }
    public static class_2561 method_48321(String a0, String a1) { return null; }
    public String getString() { return null; }
    public class_7417 method_10851() { return null; }
    public List<class_2561> method_10855() { return null; }
    public String method_10858(int a) { return null; }
    public class_5250 method_10862(class_2583 a) { return null; }
    public class_2583 method_10866() { return null; }
    public void method_27657(class_5224 a) {}
    public <T> Optional<T> method_27658(BiFunction<class_2583, String, Optional<T>> a0, class_2583 a1) { return Optional.empty(); }
    public class_5250 method_27661() { return null; }
    public class_5250 method_27662() { return null; }
    public class_5250 method_27692(Object a) { return null; }
    public class_5250 method_27696(class_2583 a) { return null; }
    public class_5481 method_30937() { return null; }
}
