/*
 * Mutable record of a named shader variable's type, offset and size, all zero until set fills them
 * together.
 */
package net.selvotro.feather;

public class ShaderVariableInfo2 {
    private final String name;
    private int type;
    private long offset;
    private long size;

    public ShaderVariableInfo2(String str) {
        this.type = 0;
        this.offset = 0L;
        this.size = 0L;
        this.name = str;
    }

    public void set(int i, long j, long k) {
        this.type = i;
        this.offset = j;
        this.size = k;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    /**
     * True whenever type is non-zero, so it stays false until set is called with a non-zero type.
     */
    public boolean isArray() {
        return this.type != 0;
    }
}
