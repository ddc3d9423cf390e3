package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Builder for constructing VertexLayout instances.
 *
 * <p>Handles automatic offset calculation by tracking the byte position as elements are added.
 * Supports custom offsets and padding for advanced layouts.</p>
 *
 * <h3>Basic Usage</h3>
 * <pre>
 * VertexLayout layout = VertexLayout.builder()
 *     .addElement("Position", VertexElementType.FLOAT3)
 *     .addElement("Color", VertexElementType.FLOAT4)
 *     .addElement("UV0", VertexElementType.FLOAT2)
 *     .build();
 * </pre>
 *
 * <h3>Padding and Alignment</h3>
 * <pre>
 * VertexLayout layout = VertexLayout.builder()
 *     .addElement("Position", VertexElementType.FLOAT3)
 *     .addPadding(4)  // Add 4 bytes of padding
 *     .alignTo(16)    // Align next element to 16-byte boundary
 *     .addElement("Color", VertexElementType.FLOAT4)
 *     .build();
 * </pre>
 *
 * <h3>Manual Stride</h3>
 * <pre>
 * VertexLayout layout = VertexLayout.builder()
 *     .addElement("Position", VertexElementType.FLOAT3)
 *     .setStride(32)  // Override auto-calculated stride
 *     .build();
 * </pre>
 */
public final class VertexLayoutBuilder {

    /**
     * Used only to raise the errors for running past MAX_ATTRIB_COUNT.
     */
    private static final NamedPreconditions LOGGER = Assertions.assertThat("FVertexLayoutBuilder");

    /**
     * Maximum number of vertex attributes supported by Feather.
     */
    private static final int MAX_ATTRIB_COUNT = 16;

    /**
     * offset is the running byte position and nextAttribIndex the slot the next addElement takes.
     * There is no synchronization, so one builder should be used from one thread at a time.
     */
    private final List<VertexElement> elements = new ArrayList<>();
    private int offset = 0;
    private int nextAttribIndex = 0;
    /**
     * setStride rejects negatives, so -1 can only come from the initial state or reset().
     */
    private int stride = -1; // -1 means auto-calculate

    /**
     * Sets the starting attribute index for the next added element.
     *
     * <p>The builder will automatically increment the index for each element based on
     * its slot count (1 for most types, 2-4 for matrix types).</p>
     *
     * @param targetAttribIndex the desired attribute index for the next element
     * @return this builder for chaining
     *
     * @throws IllegalArgumentException if index is negative
     * @see #getNextAttribIndex()
     */
    public VertexLayoutBuilder setNextAttribIndex(int targetAttribIndex) {
        if (targetAttribIndex < 0) {
            throw new IllegalArgumentException("Attribute index must be non-negative: " + targetAttribIndex);
        }
        this.nextAttribIndex = targetAttribIndex;
        return this;
    }

    /**
     * Adds a vertex element to the layout.
     *
     * <p>The element is positioned at the current offset and attribute index,
     * then offset is advanced by the element's byte size. The attribute index
     * is advanced by the element's slot count.</p>
     *
     * @param name the element name (must not be null)
     * @param type the element type (must not be null)
     *
     * @return this builder for chaining
     *
     * @throws NullPointerException if name or type is null
     */
    public VertexLayoutBuilder addElement(@NotNull String name, @NotNull VertexElementType type) {
        // The limit counts every slot of the type: a MAT4 at index 12 ends at exactly 16 and fits,
        // while at index 13 it would need slots up to 16 and ends at 17.
        final int endIndex = nextAttribIndex + type.getAttributeSlotCount();
        if (endIndex > MAX_ATTRIB_COUNT) {
            LOGGER.throwIllegalArgument(
                    "Adding element '{}' would exceed max vertex attribs ({}). Current index: {}, slots needed: {}",
                    name, MAX_ATTRIB_COUNT, nextAttribIndex, type.getAttributeSlotCount());
        }
        final VertexElement element = new VertexElement(name, type, offset, nextAttribIndex);
        elements.add(element);
        offset += type.getByteSize();
        // The index always moves to just past this element. Overlap with slots already in use is
        // not checked, for example after setNextAttribIndex moved the index backwards.
        nextAttribIndex = endIndex;
        return this;
    }

