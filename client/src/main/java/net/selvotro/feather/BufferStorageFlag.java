/*
 * Each constant wraps one OpenGL 4.4 buffer storage bit, read back through getGlEnum; these GL
 * bits are distinct powers of two, so several flags can be combined with bitwise OR.
 */
package net.selvotro.feather;

import org.lwjgl.opengl.GL44C;

public enum BufferStorageFlag {

    MAP_READ(GL44C.GL_MAP_READ_BIT),
    MAP_WRITE(GL44C.GL_MAP_WRITE_BIT),
    MAP_PERSISTENT(GL44C.GL_MAP_PERSISTENT_BIT),
    MAP_COHERENT(GL44C.GL_MAP_COHERENT_BIT),
    DYNAMIC_STORAGE(GL44C.GL_DYNAMIC_STORAGE_BIT),
    CLIENT_STORAGE(GL44C.GL_CLIENT_STORAGE_BIT);

    private final int glEnum;

    BufferStorageFlag(final int glEnum) {
        this.glEnum = glEnum;
    }

    public int getGlEnum() {
        return glEnum;
    }

}
