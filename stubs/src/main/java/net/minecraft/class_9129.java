// Stand-in for the game class net.minecraft.class_9129 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf buf) { super(buf); }
    public <T> void method_43826(T a0, java.util.function.BiConsumer<? super ByteBuf, T> a1) {
        this.writeBoolean(a0 != null);
        if (a0 != null) a1.accept(this, a0);
    }
    public <T> T method_43827(java.util.function.Function<? super ByteBuf, T> a0) { return this.readBoolean() ? a0.apply(this) : null; }
    // A menu's sync id, as the game writes it: a var int.
    public void method_62786(int a0) { method_10804(a0); }
    public int method_62788() { return method_10816(); }
}
