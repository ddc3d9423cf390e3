/*
 * Contract for acquiring, finding, releasing and removing render handles per widget, with flush,
 * reset, emptiness and stats queries.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public interface ResourceManager {
    ThicknessFlowLayout getDevice();

    RenderHandle acquire(Widget node);

    void release(RenderHandle lease);

    @Nullable RenderHandle find(Widget node);

    boolean isEmpty();

    void remove(Widget node);

    void flush();

    void reset();

    BackgroundConfig getStats();
}
