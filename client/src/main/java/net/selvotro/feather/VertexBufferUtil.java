package net.selvotro.feather;

import net.minecraft.class_287;

import org.lwjgl.system.MemoryUtil;

/**
 * Provides access utilities for {@link class_287}.
 */
public final class VertexBufferUtil {

    /**
     * The maximum number of vertices that can be written to a {@code BufferBuilder} instance.
     */
    private static final int MAX_VERTICES = 0xFFFFFF;

    private VertexBufferUtil() {
    }

    /**
     * Returns the number of vertices that were written to this buffer.
     *
     * @param consumer The buffer builder.
     * @return The number of vertices written.
     */
    public static int getVertexCount(class_287 consumer) {
        return (consumer).field_1554;
    }

    /**
     * Checks if the given consumer is currently empty.
     * @param consumer The consumer to check.
     * @return {@code true} if the buffer is empty.
     */
    public static boolean isEmpty(class_287 consumer) {
        return (consumer).field_1554 == 0;
    }


    /**
     * Returns the address of a vertex that was already written into the given buffer.
     * @param consumer The buffer builder.
     * @param vertexIndex The index of the vertex.
     * @return The address of the vertex.
     */
    public static long getVertexAddress(class_287 consumer, int vertexIndex) {

        // Writers compute their own addresses and bypass the field arithmetic below.
        if (consumer instanceof VertexBufferWriter writer) {
            return writer.vertexAddress(vertexIndex);
        }

        // Count back from the address of the last written vertex.
        return consumer.field_52072 - (long) (consumer.field_1554 - 1 - vertexIndex) * consumer.field_52074;
    }

    /**
     * Appends the given number of vertices from the {@code source} buffer to the vertex consumer.
     * @param consumer The buffer builder.
     * @param source The source memory address that is read. This memory is assumed to be formatted according to the
     *               vertex format of the consumer.
     * @param vertexCount The number of vertices to copy into the consumer.
     * @throws IllegalStateException If the total number of vertices in the consumer would exceed {@link #MAX_VERTICES}.
     */
    public static void appendVertices(class_287 consumer, long source, int vertexCount) {
        // Writers append themselves and skip the checks and bookkeeping below.
        if (consumer instanceof VertexBufferWriter writer) {
            writer.appendVertices(source, vertexCount);
            return;
        }

        consumer.method_60802();
        consumer.method_60806();

        var totalVertexCount = consumer.field_1554 + vertexCount;
        // The check runs before any memory is reserved or copied.
        if (totalVertexCount > MAX_VERTICES) {
            throw new IllegalStateException("Trying to write too many vertices (>16777215) into BufferBuilder");
        }

        // For example, 100 vertices of 28 bytes take 2800 bytes.
        var sizeByteCount = vertexCount * consumer.field_52074;
        var target = consumer.field_52071.method_60808(sizeByteCount);
        MemoryUtil.memCopy(source, target, sizeByteCount);
        consumer.field_1554 += vertexCount;
        // Points at the start of the last copied vertex, target + 2800 - 28, which is what
        // getVertexAddress counts back from.
        consumer.field_52072 = target + sizeByteCount - consumer.field_52074;

        consumer.field_52077 = 0;
    }

}
