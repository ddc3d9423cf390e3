/*
 * Deprecated interface exposing one nullable value of a ModBase subtype.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

@Deprecated
public interface ValueHolder<T extends ModBase<?>> {

    @Nullable
    T getValue();
}
