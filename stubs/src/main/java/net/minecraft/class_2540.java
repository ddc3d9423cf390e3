// Stand-in for the game class net.minecraft.class_2540 (intermediary name): a plain stand-in written from the client's uses of it; it reads and
// writes var ints and var longs (class_8703, class_8704); no game logic.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.util.UUID;

public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf buf) { super(buf); }
    public static class_2338 method_56335(ByteBuf a) { return null; }
    public static void method_56336(ByteBuf a0, class_2338 a1) {}
    public void method_10788(String a0, int a1) {}
    public UUID method_10790() { return null; }
    public void method_10791(long a) { class_8704.method_53021(this, a); }
    public long method_10792() { return class_8704.method_53020(this); }
    public void method_10797(UUID a) {}
    public String method_10800(int a) { return null; }
    public void method_10804(int a) { class_8703.method_53017(this, a); }
    public void method_10807(class_2338 a) {}
    public class_2960 method_10810() { return null; }
    public class_2338 method_10811() { return null; }
    public void method_10812(class_2960 a) {}
    public int method_10816() { return class_8703.method_53016(this); }
    public void method_10817(Enum<?> a) {}
    public <E extends Enum<E>> E method_10818(Class<E> a) { return null; }
    public void method_52940(double a) { writeDouble(a); }
    public void method_52941(float a) {}
    public void method_52964(boolean a) {}
    public void method_52974(long a) {}
    public void method_52983(byte[] a) { writeBytes(a); }
    public void method_52998(int a) {}
    public void method_53002(int a) {}
}
