package net.selvotro.feather;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Field codecs for the packets of the feather connection. Strings and byte arrays carry a VarInt
 * length first; a UUID is its two longs, most significant first.
 */
public final class PacketBuffers {

    private PacketBuffers() {
    }

    /** Which way a packet travels. */
    public enum Direction {
        CLIENT_BOUND,
        SERVER_BOUND
    }

    public static UUID readUuid(ByteBuf buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public static void writeUuid(ByteBuf buf, UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
    }

    public static byte[] readByteArray(ByteBuf buf) {
        byte[] bytes = new byte[VarIntCodec.readVarInt(buf)];
        buf.readBytes(bytes);
        return bytes;
    }

    public static void writeByteArray(ByteBuf buf, byte[] bytes) {
        VarIntCodec.writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf) {
        return new String(readByteArray(buf), StandardCharsets.UTF_8);
    }

    public static void writeString(ByteBuf buf, String value) {
        writeByteArray(buf, value.getBytes(StandardCharsets.UTF_8));
    }
}
