/*
 * Static helpers that wrap text, an item stack or entity content in the matching nested class_2568
 * type, so callers never name those nested types.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2568;

public final class HoverEventFactory {

    private HoverEventFactory() {}

    public static class_2568 ofText(class_2561 text) {
        return new class_2568.class_10613(text);
    }

    public static class_2568 ofItem(class_1799 item) {
        return new class_2568.class_10612(item);
    }

    public static class_2568 ofEntity(class_2568.class_5248 content) {
        return new class_2568.class_10611(content);
    }

}
