/*
 * Reads and writes integers as groups of 7 bits on Netty buffers, low group first. Every byte
 * except the last carries the 0x80 continuation bit. Writers pick the byte count from the highest
 * set bit and pack several bytes into one short, medium, int or long write. The size functions
 * compute the same counts. Readers unroll byte by byte. peekVarInt is for frame length prefixes:
 * it returns INCOMPLETE rather than failing when bytes are missing.
 */
package net.selvotro.feather;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.CorruptedFrameException;

/**
 * Reader and writer for VarInt and VarLong encodings.
 */
public final class VarIntCodec {

    /** Returned by peek operations when a complete primitive requires more bytes. */
    public static final int INCOMPLETE = -1;
    /** Maximum VarInt encoding length for 32-bit values. */
    public static final int MAX_INT_BYTES = 5;
    /** Maximum VarLong encoding length for 64-bit values. */
    public static final int MAX_LONG_BYTES = 10;

    private VarIntCodec() {
    }

    /** Return the exact VarInt byte width for {@code value}. */
    public static int varIntSize(
        int value
    ) {
        // Or-ing in 1 makes 0 count as one byte; otherwise 32 leading zeros would give (38 - 32) /
        // 7 = 0. For 300, the top set bit is bit 8, which gives 23 leading zeros and (38 - 23) / 7
        // = 2.
        int leadingZeroes = Integer.numberOfLeadingZeros(value | 1);
        // A negative value has no leading zeros, so the result is 38 / 7 = 5.
        return (38 - leadingZeroes) / 7;
    }

    /** Write an unsigned 32-bit bit pattern in the protocol's canonical VarInt encoding. */
    public static void writeVarInt(
        ByteBuf buf,
        int value
    ) {
        // Each mask tests the bits above 7, 14, 21 and 28. The first branch whose mask clears
        // picks the byte count.
        if ((value & 0xFFFF_FF80) == 0) {
            buf.writeByte(value);
        } else if ((value & 0xFFFF_C000) == 0) {
            // For 300: the low group 0x2C with the continuation bit gives 0xAC, and 300 >>> 7 = 2.
            // The short 0xAC02 is written big-endian as bytes AC 02. The mask keeps value >>> 7
            // below 128, so the last byte has no continuation bit.
            int packed = (value & 0x7F | 0x80) << 8 | value >>> 7;
            buf.writeShort(packed);
        } else if ((value & 0xFFE0_0000) == 0) {
            // The first group goes in the highest byte of the medium, so the groups are written
            // low group first.
            int packed = (value & 0x7F | 0x80) << 16
                | (value >>> 7 & 0x7F | 0x80) << 8
                | value >>> 14;
            buf.writeMedium(packed);
        } else if ((value & 0xF000_0000) == 0) {
            // The same layout as the three-byte case, one group longer, in a single int.
            int packed = (value & 0x7F | 0x80) << 24
                | (value >>> 7 & 0x7F | 0x80) << 16
                | (value >>> 14 & 0x7F | 0x80) << 8
                | value >>> 21;
            buf.writeInt(packed);
        } else {
            // Values using bit 28 or above, including every negative value, take five bytes: four
            // continuation bytes and then a fifth byte.
            int packed = (value & 0x7F | 0x80) << 24
                | (value >>> 7 & 0x7F | 0x80) << 16
                | (value >>> 14 & 0x7F | 0x80) << 8
                | (value >>> 21 & 0x7F | 0x80);
            buf.writeInt(packed);
            // value >>> 28 is at most 0x0F for a 32-bit value, so -1 encodes as FF FF FF FF 0F.
            buf.writeByte(value >>> 28);
        }
    }

    /** Read a VarInt, restoring the reader index and throwing when it is longer than five bytes. */
    public static int readVarInt(
        ByteBuf buf
    ) {
        int idx = buf.readerIndex();
        // readByte sign-extends, so a byte with the continuation bit comes back negative; only the
        // final byte, whose top bit is clear, is used unmasked.
        int b0 = buf.readByte();
        if ((b0 & 0x80) == 0) return b0;

        int b1 = buf.readByte();
        if ((b1 & 0x80) == 0) return (b0 & 0x7F) | (b1 << 7);

        int b2 = buf.readByte();
        if ((b2 & 0x80) == 0) return (b0 & 0x7F) | ((b1 & 0x7F) << 7) | (b2 << 14);

        int b3 = buf.readByte();
        if ((b3 & 0x80) == 0) return (b0 & 0x7F) | ((b1 & 0x7F) << 7) | ((b2 & 0x7F) << 14) | (b3 << 21);

        int b4 = buf.readByte();
        // Shifting the fifth byte by 28 drops everything above its low four bits off the int.
        if ((b4 & 0x80) == 0) return (b0 & 0x7F) | ((b1 & 0x7F) << 7) | ((b2 & 0x7F) << 14) | ((b3 & 0x7F) << 21) | (b4 << 28);

        // On success the reader index has moved past the encoding. Only this overlong case puts it
        // back before throwing.
        buf.readerIndex(idx);
        throw new RuntimeException("VarInt too big");
    }

