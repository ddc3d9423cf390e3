package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Renders into the given context at the given bounds.
 */
public interface RenderCallback extends Marker5 {
    /**
     * x and y give the origin, width and height the size; cornerRadii may be null.
     */
    void render(
            DrawContext context,
            float x,
            float y,
            float width,
            float height,
            @Nullable CornerRadii cornerRadii
    );
}
