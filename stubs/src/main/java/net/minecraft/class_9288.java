// Stand-in for the game class net.minecraft.class_9288 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.List;

public class class_9288 implements class_9299 {
    private final List<class_1799> stacks;
    public class_9288() { this(List.of()); }
    public class_9288(List<class_1799> stacks) { this.stacks = stacks; }
    public void method_57409(class_1792.class_9635 context, java.util.function.Consumer<class_2561> textConsumer, class_1836 type, class_9473 components) {
        for (class_1799 stack : method_59714()) {
            textConsumer.accept(class_2561.method_43473().method_10852(stack.method_63015()).method_27693(" x" + stack.method_7947()));
        }
    }
    public static class_9288 field_49334;
    public boolean method_57405() { return false; }
    public java.util.stream.Stream<class_1799> method_57489() { return stacks.stream(); }
    public void method_57492(class_2371 a0) {}
    public List<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return null; }
    public Iterable<class_1799> method_59714() { return stacks.stream().filter(stack -> !stack.method_7960()).toList(); }
    public int method_8064() { return 0; }
}
