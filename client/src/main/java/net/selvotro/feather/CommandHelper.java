/*
 * Static pass-throughs to two class_2178 methods: one takes a class_7157 context, the other reads
 * the named argument from a CommandContext and lets its CommandSyntaxException propagate.
 */
package net.selvotro.feather;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_2168;
import net.minecraft.class_2178;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public class CommandHelper {
    public static class_2178 getPlayerArgument(class_7157 context) {
        return class_2178.method_9281(context);
    }

    public static class_2561 getMessageArgument(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return class_2178.method_67416(context, name);
    }
}
