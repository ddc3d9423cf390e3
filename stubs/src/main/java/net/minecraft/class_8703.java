// Stand-in for the game class net.minecraft.class_8703 (intermediary name), the protocol's var ints: an int written 7 bits
// a byte, low bits first, the high bit of each byte but the last set; at most 5 bytes.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_8703 {
    public static int method_53015(int i) {
        int size = 1;
        while ((i & -1 << size * 7) != 0 && size < 5) {
            size++;
        }
        return size;
    }
    public static int method_53016(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new RuntimeException("VarInt too big");
    }
    public static ByteBuf method_53017(ByteBuf buf, int i) {
        while ((i & -128) != 0) {
            buf.writeByte(i & 0x7F | 0x80);
            i >>>= 7;
        }
        return buf.writeByte(i);
    }
}
