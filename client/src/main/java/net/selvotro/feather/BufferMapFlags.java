/*
 * Lists options for mapping a buffer and offers four preset combinations. Each preset call builds
 * a new EnumSet, so a caller can add or remove flags without changing what later calls return.
 */
package net.selvotro.feather;

import java.util.EnumSet;

public enum BufferMapFlags {
    READ,
    WRITE,
    INVALIDATE_BUFFER,
    INVALIDATE_RANGE,
    FLUSH_EXPLICIT,
    UNSYNCHRONIZED,
    PERSISTENT,
    COHERENT;

    public static EnumSet<BufferMapFlags> writeInvalidate() {
        return EnumSet.of(WRITE, INVALIDATE_BUFFER);
    }

    public static EnumSet<BufferMapFlags> writeUnsynchronized() {
        return EnumSet.of(WRITE, UNSYNCHRONIZED);
    }

    public static EnumSet<BufferMapFlags> persistentWrite() {
        return EnumSet.of(WRITE, PERSISTENT, COHERENT);
    }

    public static EnumSet<BufferMapFlags> readOnly() {
        return EnumSet.of(READ);
    }
}
