// Stand-in for the game class net.minecraft.class_9299 (intermediary name), a data component that adds lines to an item's
// tooltip: a plain stand-in written from the client's uses of it.
package net.minecraft;

import java.util.function.Consumer;

public interface class_9299 {
    void method_57409(class_1792.class_9635 context, Consumer<class_2561> textConsumer, class_1836 type, class_9473 components);
}
