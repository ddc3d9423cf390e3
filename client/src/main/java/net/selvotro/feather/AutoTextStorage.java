/*
 * Guice binds this to AutoTextStorageImpl unless another binding is given; it passes macros on and
 * requests reloads.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(AutoTextStorageImpl.class)
public interface AutoTextStorage {
    void setMacros(@NotNull Set<AutoTextMacro> macros);

    void reloadMacros();
}
