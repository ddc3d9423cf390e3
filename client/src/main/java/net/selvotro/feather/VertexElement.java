package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a single element in a vertex layout.
 *
 * <p>Encapsulates all information Feather needs to set up a vertex attribute:
 * name (for debugging/mapping), type (size and format), offset in buffer, and attribute index.</p>
 */
public final class VertexElement {

    /**
     * Immutable: every field is final and the with* methods return new instances, so one element
     * can be shared by several layouts and used as a hash key.
     */
    private final String name;
    private final VertexElementType type;
    private final int offset;
    private final int attribIndex;
    /**
     * Zero means the attribute advances once per vertex; any positive value makes isInstanced()
     * return true.
     */
    private final int divisor;

    /**
     * Creates a new vertex element with no instancing.
     *
     * @param name       the semantic name (e.g., "Position", "UV0")
     * @param type       the element type
     * @param offset     byte offset within the vertex
     * @param attribIndex the attribute binding index
     *
     * @throws IllegalArgumentException if attribIndex is negative
     * @throws IllegalArgumentException if offset is negative
     */
    public VertexElement(@NotNull String name, @NotNull VertexElementType type, int offset, int attribIndex) {
        this(name, type, offset, attribIndex, 0);
    }

    /**
     * Creates a new vertex element with instancing support.
     *
     * @param name       the semantic name (e.g., "Position", "UV0")
     * @param type       the element type
     * @param offset     byte offset within the vertex
     * @param attribIndex the attribute binding index
     * @param divisor    instance divisor (0 = per-vertex, 1+ = per-instance)
     *
     * @throws IllegalArgumentException if attribIndex is negative
     * @throws IllegalArgumentException if offset is negative
     * @throws IllegalArgumentException if divisor is negative
     */
    public VertexElement(@NotNull String name, @NotNull VertexElementType type, int offset, int attribIndex, int divisor) {
        // The range checks run before the null checks, so a call with a negative value and a null
        // name throws IllegalArgumentException, not NullPointerException.
        if (attribIndex < 0) {
            throw new IllegalArgumentException("Attribute index must be non-negative: " + attribIndex);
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
        this.attribIndex = attribIndex;
        this.divisor = divisor;
    }

    /**
     * Gets the semantic name of this element.
     *
     * @return the element name
     */
    public @NotNull String getName() {
        return name;
    }

    /**
     * Gets the element type.
     *
     * @return the type
     */
    public @NotNull VertexElementType getType() {
        return type;
    }

    /**
     * Gets the byte offset of this element within the vertex.
     *
     * @return the offset in bytes
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Gets the attribute binding index used by the shader.
     *
     * @return the attribute index
     */
    public int getAttribIndex() {
        return attribIndex;
    }

    /**
     * Gets the instance divisor for this element.
     *
     * @return 0 for per-vertex, 1+ for per-instance
     */
    public int getDivisor() {
        return divisor;
    }

    /**
     * Checks if this element is for instanced rendering.
     *
     * @return true if divisor > 0
     */
    public boolean isInstanced() {
        return divisor > 0;
    }

    /**
     * Gets the number of consecutive attribute slots this element occupies.
     *
     * <p>Matrix types like MAT4 occupy 4 slots. Regular types occupy 1 slot.</p>
     *
     * @return the number of slots
     */
    public int getAttributeSlotCount() {
        return type.getAttributeSlotCount();
    }

    /**
     * Gets the next attribute index after this element.
     *
     * <p>Useful calculating where the next element should start.</p>
     *
     * @return the next free attribute index
     */
    public int getLastAttribIndex() {
        // Returns one past the last slot this element covers, not the last slot itself: a MAT4 at
        // index 2 covers 2..5 and returns 6.
        return attribIndex + type.getAttributeSlotCount();
    }

    /**
     * Gets the byte size of this element.
     *
     * @return the byte size
     */
    public int getByteSize() {
        return type.getByteSize();
    }

    /**
     * Creates a copy of this element with updated offset.
     *
     * @param newOffset the new offset
     * @return a new element with the updated offset
     */
    public VertexElement withOffset(int newOffset) {
        // Goes through the full constructor, so a negative argument to any with* method throws
        // IllegalArgumentException just as construction would.
        return new VertexElement(name, type, newOffset, attribIndex, divisor);
    }

    /**
     * Creates a copy of this element with updated attribute index.
     *
     * @param newAttribIndex the new attribute index
     * @return a new element with the updated index
     */
    public VertexElement withAttribIndex(int newAttribIndex) {
        return new VertexElement(name, type, offset, newAttribIndex, divisor);
    }

    /**
     * Creates a copy of this element with updated divisor.
     *
     * @param newDivisor the new divisor
     * @return a new element with the updated divisor
     */
    public VertexElement withDivisor(int newDivisor) {
        return new VertexElement(name, type, offset, attribIndex, newDivisor);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        VertexElement that = (VertexElement) obj;
        // Enum constants are singletons, so comparing type by identity is enough. This must stay
        // in step with hashCode, which hashes the same five fields.
        return offset == that.offset &&
               attribIndex == that.attribIndex &&
               divisor == that.divisor &&
               name.equals(that.name) &&
               type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, offset, attribIndex, divisor);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FVertexElement{");
        sb.append("name='").append(name).append('\'');
        sb.append(", type=").append(type);
        sb.append(", offset=").append(offset);
        sb.append(", attribIndex=").append(attribIndex);
        // Multi-slot types print their slot range: a MAT4 at index 2 shows "attribIndex=2-5".
        if (type.getAttributeSlotCount() > 1) {
            sb.append("-").append(getLastAttribIndex() - 1);
        }
        // Per-vertex elements leave the divisor out of the text.
        if (divisor > 0) {
            sb.append(", divisor=").append(divisor);
        }
        sb.append('}');
        return sb.toString();
    }
}
