package net.selvotro.feather;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Unmodifiable;

/**
 * Usages are combined as a Set. NONE is the shared empty set, and Collections.emptySet rejects
 * additions, so callers must copy it before adding flags.
 */
public enum BufferUsage {
    /**
     * Can be used as a source of transfer commands.
     *
     */
    TRANSFER_SRC,
    /**
     * Can be used as a destination of transfer commands.
     *
     */
    TRANSFER_DST,
    /**
     * Can be used as a uniform texel buffer.
     *
     */
    UNIFORM_TEXEL_BUFFER,
    /**
     * Can be used as a storage texel buffer.
     *
     */
    STORAGE_TEXEL_BUFFER,
    /**
     * Can be used as a uniform buffer.
     *
     */
    UNIFORM_BUFFER,
    /**
     * Can be used as a storage buffer.
     *
     */
    STORAGE_BUFFER,
    /**
     * Can be used as an index buffer.
     *
     */
    INDEX,
    /**
     * Can be used for vertex data.
     *
     */
    VERTEX,
    /**
     * Can be used for indirect draw/dispatch parameters
     *
     */
    INDIRECT;

    /**
     * <code>NONE</code> is the empty usage set.
     */
    public static final @Unmodifiable Set<BufferUsage> NONE = Collections.emptySet();

}