    /**
     * Adds a vertex element at a specific attribute index.
     *
     * <p>The element is positioned at the current offset, which is then advanced by the
     * element's byte size. The next attribute index becomes the larger of its current value
     * and the index following this element's slots.</p>
     *
     * @param name the element name (must not be null)
     * @param type the element type (must not be null)
     * @param targetAttribIndex the attribute index to use
     *
     * @return this builder for chaining
     *
     * @throws NullPointerException if name or type is null
     */
    public VertexLayoutBuilder addElementAt(@NotNull String name, @NotNull VertexElementType type, int targetAttribIndex) {
        // A negative targetAttribIndex passes this check and is then rejected by the VertexElement
        // constructor.
        final int endIndex = targetAttribIndex + type.getAttributeSlotCount();
        if (endIndex > MAX_ATTRIB_COUNT) {
            LOGGER.throwIllegalArgument(
                    "Adding element '{}' at index {} would exceed max vertex attribs ({}). Slots needed: {}",
                    name, targetAttribIndex, MAX_ATTRIB_COUNT, type.getAttributeSlotCount());
        }
        final VertexElement element = new VertexElement(name, type, offset, targetAttribIndex);
        elements.add(element);
        offset += type.getByteSize();
        // The max keeps the index from moving backwards: placing an element at 2 while the next
        // index is 5 leaves 5, while placing one at 10 moves it to 11 and skips 5..9.
        this.nextAttribIndex = Math.max(nextAttribIndex, endIndex);
        return this;
    }

    /**
     * Adds a vertex element at a specific offset and attribute index.
     *
     * <p>This is useful for non-sequential layouts where elements are not packed
     * continuously (e.g., padding, alignment, reused offsets).</p>
     *
     * <p>The current offset becomes the larger of its current value and the end of this
     * element. The next attribute index becomes the larger of its current value and the
     * index following this element's slots.</p>
     *
     * @param name the element name (must not be null)
     * @param type the element type (must not be null)
     * @param elOffset the byte offset within the vertex
     * @param targetAttribIndex the attribute index to use
     *
     * @return this builder for chaining
     *
     * @throws NullPointerException if name or type is null
     */
    public VertexLayoutBuilder addElementAtOffset(@NotNull String name, @NotNull VertexElementType type, int elOffset, int targetAttribIndex) {
        final int endIndex = targetAttribIndex + type.getAttributeSlotCount();
        if (endIndex > MAX_ATTRIB_COUNT) {
            LOGGER.throwIllegalArgument(
                    "Adding element '{}' at index {} would exceed max vertex attribs ({}). Slots needed: {}",
                    name, targetAttribIndex, MAX_ATTRIB_COUNT, type.getAttributeSlotCount());
        }
        // Overlap with other elements' bytes or slots is not checked; a negative elOffset is
        // rejected by the VertexElement constructor.
        final VertexElement element = new VertexElement(name, type, elOffset, targetAttribIndex);
        elements.add(element);
        // Placing an element inside bytes already covered never shrinks the auto stride: with
        // offset 20, a FLOAT2 at 4 ends at 12 and the offset stays 20; a FLOAT4 at 24 moves it to
        // 40.
        this.offset = Math.max(offset, elOffset + type.getByteSize());
        this.nextAttribIndex = Math.max(nextAttribIndex, endIndex);
        return this;
    }

