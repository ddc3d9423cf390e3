/*
 * Immutable width and height pair. Its name is not built from the two numbers; it comes from
 * KeyCodes.getKeyName looking up this instance.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class Dimensions2 {
    private final int width;
    private final int height;

    public Dimensions2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public @NotNull String getName() {
        return KeyCodes.getKeyName(this);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
