/*
 * Syncs macros with the frontend; Guice binds it to MacroPersistenceImpl unless another binding is
 * given.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(MacroPersistenceImpl.class)
public interface MacroPersistence {
  void saveAll(@NotNull Set<Macro> macros);
  void reload();
}
