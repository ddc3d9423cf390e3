package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a complete vertex layout for rendering operations.
 *
 * <p>VertexLayout is immutable and identifies the structure of vertex data
 * through a list of VertexElements and the total stride.</p>
 *
 * <h3>Usage</h3>
 * <pre>
 * // Build a layout thru VertexLayoutBuilder
 * VertexLayout layout = VertexLayout.builder()
 *     .addElement("Position", VertexElementType.FLOAT3)
 *     .addElement("Color", VertexElementType.FLOAT4)
 *     .addElement("UV0", VertexElementType.FLOAT2)
 *     .build();
 *
 * // Query layout info
 * int stride = layout.getStride();
 * VertexElement color = layout.findElementByName("Color");
 * </pre>
 */
public class VertexLayout {

    /**
     * Order is significant: it is the order elements were added, and equals compares it.
     */
    private final List<VertexElement> elements;
    private final int stride;

    /**
     * Creates a new vertex layout from a pre-built list of elements.
     *
     * <p>This constructor is typically called by VertexLayoutBuilder.</p>
     *
     * @param elements the vertex elements (defensively copied)
     * @param stride   the total bytes per vertex
     */
    protected VertexLayout(@NotNull List<VertexElement> elements, int stride) {
        // Copying before wrapping means later changes to the caller's list, such as a builder
        // adding more elements or calling reset(), never reach this layout.
        this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
        // The stride is stored unchecked and need not equal the sum of the element sizes.
        this.stride = stride;
    }

    /**
     * Gets an immutable view of all elements in this layout.
     *
     * @return unmodifiable list of elements
     */
    public @NotNull List<VertexElement> getElements() {
        return elements;
    }

    /**
     * Gets the total bytes per vertex (the vertex format size).
     *
     * @return stride in bytes
     */
    public int getStride() {
        return stride;
    }

    /**
     * Gets the number of elements in this layout.
     *
     * @return element count
     */
    public int getElementCount() {
        return elements.size();
    }

    /**
     * Gets the element at a specific index.
     *
     * @param index the element index
     * @return the element at that index
     * @throws IndexOutOfBoundsException if the index is invalid
     */
    public @NotNull VertexElement getElement(int index) {
        return elements.get(index);
    }

    /**
     * Searches for an element by name.
     *
     * @param name the element name
     * @return the element, or {@code null} if not found
     */
    public @Nullable VertexElement findElementByName(@NotNull String name) {
        // Names are not required to be unique; the first match in list order is returned.
        for (VertexElement element : elements) {
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Gets the lowest attribute index used by this layout.
     *
     * @return the minimum attribute index
     */
    public int getMinAttribIndex() {
        // An empty layout reports 0 here and -1 from getMaxAttribIndex, so max - min + 1 gives a
        // span of 0.
        if (elements.isEmpty()) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        for (VertexElement element : elements) {
            min = Math.min(min, element.getAttribIndex());
        }
        return min;
    }

    /**
     * Gets the highest attribute index used by this layout.
     *
     * <p>Matrix types occupy multiple consecutive indices, so they count as
     * multiple slots when calculating this value.</p>
     *
     * @return the maximum attribute index
     */
    public int getMaxAttribIndex() {
        if (elements.isEmpty()) {
            return -1;
        }
        // Starting at 0 works because attribute indices are never negative.
        int max = 0;
        for (VertexElement element : elements) {
            // getLastAttribIndex is one past the last slot, hence the -1: a MAT4 at index 2 gives
            // 5.
            max = Math.max(max, element.getLastAttribIndex() - 1);
        }
        return max;
    }

    /**
     * Gets the total number of attribute slots used by this layout.
     *
     * <p>Matrix types occupy multiple slots, so they count more towards this total.</p>
     *
     * @return the total number of attribute slots
     */
    public int getTotalSlotCount() {
        int total = 0;
        for (VertexElement element : elements) {
            // Slots are summed per element, so elements placed on overlapping indices are each
            // counted, and the total can exceed the span from min to max index.
            total += element.getAttributeSlotCount();
        }
        return total;
    }

    /**
     * Creates a new builder for constructing vertex layouts.
     *
     * @return a new VertexLayoutBuilder
     */
    public static VertexLayoutBuilder builder() {
        return new VertexLayoutBuilder();
    }

    /**
     * Creates a new builder for constructing vertex layouts with a starting attribute index.
     *
     * @param startingAttribIndex the first attribute index to use
     * @return a new builder with the specified starting index
     */
    public static VertexLayoutBuilder builderFromAttribIndex(int startingAttribIndex) {
        // A negative starting index throws IllegalArgumentException from setAttributeIndex.
        return new VertexLayoutBuilder().setAttributeIndex(startingAttribIndex);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        VertexLayout that = (VertexLayout) obj;
        // The same elements in a different order make an unequal layout.
        return stride == that.stride && elements.equals(that.elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(elements, stride);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FVertexLayout{");
        sb.append("stride=").append(stride);
        sb.append(", elements=[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(elements.get(i));
        }
        sb.append("]}");
        return sb.toString();
    }
}
