/*
 * Holds an optional blend state and a colour write mask as an immutable Lombok value. Its builder
 * can be copied and turned into a UniformColorBlendState. DEFAULT is the state built with nothing
 * set. Both toString methods report it under the name ColorBlendAttachmentState.
 */
package net.selvotro.feather;

import lombok.Builder;
import lombok.Value;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;

@Value
@Builder(builderClassName = "ColorBlendAttachmentStateBuilder", toBuilder = true)
@NotNullByDefault
public class Swatch {

    /**
     * Built from an empty builder, so blendState is null and writeMask is ALL.
     */
    public static final UniformColorBlendState DEFAULT = builder().toState();
    @Nullable
    public BlendState blendState;

    /**
     * Builder.Default makes the builder fall back to ALL when writeMask is never set. Lombok keeps
     * an explicitly set value in writeMask$value, which the builder's toString reads.
     */
    @Builder.Default
    public ColorComponents writeMask = ColorComponents.ALL;

    public static ColorBlendAttachmentStateBuilder builder() {
        return new ColorBlendAttachmentStateBuilder();
    }

    @Override
    public String toString() {
        return "ColorBlendAttachmentState(blendState=" + getBlendState() + ", writeMask=" + getWriteMask() + ")";
    }

    public static class ColorBlendAttachmentStateBuilder implements Cloneable {
        /**
         * Makes a shallow field copy through Object.clone, so a preset builder can be branched
         * without changing the original. The catch does not trigger, since the class implements
         * Cloneable.
         */
        public ColorBlendAttachmentStateBuilder copy() {
            try {
                return (ColorBlendAttachmentStateBuilder) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public UniformColorBlendState toState() {
            return new UniformColorBlendState(build());
        }

        @Override
        public String toString() {
            return "ColorBlendAttachmentState.ColorBlendAttachmentStateBuilder(blendState=" + blendState
                    + ", writeMask$value=" + writeMask$value + ")";
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }
}
