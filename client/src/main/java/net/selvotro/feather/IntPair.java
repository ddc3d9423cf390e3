/*
 * Holds two ints and resolves a display name by passing them, in order, into a KeyCodeMapping that
 * is looked up through KeyNames.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class IntPair {

    private final int width;
    private final int height;

    public IntPair(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @NotNull
    public String getName() {
        return KeyNames.getKeyName(new KeyCodeMapping(width, height));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
