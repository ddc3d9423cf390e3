/*
 * A functional factory that builds a class_437 from an optional argument and may return null.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ScreenFactory<A> {
    @Nullable
    class_437 create(@Nullable A argument);
}
