/*
 * Declares a sprite atlas keyed by UiElement: add, look up (findSprite may return null), remove,
 * clear, reset, and read layout and stats.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface AtlasManager2 {
    SpacedLinearLayout getState();

    AtlasSprite getSprite(UiElement resource);

    void addSprite(AtlasSprite atlasSprite);

    @Nullable
    AtlasSprite findSprite(UiElement info);

    boolean isEmpty();

    void removeSprite(UiElement resource);

    void clearAll();

    void reset();

    BackgroundSettings getStats();
}
