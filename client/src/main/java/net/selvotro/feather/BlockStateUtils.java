/*
 * Turns a block id string into the method_9564 state of the matching class_2248 from
 * class_7923.field_41175. A null, blank or unmatched string falls back to the state of
 * class_2246.field_10340, and getBlockId turns a state back into its id string via method_10221.
 */
package net.selvotro.feather;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class BlockStateUtils { private BlockStateUtils() { }

    public static class_2680 parseBlockState(String str)
    {
        if (str == null || str.isBlank())
        {
            return class_2246.field_10340.method_9564();
        }

        final class_2960 id = class_2960.method_12829(str);
        class_2248 block = lookupBlock(id);
        // An id whose path ends in "_plank" is retried with "s" appended, so "a:oak_plank" looks
        // up "a:oak_planks".
        if (block == null && id != null && id.method_12832().endsWith("_plank"))
        {
            final class_2960 fallback = class_2960.method_60655(id.method_12836(), id.method_12832() + "s");
            block = lookupBlock(fallback);
        }

        return block == null ? class_2246.field_10340.method_9564() : block.method_9564();
    }

    public static String getBlockId(class_2680 state)
    {
        return class_7923.field_41175.method_10221(state.method_26204()).toString();
    }

    private static class_2248 lookupBlock(class_2960 id)
    {
        if (id != null && class_7923.field_41175.method_10250(id))
        {
            return class_7923.field_41175.method_63535(id);
        }

        return null;
    }
}
