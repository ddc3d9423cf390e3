package net.selvotro.feather;

/**
 * Represents a view into a portion of a buffer
 */
public abstract class BufferView {

    private static final NamedPreconditions logger = Assertions.assertThat("RhiBufferView");

    protected final RhiBuffer buffer;
    protected final long offset;
    protected final long size;
    
    /**
     * Create a buffer view with specified range
     * @param buffer The underlying buffer
     * @param offset Offset into the buffer in bytes
     * @param size Size of the view in bytes
     */
    protected BufferView(RhiBuffer buffer, long offset, long size) {
        if (buffer == null) {
            logger.throwIllegalArgument("buffer cannot be null");
        }
        if (offset < 0) {
            logger.throwIllegalArgument("offset cannot be negative: {}", offset);
        }
        // A view covers at least one byte, so an offset equal to the buffer size always fails
        // below.
        if (size <= 0) {
            logger.throwIllegalArgument("size must be positive: {}", size);
        }
        // Written without offset + size so it cannot overflow; the first test keeps the
        // subtraction non-negative. For example, buffer 256, offset 200, size 64 fails because 64
        // > 56.
        if (offset > buffer.getSize() || size > buffer.getSize() - offset) {
            logger.throwIllegalArgument(
                "view range [{}, {}) exceeds buffer size {}", 
                offset, offset + size, buffer.getSize());
        }
        
        this.buffer = buffer;
        this.offset = offset;
        this.size = size;
    }
    
    /**
     * Get the underlying buffer
     */
    public RhiBuffer getBuffer() { return buffer; }
    
    /**
     * Get the offset into the buffer
     */
    public long getOffset() { return offset; }
    
    /**
     * Get the size of this view
     */
    public long getSize() { return size; }
    
    /**
     * Check if this view can be mapped for CPU access
     */
    public boolean isMappable() {
        // Depends only on the buffer's validity, not on this view's range.
        return buffer.isValid();
    }
    
    /**
     * Create a sub-view of this buffer view
     * @param subOffset Offset within this view
     * @param subSize Size of the sub-view
     * @return A new buffer view
     */
    public abstract BufferView slice(long subOffset, long subSize);
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
               "buffer=" + buffer.getName() +
               ", offset=" + offset +
               ", size=" + size +
               '}';
    }
}
