// Stand-in for the game class net.minecraft.class_9139 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9139<T, U> {
    public static class_9139<ByteBuf, class_8710> method_56431(class_8710 a0) { return null; }
    public static Object method_56438(Object a0, Object a1) { return null; }
}