    /**
     * Read a length prefix of up to three bytes. Returns {@link #INCOMPLETE} without consuming anything when more
     * bytes are needed.
     *
     * @throws CorruptedFrameException when the prefix requires more than 21 bits
     */
    public static int peekVarInt(ByteBuf buf) {
        // Bytes are inspected with getByte, which does not move the reader index. The index moves
        // only once a complete value is found, so the value is consumed.
        int readable = buf.readableBytes();
        if (readable == 0) return INCOMPLETE;
        int idx = buf.readerIndex();
        int b0 = buf.getByte(idx);
        if ((b0 & 0x80) == 0) {
            buf.readerIndex(idx + 1);
            return b0 & 0x7F;
        }

        // Example: with only AC readable this returns INCOMPLETE and leaves the index alone. With
        // AC 02 readable it returns 300 and advances by two.
        if (readable < 2) return INCOMPLETE;
        int b1 = buf.getByte(idx + 1);
        if ((b1 & 0x80) == 0) {
            buf.readerIndex(idx + 2);
            return (b0 & 0x7F) | ((b1 & 0x7F) << 7);
        }

        if (readable < 3) return INCOMPLETE;
        int b2 = buf.getByte(idx + 2);
        if ((b2 & 0x80) == 0) {
            buf.readerIndex(idx + 3);
            return (b0 & 0x7F) | ((b1 & 0x7F) << 7) | ((b2 & 0x7F) << 14);
        }

        // A third byte still carrying the continuation bit fails the frame, so prefixes top out at
        // 2^21 - 1 = 2097151.
        throw new CorruptedFrameException("length wider than 21-bit");
    }

    /** Return the exact VarLong byte width for {@code value}. */
    public static int varLongSize(
        long value
    ) {
        // Same scheme as varIntSize. 2^35 has 28 leading zeros, giving (70 - 28) / 7 = 6 bytes; a
        // negative value gives 70 / 7 = 10.
        int leadingZeroes = Long.numberOfLeadingZeros(value | 1);
        return (70 - leadingZeroes) / 7;
    }

