/*
 * Shared, read-only BufferUsage sets for common buffer roles. The vertex, index, uniform and
 * storage sets each add TRANSFER_DST to their role, so those buffers can be the target of a
 * transfer. TRANSFER_SRC_USAGE holds only the source flag, and INDIRECT_USAGE joins the uniform,
 * storage and indirect roles without TRANSFER_DST.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Unmodifiable;

public final class BufferUsages {

    /**
     * No instances; the class only holds constants.
     */
    private BufferUsages() {}

    /**
     * Collections.unmodifiableSet makes add or remove throw, so no caller can alter a set that
     * every other caller shares.
     */
    public static final @Unmodifiable Set<BufferUsage> VERTEX_BUFFER_USAGE =
        Collections.unmodifiableSet(EnumSet.of(BufferUsage.TRANSFER_DST, BufferUsage.VERTEX));

    public static final @Unmodifiable Set<BufferUsage> INDEX_BUFFER_USAGE =
        Collections.unmodifiableSet(EnumSet.of(BufferUsage.TRANSFER_DST, BufferUsage.INDEX));

    public static final @Unmodifiable Set<BufferUsage> UNIFORM_BUFFER_USAGE =
        Collections.unmodifiableSet(EnumSet.of(BufferUsage.TRANSFER_DST, BufferUsage.UNIFORM_BUFFER));

    public static final @Unmodifiable Set<BufferUsage> STORAGE_BUFFER_USAGE =
        Collections.unmodifiableSet(EnumSet.of(BufferUsage.TRANSFER_DST, BufferUsage.STORAGE_BUFFER));

    public static final @Unmodifiable Set<BufferUsage> TRANSFER_SRC_USAGE =
        Collections.unmodifiableSet(EnumSet.of(BufferUsage.TRANSFER_SRC));

    public static final @Unmodifiable Set<BufferUsage> INDIRECT_USAGE =
        Collections.unmodifiableSet(EnumSet.of(BufferUsage.UNIFORM_BUFFER, BufferUsage.STORAGE_BUFFER, BufferUsage.INDIRECT));

}
