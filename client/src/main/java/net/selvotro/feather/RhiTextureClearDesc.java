package net.selvotro.feather;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.jetbrains.annotations.Nullable;

/**
 * Describes how to clear a texture: which color and/or depth to write,
 * and an optional region restricting the clear.
 *
 * <p>At least one of {@code clearColor} or {@code clearDepth} must be
 * set; {@link #validate()} enforces that.
 */
@Getter
@ToString
@EqualsAndHashCode
@Builder(toBuilder = true)
public final class RhiTextureClearDesc {
    @Nullable
    private final ClearStates.Color2 clearColor;
    @Nullable
    private final ClearStates.DepthStencil clearDepth;
    /**
     * -1 marks a coordinate as unset. A region with any coordinate truly equal to -1 therefore
     * cannot be expressed.
     */
    @Builder.Default
    private final int x = -1;
    @Builder.Default
    private final int y = -1;
    @Builder.Default
    private final int width = -1;
    @Builder.Default
    private final int height = -1;

    /** Returns true if a full region (x, y, width, height all other than -1) is set. */
    public boolean hasViewport() {
        // viewport(0, 0, 0, 0) counts as a region, since only -1 is excluded. A builder that never
        // calls viewport leaves all four at -1, which gives false.
        return this.x != -1 && this.y != -1
            && this.width != -1 && this.height != -1;
    }

    /**
     * Throws {@link ConfigException} if both {@code clearColor}
     * and {@code clearDepth} are null.
     */
    public void validate() throws ConfigException {
        // build() does not call this, so a description with neither clear set can be built; call
        // validate before using it.
        if (clearColor == null && clearDepth == null) {
            throw new ConfigException("clear color or depth required");
        }
    }

    public static class RhiTextureClearDescBuilder {
        // Single coordinates are private; callers set the region through viewport()
        private RhiTextureClearDescBuilder x(int x) {
            // Lombok's @Builder.Default pairs each field with $value and $set fields. build() uses
            // $value only when $set is true and otherwise falls back to -1.
            this.x$value = x;
            this.x$set = true;
            return this;
        }

        private RhiTextureClearDescBuilder y(int y) {
            this.y$value = y;
            this.y$set = true;
            return this;
        }

        private RhiTextureClearDescBuilder width(int width) {
            this.width$value = width;
            this.width$set = true;
            return this;
        }

        private RhiTextureClearDescBuilder height(int height) {
            this.height$value = height;
            this.height$set = true;
            return this;
        }

        /**
         * Setting all four together keeps partial regions out unless a -1 is passed explicitly.
         */
        public RhiTextureClearDescBuilder viewport(int x, int y, int width, int height) {
            this.x$value = x;
            this.x$set = true;
            this.y$value = y;
            this.y$set = true;
            this.width$value = width;
            this.width$set = true;
            this.height$value = height;
            this.height$set = true;
            return this;
        }
    }
}
