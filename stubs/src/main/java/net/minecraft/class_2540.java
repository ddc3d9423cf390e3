// Stand-in for the game class net.minecraft.class_2540 (intermediary name): a plain stand-in written from the client's uses of it; it reads and
// writes var ints and var longs (class_8703, class_8704), and the values of the game's buffer as it writes them: longs, ints, doubles, floats,
// booleans and shorts big-endian, strings as a var int length and their UTF-8 bytes, UUIDs as two longs, enums as their ordinal's var int,
// identifiers as their string, block positions packed in a long; no game logic.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf buf) { super(buf); }
    public static class_2338 method_56335(ByteBuf a) {
        long l = a.readLong();
        return new class_2338((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }
    public static void method_56336(ByteBuf a0, class_2338 a1) {
        a0.writeLong(((long) a1.method_10263() & 0x3FFFFFF) << 38 | ((long) a1.method_10260() & 0x3FFFFFF) << 12 | (long) a1.method_10264() & 0xFFF);
    }
    public class_2540 method_10788(String a0, int a1) {
        byte[] bytes = a0.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }
    public UUID method_10790() { return new UUID(readLong(), readLong()); }
    public void method_10791(long a) { class_8704.method_53021(this, a); }
    public long method_10792() { return class_8704.method_53020(this); }
    public class_2540 method_10797(UUID a) {
        writeLong(a.getMostSignificantBits());
        writeLong(a.getLeastSignificantBits());
        return this;
    }
    public String method_10800(int a) { return readCharSequence(method_10816(), StandardCharsets.UTF_8).toString(); }
    public void method_10804(int a) { class_8703.method_53017(this, a); }
    public class_2540 method_10807(class_2338 a) { method_56336(this, a); return this; }
    public class_2960 method_10810() { return class_2960.method_60654(method_10800(32767)); }
    public class_2338 method_10811() { return method_56335(this); }
    public class_2540 method_10812(class_2960 a) { return method_10788(a.toString(), 32767); }
    public int method_10816() { return class_8703.method_53016(this); }
    public class_2540 method_10817(Enum<?> a) { method_10804(a.ordinal()); return this; }
    public <E extends Enum<E>> E method_10818(Class<E> a) { return a.getEnumConstants()[method_10816()]; }
    public class_2540 method_52940(double a) { writeDouble(a); return this; }
    public class_2540 method_52941(float a) { writeFloat(a); return this; }
    public class_2540 method_52964(boolean a) { writeBoolean(a); return this; }
    public class_2540 method_52974(long a) { writeLong(a); return this; }
    public void method_52983(byte[] a) { writeBytes(a); }
    public class_2540 method_52998(int a) { writeShort(a); return this; }
    public class_2540 method_53002(int a) { writeInt(a); return this; }
}
