// Stand-in for the game class net.minecraft.class_9129 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf buf) { super(buf); }
    public void method_43826(class_2338 a0, Object a1) {}
    public Object method_43827(Object a0) { return null; }
    public void method_62786(int a0) {}
    public int method_62788() { return 0; }
}
