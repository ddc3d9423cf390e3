package net.selvotro.feather;

import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL44;

/**
 * Flags controlling buffer storage behaviour for {@code glBufferStorage}.
 * <p>
 * These flags define how the buffer's data store is accessed and persisted.
 * Multiple flags can be combined via bitwise OR.
 * </p>
 */
public enum BufferStorageFlag {

    /**
     * Data store contents can be read.
     * GL constant: {@code GL_MAP_READ_BIT} (0x0001)
     */
    MAP_READ(GL30.GL_MAP_READ_BIT),

    /**
     * Data store contents can be written.
     * GL constant: {@code GL_MAP_WRITE_BIT} (0x0002)
     */
    MAP_WRITE(GL30.GL_MAP_WRITE_BIT),

    /**
     * Mapped data store remains usable across multiple draw commands.
     * GL constant: {@code GL_MAP_PERSISTENT_BIT} (0x0040)
     */
    MAP_PERSISTENT(GL44.GL_MAP_PERSISTENT_BIT),

    /**
     * Mapped data store will be shared across multiple commands without explicit synchronisation.
     * GL constant: {@code GL_MAP_COHERENT_BIT} (0x0080)
     */
    MAP_COHERENT(GL44.GL_MAP_COHERENT_BIT),

    /**
     * Data store contents can be updated after creation.
     * GL constant: {@code GL_DYNAMIC_STORAGE_BIT} (0x0100)
     */
    DYNAMIC_STORAGE(GL44.GL_DYNAMIC_STORAGE_BIT),

    /**
     * Prefers keeping the data store in client memory.
     * GL constant: {@code GL_CLIENT_STORAGE_BIT} (0x0200)
     */
    CLIENT_STORAGE(GL44.GL_CLIENT_STORAGE_BIT),

    /**
     * The terminator on its own line lets every constant end with a comma.
     */
    ;

    private final int glEnum;

    BufferStorageFlag(final int glEnum) {
        this.glEnum = glEnum;
    }

    /**
     * @return the GL enum value for this flag
     */
    public int getGlEnum() {
        // Combine flags by OR-ing these values; the enum holds no combined value itself. The last
        // four come from GL44 and belong with glBufferStorage.
        return glEnum;
    }

}
