// Stand-in for the game class net.minecraft.class_8667 (intermediary name), a layout of widgets in one direction: a plain
// stand-in written from the client's uses of it. It holds what is added in order and hands its widgets (its nested
// layouts' too) to a consumer; it places nothing; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_8667 implements class_8021 {
    private final List<class_8021> children = new ArrayList<>();
    public static class_8667 method_52741() { return new class_8667(); }
    public static class_8667 method_52742() { return new class_8667(); }
    public class_8667 method_52735(int spacing) { return this; }
    public <T extends class_8021> T method_52736(T widget) {
        children.add(widget);
        return widget;
    }
    public void method_48206(Consumer<class_339> consumer) {
        for (class_8021 child : children) {
            if (child instanceof class_339 widget) {
                consumer.accept(widget);
            } else if (child instanceof class_8667 layout) {
                layout.method_48206(consumer);
            }
        }
    }
}
