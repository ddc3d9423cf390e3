package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable. Each withX method builds a new instance through the validating constructor, so a
 * negative value passed to it throws.
 */
public final class FVertexElement {

    private final String name;
    private final VertexElementType type;
    private final int offset;
    private final int attributeIndex;
    private final int divisor;

    /**
     * Divisor 0, so hasDivisor() is false.
     */
    public FVertexElement(@NotNull String name, @NotNull VertexElementType type, int offset, int attributeIndex) {
        this(name, type, offset, attributeIndex, 0);
    }

    public FVertexElement(@NotNull String name,
                          @NotNull VertexElementType type,
                          int offset,
                          int attributeIndex,
                          int divisor) {
        // The numeric checks run before the null checks, so a call with a negative index and a
        // null name reports the index.
        if (attributeIndex < 0) {
            throw new IllegalArgumentException("Attribute index must be non-negative: " + attributeIndex);
        }
        if (offset < 0) {
            throw new IllegalArgumentException("Offset must be non-negative: " + offset);
        }
        if (divisor < 0) {
            throw new IllegalArgumentException("Divisor must be non-negative: " + divisor);
        }
        this.name = Objects.requireNonNull(name, "name");
        this.type = Objects.requireNonNull(type, "type");
        this.offset = offset;
        this.attributeIndex = attributeIndex;
        this.divisor = divisor;
    }

    /**
     * Returns the name of this element.
     *
     * @return element name
     */
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Returns the type of this element.
     */
    @NotNull
    public VertexElementType getType() {
        return type;
    }

    /**
     * Returns the byte offset of this element within the vertex.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the first attribute index used by this element.
     */
    public int getAttributeIndex() {
        return attributeIndex;
    }

    /**
     * Returns the instance divisor for this attribute.
     */
    public int getDivisor() {
        return divisor;
    }

    /**
     * Checks whether this element uses instancing.
     *
     * @return {@code true} if a divisor has been set
     */
    public boolean hasDivisor() {
        return divisor > 0;
    }

    /**
     * Returns how many attribute slots this element occupies.
     */
    public int getAttributeSlotCount() {
        return type.getAttributeSlotCount();
    }

    /**
     * Returns the last attribute index used by this element plus one.
     */
    public int getEndAttributeIndex() {
        // Exclusive end. For example, index 3 with a type using 4 slots gives 7, so slots 3 to 6
        // are used.
        return attributeIndex + type.getAttributeSlotCount();
    }

    /**
     * Returns the total number of bytes used by the data.
     */
    public int getByteSize() {
        return type.getByteSize();
    }

    /**
     * Creates a copy of this element with a different offset.
     */
    public FVertexElement withOffset(int newOffset) {
        return new FVertexElement(name, type, newOffset, attributeIndex, divisor);
    }

    /**
     * Creates a copy of this element with a different attribute index.
     */
    public FVertexElement withAttributeIndex(int newIndex) {
        return new FVertexElement(name, type, offset, newIndex, divisor);
    }

    /**
     * Creates a copy of this element with a different divisor.
     */
    public FVertexElement withDivisor(int newDivisor) {
        return new FVertexElement(name, type, offset, attributeIndex, newDivisor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FVertexElement that = (FVertexElement) o;
        // Compares all five fields, the same ones hashCode hashes, so equal elements hash alike.
        return offset == that.offset
                && attributeIndex == that.attributeIndex
                && divisor == that.divisor
                && name.equals(that.name)
                && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, offset, attributeIndex, divisor);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FVertexElement{");
        sb.append("name='")
                .append(name)
                .append('\'');
        sb.append(", type=")
                .append(type);
        sb.append(", offset=")
                .append(offset);
        sb.append(", attribIndex=")
                .append(attributeIndex);
        // The range is printed only for multi-slot types, e.g. "attribIndex=3-6". The divisor is
        // omitted when it is 0.
        if (type.getAttributeSlotCount() > 1) {
            sb.append("-")
                    .append(getEndAttributeIndex() - 1);
        }
        if (divisor > 0) {
            sb.append(", divisor=")
                    .append(divisor);
        }
        sb.append('}');
        return sb.toString();
    }
}