    /** Read a VarLong, restoring the reader index and throwing when it is longer than ten bytes. */
    public static long readVarLong(
        ByteBuf buf
    ) {
        // Unrolled like readVarInt, up to ten bytes, with each byte sign-extended to long before
        // masking.
        int idx = buf.readerIndex();
        long b0 = buf.readByte();
        if ((b0 & 0x80L) == 0) return b0;

        long b1 = buf.readByte();
        if ((b1 & 0x80L) == 0) return (b0 & 0x7FL) | (b1 << 7);

        long b2 = buf.readByte();
        if ((b2 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | (b2 << 14);

        long b3 = buf.readByte();
        if ((b3 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | (b3 << 21);

        long b4 = buf.readByte();
        if ((b4 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | ((b3 & 0x7FL) << 21) | (b4 << 28);

        long b5 = buf.readByte();
        if ((b5 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | ((b3 & 0x7FL) << 21) | ((b4 & 0x7FL) << 28) | (b5 << 35);

        long b6 = buf.readByte();
        if ((b6 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | ((b3 & 0x7FL) << 21) | ((b4 & 0x7FL) << 28) | ((b5 & 0x7FL) << 35) | (b6 << 42);

        long b7 = buf.readByte();
        if ((b7 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | ((b3 & 0x7FL) << 21) | ((b4 & 0x7FL) << 28) | ((b5 & 0x7FL) << 35) | ((b6 & 0x7FL) << 42) | (b7 << 49);

        long b8 = buf.readByte();
        if ((b8 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | ((b3 & 0x7FL) << 21) | ((b4 & 0x7FL) << 28) | ((b5 & 0x7FL) << 35) | ((b6 & 0x7FL) << 42) | ((b7 & 0x7FL) << 49) | (b8 << 56);

        long b9 = buf.readByte();
        // Shifting the tenth byte by 63 keeps only its lowest bit, the sign of the result.
        if ((b9 & 0x80L) == 0) return (b0 & 0x7FL) | ((b1 & 0x7FL) << 7) | ((b2 & 0x7FL) << 14) | ((b3 & 0x7FL) << 21) | ((b4 & 0x7FL) << 28) | ((b5 & 0x7FL) << 35) | ((b6 & 0x7FL) << 42) | ((b7 & 0x7FL) << 49) | ((b8 & 0x7FL) << 56) | (b9 << 63);

        buf.readerIndex(idx);
        throw new RuntimeException("VarLong too big");
    }

    /** Write a 64-bit bit pattern in the protocol's canonical VarLong encoding. */
    public static void writeVarLong(
        ByteBuf buf,
        long value
    ) {
        // The masks test the bits above 7, 14, up to 56. The last two branches split values under
        // 2^63 from negative values.
        if ((value & 0xFFFF_FFFF_FFFF_FF80L) == 0L) {
            buf.writeByte((int) value);
        } else if ((value & 0xFFFF_FFFF_FFFF_C000L) == 0L) {
            int packed = ((int) value & 0x7F | 0x80) << 8
                | (int) (value >>> 7);
            buf.writeShort(packed);
        } else if ((value & 0xFFFF_FFFF_FFE0_0000L) == 0L) {
            int packed = ((int) value & 0x7F | 0x80) << 16
                | ((int) (value >>> 7) & 0x7F | 0x80) << 8
                | (int) (value >>> 14);
            buf.writeMedium(packed);
        } else if ((value & 0xFFFF_FFFF_F000_0000L) == 0L) {
            int packed = ((int) value & 0x7F | 0x80) << 24
                | ((int) (value >>> 7) & 0x7F | 0x80) << 16
                | ((int) (value >>> 14) & 0x7F | 0x80) << 8
                | (int) (value >>> 21);
            buf.writeInt(packed);
        } else if ((value & 0xFFFF_FFF8_0000_0000L) == 0L) {
            // Five bytes: four continuation bytes in an int, then bits 28 to 34 as a final byte.
            int hi = ((int) value & 0x7F | 0x80) << 24
                | ((int) (value >>> 7) & 0x7F | 0x80) << 16
                | ((int) (value >>> 14) & 0x7F | 0x80) << 8
                | ((int) (value >>> 21) & 0x7F | 0x80);
            buf.writeInt(hi);
            buf.writeByte((int) (value >>> 28));
        } else if ((value & 0xFFFF_FC00_0000_0000L) == 0L) {
            int hi = ((int) value & 0x7F | 0x80) << 24
                | ((int) (value >>> 7) & 0x7F | 0x80) << 16
                | ((int) (value >>> 14) & 0x7F | 0x80) << 8
                | ((int) (value >>> 21) & 0x7F | 0x80);
            // Six bytes: the fifth byte holds bits 28 to 34 with a continuation bit, and the sixth
            // holds bits 35 to 41.
            int lo = ((int) (value >>> 28) & 0x7F | 0x80) << 8
                | (int) (value >>> 35);
            buf.writeInt(hi);
            buf.writeShort(lo);
        } else if ((value & 0xFFFE_0000_0000_0000L) == 0L) {
            int hi = ((int) value & 0x7F | 0x80) << 24
                | ((int) (value >>> 7) & 0x7F | 0x80) << 16
                | ((int) (value >>> 14) & 0x7F | 0x80) << 8
                | ((int) (value >>> 21) & 0x7F | 0x80);
            // Seven bytes: the int, then a medium holding bits 28 to 48, with the last group left
            // open.
            int lo = ((int) (value >>> 28) & 0x7F | 0x80) << 16
                | ((int) (value >>> 35) & 0x7F | 0x80) << 8
                | (int) (value >>> 42);
            buf.writeInt(hi);
            buf.writeMedium(lo);
        } else if ((value & 0xFF00_0000_0000_0000L) == 0L) {
            // Eight bytes: packLongBytes sets the continuation bit on all eight groups. The eighth
            // group is the last byte written and holds bits 49 to 55, so its 0x80 is cleared.
            buf.writeLong(packLongBytes(value) & ~0x80L);
        } else if ((value & Long.MIN_VALUE) == 0L) {
            // Nine bytes: eight continuation bytes, then bits 56 to 62 with no continuation bit.
            buf.writeLong(packLongBytes(value));
            buf.writeByte((int) (value >>> 56) & 0x7F);
        } else {
            // Negative values take ten bytes: a ninth byte for bits 56 to 62 with a continuation
            // bit, and a tenth holding only the sign bit. For -1L that is nine FF bytes followed
            // by 01.
            buf.writeLong(packLongBytes(value));
            int tail = ((int) (value >>> 56) & 0x7F | 0x80) << 8
                | (int) (value >>> 63 & 0x7F);
            buf.writeShort(tail);
        }
    }

    /**
     * Puts group 0 (bits 0 to 6) in the most significant byte and group 7 in the least. Each
     * carries a continuation bit, so writeLong emits the groups low group first.
     */
    private static long packLongBytes(
        long value
    ) {
        return (value & 0x7FL | 0x80L) << 56
            | (value >>> 7 & 0x7FL | 0x80L) << 48
            | (value >>> 14 & 0x7FL | 0x80L) << 40
            | (value >>> 21 & 0x7FL | 0x80L) << 32
            | (value >>> 28 & 0x7FL | 0x80L) << 24
            | (value >>> 35 & 0x7FL | 0x80L) << 16
            | (value >>> 42 & 0x7FL | 0x80L) << 8
            | (value >>> 49 & 0x7FL | 0x80L);
    }
}
