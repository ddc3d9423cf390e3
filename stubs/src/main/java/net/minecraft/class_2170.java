// Stand-in for the game class net.minecraft.class_2170 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String a) { return null; }

    public static class class_5364 {
        public static class_2170.class_5364 field_25421;
    }
}
