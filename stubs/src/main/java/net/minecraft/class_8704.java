// Stand-in for the game class net.minecraft.class_8704 (intermediary name), the protocol's var longs: a long written 7 bits
// a byte, low bits first, the high bit of each byte but the last set; at most 10 bytes.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_8704 {
    public static int method_53019(long l) {
        int size = 1;
        while ((l & -1L << size * 7) != 0 && size < 10) {
            size++;
        }
        return size;
    }
    public static long method_53020(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new RuntimeException("VarLong too big");
    }
    public static ByteBuf method_53021(ByteBuf buf, long l) {
        while ((l & -128L) != 0) {
            buf.writeByte((int) (l & 0x7F) | 0x80);
            l >>>= 7;
        }
        return buf.writeByte((int) l);
    }
}
