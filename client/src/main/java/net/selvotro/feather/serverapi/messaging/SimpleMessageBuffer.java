package net.selvotro.feather.serverapi.messaging;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Byte buffer of the server API wire format. Fixed-size numbers are big-endian; lengths, counts,
 * message ids and enum ordinals are unsigned LEB128 var-ints; a string is its UTF-8 byte length
 * followed by the bytes; an optional value is a boolean flag followed by the value when the flag
 * is set; a list is its size followed by the elements.
 *
 * <p>A buffer is read from the front and written at the back. Reading past the written bytes
 * throws IndexOutOfBoundsException.
 */
public final class SimpleMessageBuffer {
    private byte[] data;
    private int readIndex;
    private int writeIndex;

    public SimpleMessageBuffer() {
        this(new byte[64], 0);
    }

    private SimpleMessageBuffer(byte[] data, int length) {
        this.data = data;
        this.writeIndex = length;
    }

    /**
     * Wraps the array without copying it, ready to read all of it.
     */
    public static SimpleMessageBuffer of(byte[] data) {
        return new SimpleMessageBuffer(data, data.length);
    }

    public int readableBytes() {
        return this.writeIndex - this.readIndex;
    }

    /**
     * A copy of the written bytes, including those already read.
     */
    public byte[] toByteArray() {
        return Arrays.copyOf(this.data, this.writeIndex);
    }

    private void checkReadable(int length) {
        if (length < 0 || length > this.readableBytes()) {
            throw new IndexOutOfBoundsException("Cannot read " + length + " bytes, " + this.readableBytes() + " left");
        }
    }

    private void ensureWritable(int length) {
        if (this.writeIndex + length > this.data.length) {
            this.data = Arrays.copyOf(this.data, Math.max(this.data.length * 2, this.writeIndex + length));
        }
    }

    public byte readByte() {
        this.checkReadable(1);
        return this.data[this.readIndex++];
    }

    public SimpleMessageBuffer writeByte(int value) {
        this.ensureWritable(1);
        this.data[this.writeIndex++] = (byte) value;
        return this;
    }

    /**
     * Reads the next length bytes, or all that are left when length is -1.
     */
    public byte[] readBytes(int length) {
        if (length == -1) {
            length = this.readableBytes();
        }
        this.checkReadable(length);
        byte[] bytes = Arrays.copyOfRange(this.data, this.readIndex, this.readIndex + length);
        this.readIndex += length;
        return bytes;
    }

    /**
     * Writes the bytes as they are, without a length.
     */
    public SimpleMessageBuffer writeBytes(byte[] bytes) {
        this.ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, this.data, this.writeIndex, bytes.length);
        this.writeIndex += bytes.length;
        return this;
    }

    public byte[] readByteArray() {
        return this.readBytes(this.readVarInt());
    }

    public SimpleMessageBuffer writeByteArray(byte[] bytes) {
        return this.writeVarInt(bytes.length).writeBytes(bytes);
    }

    public boolean readBoolean() {
        byte value = this.readByte();
        if (value != 0 && value != 1) {
            throw new IllegalArgumentException("Not a boolean: " + value);
        }
        return value == 1;
    }

    public SimpleMessageBuffer writeBoolean(boolean value) {
        return this.writeByte(value ? 1 : 0);
    }

    public int readInt() {
        this.checkReadable(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (this.data[this.readIndex++] & 0xFF);
        }
        return value;
    }

    public SimpleMessageBuffer writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            this.writeByte(value >>> shift);
        }
        return this;
    }

    public long readLong() {
        return ((long) this.readInt() << 32) | (this.readInt() & 0xFFFFFFFFL);
    }

    public SimpleMessageBuffer writeLong(long value) {
        return this.writeInt((int) (value >>> 32)).writeInt((int) value);
    }

    /**
     * At most five bytes, seven bits each, lowest bits first; the high bit marks that another
     * byte follows.
     */
    public int readVarInt() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = this.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt longer than 5 bytes");
    }

    public SimpleMessageBuffer writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return this.writeByte(value);
    }

    public String readString() {
        return new String(this.readByteArray(), StandardCharsets.UTF_8);
    }

    public SimpleMessageBuffer writeString(String value) {
        return this.writeByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    public UUID readUUID() {
        return new UUID(this.readLong(), this.readLong());
    }

    public SimpleMessageBuffer writeUUID(UUID value) {
        return this.writeLong(value.getMostSignificantBits()).writeLong(value.getLeastSignificantBits());
    }

    public <E extends Enum<E>> E readEnum(Class<E> type) {
        int ordinal = this.readVarInt();
        E[] values = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " with ordinal " + ordinal);
        }
        return values[ordinal];
    }

    public SimpleMessageBuffer writeEnum(Enum<?> value) {
        return this.writeVarInt(value.ordinal());
    }

    public <T> Optional<T> readOptional(Function<SimpleMessageBuffer, T> reader) {
        return this.readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
    }

    public <T> List<T> readList(Function<SimpleMessageBuffer, T> reader) {
        int size = this.readVarInt();
        List<T> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(reader.apply(this));
        }
        return list;
    }

    public <T> SimpleMessageBuffer writeList(Collection<T> values, BiConsumer<SimpleMessageBuffer, T> writer) {
        this.writeVarInt(values.size());
        for (T value : values) {
            writer.accept(this, value);
        }
        return this;
    }
}
