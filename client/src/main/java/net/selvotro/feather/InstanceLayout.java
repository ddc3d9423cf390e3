/*
 * Describes a vertex layout whose attributes step per instance, extending VertexLayout with a
 * divisor that must be at least 1. Layouts come from the nested Builder. It forwards attribute,
 * padding and stride calls to a VertexLayoutBuilder seeded with a starting attribute index, then
 * asks it for an instanced layout. Equality and hashing fold the divisor into the base layout's.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Instance-divisor layout. Adds a divisor field on top of VertexLayout.
 * getFirstIndex() returns the divisor.
 */
public final class InstanceLayout extends VertexLayout {
    private final int divisor;

    InstanceLayout(@NotNull List<VertexElement> elements, int stride, int defaultDivisor) {
        super(elements, stride);
        // Values below 1, such as 0, throw here, so every constructed layout holds a positive
        // divisor.
        if (defaultDivisor < 1) {
            throw new IllegalArgumentException("Instance layout divisor must be >= 1, got: " + defaultDivisor);
        }
        this.divisor = defaultDivisor;
    }

    public static Builder builder(int startingAttributeIndex) {
        return new Builder(startingAttributeIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class match keeps an InstanceLayout from equalling a plain VertexLayout with
        // the same elements.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        InstanceLayout that = (InstanceLayout) o;
        return divisor == that.divisor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), divisor);
    }

    @Override
    public String toString() {
        // Lists the stride, the divisor, then each element joined by commas.
        StringBuilder sb = new StringBuilder("FInstanceLayout{stride=").append(getStride());
        sb.append(", divisor=").append(divisor);
        sb.append(", elements=[");
        List<VertexElement> elements = getElements();
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(elements.get(i));
        }
        sb.append("]}");
        return sb.toString();
    }

    public int getFirstIndex() {
        return divisor;
    }

    public static final class Builder {
        private final VertexLayoutBuilder delegate;

        Builder(int startingAttributeIndex) {
            this.delegate = new VertexLayoutBuilder().setAttributeIndex(startingAttributeIndex);
        }

        /**
         * Appends at the builder's next attribute index; the overload below places an attribute at
         * an explicit index instead.
         */
        public Builder attribute(@NotNull String name, @NotNull VertexElementType type) {
            this.delegate.addElement(name, type);
            return this;
        }

        public Builder attribute(@NotNull String name, @NotNull VertexElementType type, int attributeIndex) {
            this.delegate.addElementAt(name, type, attributeIndex);
            return this;
        }

        public Builder byteOffset(int bytes) {
            this.delegate.addPadding(bytes);
            return this;
        }

        public Builder stride(int stride) {
            this.delegate.setStride(stride);
            return this;
        }

        public InstanceLayout build(int divisor) {
            return this.delegate.buildInstanced(divisor);
        }

        /**
         * Shorthand for a divisor of 1.
         */
        public InstanceLayout buildPerInstance() {
            return build(1);
        }
    }
}
