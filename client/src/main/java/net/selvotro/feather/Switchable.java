/*
 * Models an on/off state with a toggle. isInactive is simply the negation of isActive.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Contract;

public interface Switchable {
    @Contract(pure = true)
    default boolean isInactive() {
        return !isActive();
    }

    @Contract(pure = true)
    boolean isActive();

    @Contract(mutates = "this")
    void toggle();
}
