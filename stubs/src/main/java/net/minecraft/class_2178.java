// Stand-in for the game class net.minecraft.class_2178 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.brigadier.context.CommandContext;

public class class_2178 {
    public static class_2561 method_67416(CommandContext<class_2168> a0, String a1) { return null; }
    public static class_2178 method_9281(class_7157 a) { return null; }
}
