// Stand-in for the game class net.minecraft.class_9304 (intermediary name), an item's enchantments (a data component): a
// plain placeholder with only the members the client code uses; it holds the enchantments and their levels (none in
// field_49385); no game logic.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

public class class_9304 implements class_9299 {
    // The enchantments and their levels.
    final it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<class_6880<class_1887>> field_49389 = new it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap<>();
    public void method_57409(class_1792.class_9635 context, java.util.function.Consumer<class_2561> textConsumer, class_1836 type, class_9473 components) {}
    public static class_9304 field_49385 = new class_9304();
    public java.util.Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return field_49389.object2IntEntrySet(); }
}
