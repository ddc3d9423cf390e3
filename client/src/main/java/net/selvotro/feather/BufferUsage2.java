/*
 * Three buffer usage kinds, each carrying the integer constant that getGlEnum returns.
 */
package net.selvotro.feather;

public enum BufferUsage2 {

    STATIC(35044),

    DYNAMIC(35048),

    STREAM(35040);

    private final int glEnum;

    BufferUsage2(int glEnum) {
        this.glEnum = glEnum;
    }

    public int getGlEnum() {
        return this.glEnum;
    }
}
