package net.selvotro.feather;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A vertex layout for per-instance data in instanced rendering.
 *
 * <p>Instance layouts describe data that varies per-instance rather than per-vertex.</p>
 */
public final class InstanceLayout extends VertexLayout {

    /**
     * Always at least 1, enforced by the constructor.
     */
    private final int divisor;

    protected InstanceLayout(@NotNull List<VertexElement> elements, int stride, int divisor) {
        super(elements, stride);
        // The parent constructor runs first, so its own checks on elements and stride fire before
        // this one.
        if (divisor < 1) {
            throw new IllegalArgumentException("Instance layout divisor must be >= 1, got: " + divisor);
        }

        this.divisor = divisor;
    }

    /**
     * Gets this layout's instance divisor.
     *
     * @return The divisor value (1 for per-instance data)
     */
    public int getDivisor() {
        return this.divisor;
    }

    /**
     * Creates an instance layout builder with the specified starting attribute index.
     *
     * <p>When using instance layouts with vertex layouts, the instance layout must
     * start at an attribute index that follows the vertex layout to avoid conflicts.</p>
     *
     * @param startAttribIndex The starting attribute index for this layout
     * @return A new builder for constructing instance layouts
     */
    public static InstanceLayoutBuilder builder(int startAttribIndex) {
        return new InstanceLayoutBuilder(startAttribIndex);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class comparison means this method never treats a plain VertexLayout as equal,
        // even with identical elements and stride.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        InstanceLayout that = (InstanceLayout) o;
        return this.divisor == that.divisor;
    }

    @Override
    public int hashCode() {
        // Includes the divisor, matching equals: layouts that differ only in divisor are unequal
        // and usually hash apart, while equal layouts always hash alike.
        return Objects.hash(super.hashCode(), this.divisor);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FInstanceLayout{");
        sb.append("stride=").append(getStride());
        sb.append(", divisor=").append(this.divisor);
        sb.append(", elements=[");
        List<VertexElement> layoutElements = getElements();
        for (int i = 0; i < layoutElements.size(); i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(layoutElements.get(i));
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Builder for {@link InstanceLayout}.
     */
    public static final class InstanceLayoutBuilder {
        private final VertexLayoutBuilder layoutBuilder;

        InstanceLayoutBuilder(int startAttribIndex) {
            // Automatic attribute indices start at startAttribIndex rather than 0, so instance
            // attributes can follow the vertex attributes. MeshBuilder rejects overlapping slots
            // when an instanced mesh is built.
            this.layoutBuilder = new VertexLayoutBuilder().setNextAttribIndex(startAttribIndex);
        }

        /**
         * Adds an element to the layout with an automatically assigned attribute index.
         *
         * @param name The element name
         * @param type The element type
         * @return This builder
         */
        public InstanceLayoutBuilder addAttribute(@NotNull String name, @NotNull VertexElementType type) {
            this.layoutBuilder.addElement(name, type);
            return this;
        }

        /**
         * Adds an element to the layout at a specific attribute index.
         *
         * @param name            The element name
         * @param type            The element type
         * @param attributeIndex The explicit attribute slot index
         * @return This builder
         */
        public InstanceLayoutBuilder addAttributeWithSlot(@NotNull String name, @NotNull VertexElementType type, int attributeIndex) {
            this.layoutBuilder.addElementAt(name, type, attributeIndex);
            return this;
        }

        /**
         * Delegates to {@link VertexLayoutBuilder#addPadding(int)}.
         *
         * @param padding The padding size to add
         * @return This builder
         */
        public InstanceLayoutBuilder addPadding(int padding) {
            this.layoutBuilder.addPadding(padding);
            return this;
        }

        /**
         * Delegates to {@link VertexLayoutBuilder#setStride(int)}.
         *
         * @param stride The stride value
         * @return This builder
         */
        public InstanceLayoutBuilder setStride(int stride) {
            this.layoutBuilder.setStride(stride);
            return this;
        }

        /**
         * Builds the instance layout.
         *
         * @param divisor The instance divisor (1 for per-instance, 2+ for per-N-instances)
         * @return A new instance layout
         */
        public InstanceLayout build(int divisor) {
            return this.layoutBuilder.buildInstanced(divisor);
        }

        /**
         * Builds the instance layout with a divisor of 1.
         *
         * @return A new instance layout
         */
        public InstanceLayout build() {
            return build(1);
        }
    }
}
