package net.selvotro.feather;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A depth state, an optional blend state and a color mask. PLAIN has no blending, WITH_CATEGORY
 * adds alpha blending, and ALTERNATE always passes depth without writing it.
 */
public class RenderLayer {
    public static final RenderLayer PLAIN = new RenderLayer(DepthState.OTHER_COMPARE_WRITE, null, ColorMaskState.ALL);
    public static final RenderLayer WITH_CATEGORY = new RenderLayer(DepthState.OTHER_COMPARE_WRITE, BlendState.ALPHA_BLEND, ColorMaskState.ALL);
    public static final RenderLayer ALTERNATE = new RenderLayer(DepthState.ALWAYS_READ_ONLY, BlendState.ALPHA_BLEND, ColorMaskState.ALL);

    public final DepthState kind;
    public final @Nullable BlendState category;
    public final ColorMaskState mode;

    public final int hash;

    public RenderLayer(DepthState kind, @Nullable BlendState category, ColorMaskState mode) {
        this.kind = kind;
        this.category = category;
        this.mode = mode;
        // Computed once, because all three fields are final. Objects.hash accepts the null blend
        // state.
        this.hash = Objects.hash(kind, category, mode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return hashCode() == o.hashCode();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
