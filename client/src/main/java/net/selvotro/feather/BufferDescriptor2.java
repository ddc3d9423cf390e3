/*
 * Holds a named buffer range: flags, offset and size are set together by configure, and clone
 * gives a shallow field copy.
 */
package net.selvotro.feather;

public class BufferDescriptor2 implements Cloneable {
    private final String name;
    private int flags = 0;
    private long offset = 0;
    private long size = 0;

    public BufferDescriptor2(String name) {
        this.name = name;
    }

    @Override
    public BufferDescriptor2 clone() {
        // The CloneNotSupportedException cannot occur here because the class implements Cloneable.
        try {
            return (BufferDescriptor2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public void configure(int flags, long offset, long size) {
        this.flags = flags;
        this.offset = offset;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    /**
     * Any non-zero flags value counts as active, so a new descriptor is inactive until configure
     * sets non-zero flags.
     */
    public boolean isActive() {
        return this.flags != 0;
    }
}
