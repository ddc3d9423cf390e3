/*
 * Static helpers that wrap a text component, an item stack or an entity value in the matching
 * class_2568 subtype; the private constructor keeps the class from being instantiated.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;

public final class HoverEventFactory {
    private HoverEventFactory() {
    }

    public static class_2568 ofText(class_2561 text) {
        return new class_2568.class_10613(text);
    }

    public static class_2568 ofItem(class_1799 stack) {
        return new class_2568.class_10612(stack);
    }

    public static class_2568 ofEntity(class_2568.class_5248 entity) {
        return new class_2568.class_10611(entity);
    }
}
