/*
 * Immutable description of how polygons are rasterized, created with a Lombok builder: fill mode
 * and back-face culling unless set, and an optional depth bias.
 */
package net.selvotro.feather;

import lombok.Builder;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

/**
 * <p>Rasterization State model.</p>
 */
@Value
@Builder(builderClassName = "RasterizationStateBuilder", toBuilder = true)
public class RasterizationState {
    /**
     * Built with no setter calls, so it holds FILL, BACK and a null depth bias.
     */
    public static final RasterizationState DEFAULT = RasterizationState.builder().build();
    @Builder.Default
    private final PolygonMode polygonMode = PolygonMode.FILL;
    @Builder.Default
    private final CullMode cullMode = CullMode.BACK;
    @Nullable
    private final DepthBias depthBias;

    public static class RasterizationStateBuilder implements Cloneable {
        /**
         * Uses Object.clone, so the copy shares field values with this builder and can be changed
         * on its own.
         */
        public RasterizationStateBuilder copy() {
            try {
                return (RasterizationStateBuilder) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }
}