    /**
     * Adds padding bytes to the layout.
     *
     * @param bytes the number of padding bytes to add
     * @return this builder for chaining
     *
     * @throws IllegalArgumentException if bytes is negative
     */
    public VertexLayoutBuilder addPadding(int bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("Padding must be non-negative: " + bytes);
        }
        this.offset += bytes;
        return this;
    }

    /**
     * Aligns the current offset to a power-of-two boundary.
     *
     * <p>Adds padding to align the next element to the specified boundary.</p>
     * <pre>
     * // Example: Align to 16 bytes
     * builder.addElement("Position", VertexElementType.FLOAT3)
     *     .alignTo(16)  // Padding added if needed
     *     .addElement("Color", VertexElementType.FLOAT4);
     * </pre>
     *
     * @param alignment the alignment boundary (must be power of 2)
     * @return this builder for chaining
     *
     * @throws IllegalArgumentException if alignment is not a positive power of 2
     */
    public VertexLayoutBuilder alignTo(int alignment) {
        // For positive x, x & (x - 1) clears the lowest set bit and is zero only for powers of
        // two: 16 & 15 = 0, but 12 & 11 = 8.
        if (alignment <= 0 || (alignment & (alignment - 1)) != 0) {
            throw new IllegalArgumentException("Alignment must be a positive power of 2: " + alignment);
        }
        // Offset 12 aligned to 16 leaves remainder 12, so 4 bytes are added to reach 16; an offset
        // that is already aligned, including 0, is left alone.
        final int remainder = offset % alignment;
        if (remainder != 0) {
            offset += alignment - remainder;
        }
        return this;
    }

    /**
     * Sets the stride explicitly instead of auto-calculating it.
     *
     * <p>Useful for formats with non-standard padding or alignment requirements.</p>
     *
     * @param strideBytes the stride in bytes
     * @return this builder for chaining
     *
     * @throws IllegalArgumentException if stride is negative
     */
    public VertexLayoutBuilder setStride(int strideBytes) {
        if (strideBytes < 0) {
            throw new IllegalArgumentException("Stride must be non-negative: " + strideBytes);
        }
        // A stride smaller than the current offset is accepted; build uses it as given.
        this.stride = strideBytes;
        return this;
    }

    /**
     * Gets the current byte offset.
     *
     * @return the current offset in bytes
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Gets the next available attribute index.
     *
     * @return the next attribute binding index
     */
    public int getNextAttribIndex() {
        return nextAttribIndex;
    }

    /**
     * Constructs the VertexLayout from accumulated elements.
     *
     * <p>If stride was not explicitly set via {@link #setStride(int)},
     * it is calculated as the final offset position.</p>
     *
     * @return the constructed VertexLayout
     */
    public VertexLayout build() {
        // The VertexLayout constructor copies the element list, so the builder can keep adding
        // elements or be reset after building.
        final int strideValue = stride >= 0 ? stride : offset;
        return new VertexLayout(elements, strideValue);
    }

    /**
     * Constructs the VertexLayout as an InstanceLayout with all elements marked as instanced.
     *
     * <p>This is a convenience method for building instance layouts. All elements will have
     * the same divisor applied, useful for per-instance attributes in instanced rendering.</p>
     *
     * <p>Example usage:</p>
     * <pre>
     * InstanceLayout instanceLayout = VertexLayout.builder()
     *     .addElement("InstancePos", VertexElementType.INT2)
     *     .addElement("InstanceScale", VertexElementType.FLOAT)
     *     .buildInstanced(1);  // All elements advance once per instance
     * </pre>
     *
     * @param divisor the instance divisor to apply to all elements (typically 1)
     * @return the constructed InstanceLayout
     *
     * @throws IllegalArgumentException if divisor is less than 1
     */
    public InstanceLayout buildInstanced(int divisor) {
        if (divisor < 1) {
            throw new IllegalArgumentException("Instance divisor must be >= 1: " + divisor);
        }

        // Rebuild elements with the specified divisor
        final java.util.List<VertexElement> instancedElements = new java.util.ArrayList<>(elements.size());
        for (VertexElement element : elements) {
            // withDivisor makes new elements; the builder's own list keeps divisor 0, so a later
            // build() still yields per-vertex elements.
            instancedElements.add(element.withDivisor(divisor));
        }

        // Same stride rule as build(): an explicit stride wins, otherwise the running offset.
        final int strideValue = stride >= 0 ? stride : offset;
        return new InstanceLayout(instancedElements, strideValue, divisor);
    }

    /**
     * Resets the builder to its initial state.
     *
     * <p>Allows reusing this builder instance for building another layout.</p>
     *
     * @return this builder for chaining
     */
    public VertexLayoutBuilder reset() {
        this.elements.clear();
        this.offset = 0;
        // The index goes back to 0 even when the builder came from builderFromAttribIndex.
        this.nextAttribIndex = 0;
        // Restores the -1 marker so the next build takes the running offset as stride again.
        this.stride = -1;
        return this;
    }
}
