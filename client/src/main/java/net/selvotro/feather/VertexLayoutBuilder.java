/*
 * Builds a vertex or instance layout by adding elements in order, while tracking two cursors:
 * byteOffset, the next packed byte offset, and nextAttribute, the next free attribute slot. No
 * more than 16 attribute slots are allowed. Padding and alignment move only the byte cursor, and
 * an explicit stride, when set, replaces the computed one. build and buildInstanced turn the
 * elements into a layout, and clear resets everything so the builder can be used again.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.NotNull;

public final class VertexLayoutBuilder {
    private static final RhiAssert logger = RhiAssert.forName("FVertexLayoutBuilder");

    private static final int MAX_ATTRIBUTES = 16;

    private final List<VertexElement> elements = new ArrayList<>();
    private int byteOffset = 0;
    private int nextAttribute = 0;
    /**
     * A value of -1 means no stride was set, so build uses byteOffset. A value of 0 set through
     * setStride counts as explicit.
     */
    private int explicitStride = -1;

    /**
     * Moves the slot cursor used by addElement. Nothing checks this value against the maximum
     * until an element is added.
     */
    public VertexLayoutBuilder setAttributeIndex(int attributeIndex) {
        if (attributeIndex < 0) {
            throw new IllegalArgumentException("Attribute index must be non-negative: " + attributeIndex);
        }
        this.nextAttribute = attributeIndex;
        return this;
    }

    public VertexLayoutBuilder addElement(@NotNull String name, @NotNull VertexElementType type) {
        int nextAttributeIndex = this.nextAttribute + type.getAttributeSlotCount();
        // For example, with the cursor at 14 and a type needing 4 slots, the end index is 18,
        // which is over 16, so the call goes to throwIllegalArgument.
        if (nextAttributeIndex > MAX_ATTRIBUTES) {
            logger.throwIllegalArgument("Adding element '{}' would exceed max vertex attribs ({}). Current index: {}, slots needed: {}",
                    name, MAX_ATTRIBUTES, this.nextAttribute, type.getAttributeSlotCount());
        }

        VertexElement element = new VertexElement(name, type, this.byteOffset, this.nextAttribute);
        this.elements.add(element);
        this.byteOffset += type.getByteSize();
        this.nextAttribute = nextAttributeIndex;

        return this;
    }

    /**
     * The byte offset still comes from the packed cursor. The slot cursor moves only forward:
     * placing a 1-slot element at index 2 while it stands at 5 leaves it at 5.
     */
    public VertexLayoutBuilder addElementAt(@NotNull String name, @NotNull VertexElementType type, int attributeIndex) {
        int endIndex = attributeIndex + type.getAttributeSlotCount();
        if (endIndex > MAX_ATTRIBUTES) {
            logger.throwIllegalArgument("Adding element '{}' at index {} would exceed max vertex attribs ({}). Slots needed: {}",
                    name, attributeIndex, MAX_ATTRIBUTES, type.getAttributeSlotCount());
        }

        VertexElement element = new VertexElement(name, type, this.byteOffset, attributeIndex);
        this.elements.add(element);
        this.byteOffset += type.getByteSize();
        this.nextAttribute = Math.max(this.nextAttribute, endIndex);

        return this;
    }

    /**
     * Nothing but this element's own placement changes. The byte cursor grows only to cover its
     * end, so with the cursor at 12, an 8-byte element at offset 0 leaves it at 12, and a 4-byte
     * element at offset 16 moves it to 20.
     */
    public VertexLayoutBuilder addElementWithOffset(@NotNull String name, @NotNull VertexElementType type, int offset, int attributeIndex) {
        int endIndex = attributeIndex + type.getAttributeSlotCount();
        if (endIndex > MAX_ATTRIBUTES) {
            logger.throwIllegalArgument("Adding element '{}' at index {} would exceed max vertex attribs ({}). Slots needed: {}",
                    name, attributeIndex, MAX_ATTRIBUTES, type.getAttributeSlotCount());
        }

        VertexElement element = new VertexElement(name, type, offset, attributeIndex);
        this.elements.add(element);
        this.byteOffset = Math.max(this.byteOffset, offset + type.getByteSize());
        this.nextAttribute = Math.max(this.nextAttribute, endIndex);

        return this;
    }

    public VertexLayoutBuilder addPadding(int bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("Padding must be non-negative: " + bytes);
        }
        this.byteOffset += bytes;
        return this;
    }

    public VertexLayoutBuilder alignTo(int alignment) {
        // A power of two has exactly one bit set, so x & (x - 1) is zero only for those: 12 & 11
        // is 8, so 12 is rejected.
        if (alignment <= 0 || (alignment & (alignment - 1)) != 0) {
            throw new IllegalArgumentException("Alignment must be a positive power of 2: " + alignment);
        }
        // For example, an offset of 13 aligned to 4 leaves a remainder of 1, so 3 bytes are added
        // and the offset becomes 16.
        int remainder = this.byteOffset % alignment;
        if (remainder != 0) {
            this.byteOffset += alignment - remainder;
        }
        return this;
    }

    public VertexLayoutBuilder setStride(int stride) {
        if (stride < 0) {
            throw new IllegalArgumentException("Stride must be non-negative: " + stride);
        }
        this.explicitStride = stride;
        return this;
    }

    /**
     * This includes padding and alignment, so it can be bigger than the sum of the element sizes.
     */
    public int getByteSize() {
        return this.byteOffset;
    }

    public int getNextAttribute() {
        return this.nextAttribute;
    }

    public VertexLayout build() {
        int stride = this.explicitStride >= 0 ? this.explicitStride : this.byteOffset;
        return new VertexLayout(this.elements, stride);
    }

    /**
     * Every element is copied with the same divisor, and the stride is chosen the same way as in
     * build.
     */
    public InstanceLayout buildInstanced(int divisor) {
        if (divisor < 1) {
            throw new IllegalArgumentException("Instance divisor must be >= 1: " + divisor);
        }

        List<VertexElement> instanceElements = new ArrayList<>(this.elements.size());
        for (VertexElement element : this.elements) {
            instanceElements.add(element.withDivisor(divisor));
        }

        int stride = this.explicitStride >= 0 ? this.explicitStride : this.byteOffset;
        return new InstanceLayout(instanceElements, stride, divisor);
    }

    /**
     * Everything returns to the starting state, including the -1 meaning no stride was set.
     */
    public VertexLayoutBuilder clear() {
        this.elements.clear();
        this.byteOffset = 0;
        this.nextAttribute = 0;
        this.explicitStride = -1;
        return this;
    }
}
