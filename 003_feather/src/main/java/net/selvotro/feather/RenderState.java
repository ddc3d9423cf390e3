/*
 * Immutable pair of optional cosmetic payloads plus an enabled flag, assembled through a fluent
 * builder.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the primary and secondary cosmetic payloads and whether rendering is enabled.
 */
public class RenderState {
    @Nullable
    public final CosmeticPayload primaryItem;

    @Nullable
    public final CosmeticPayload secondaryItem;

    public final boolean enabled;

    public RenderState(@Nullable CosmeticPayload primaryItem, @Nullable CosmeticPayload secondaryItem, boolean enabled) {
        this.primaryItem = primaryItem;
        this.secondaryItem = secondaryItem;
        this.enabled = enabled;
    }

    public static class RenderStateBuilder {
        /**
         * create does not make a new builder; it resets and returns this single static instance,
         * so every caller of create works on the same fields. build copies the current fields into
         * a new RenderState.
         */
        private static RenderStateBuilder defaultBuilder = new RenderStateBuilder();
        /**
         * After create, the default primary payload is SolidColor(-1) and the secondary is null.
         */
        private static final CosmeticPayload emptyItem = new SolidColor(-1);

        @Nullable
        private CosmeticPayload secondary;

        @Nullable
        private CosmeticPayload primary;

        private boolean enabled;

        public static RenderStateBuilder create() {
            return defaultBuilder.setEnabled(false).setPrimary(emptyItem).setSecondary(null);
        }

        public RenderStateBuilder setPrimary(@Nullable CosmeticPayload primary) {
            this.primary = primary;
            return this;
        }

        public RenderStateBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public RenderStateBuilder setSecondary(@Nullable CosmeticPayload secondary) {
            this.secondary = secondary;
            return this;
        }

        /**
         * Replaces any earlier secondary payload with a SolidColor of the given colour.
         */
        public RenderStateBuilder setSecondaryColor(int color) {
            this.secondary = new SolidColor(color);
            return this;
        }

        public RenderState build() {
            return new RenderState(primary, secondary, enabled);
        }
    }
}
