package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Keyed slots, each either free or held by one widget.
 */
public interface SlotContainer {
    LayoutContainer getStore();

    ModuleWidget acquire(UiElement widget);

    void release(ModuleWidget handle);

    /**
     * Finds a widget slot.
     * @param key the key to find
     * @return the slot handle, or null if the slot is not found or is currently empty
     */
    @Nullable
    ModuleWidget find(UiElement key);

    /**
     * True when every added slot holds a widget.
     */
    boolean isFull();

    /**
     * adds a slot.
     * @param widget the slot key
     */
    void addKey(UiElement widget);

    void releaseAll();

    void reset();

    HudStyleSettings getRenderer();
}
