/*
 * Delegates saveAll to MacroFileWriter, which sends the set as a MacroSyncMessage, and reload to
 * MacroReloader, which sends OpenAutoTextMenuMessage; neither touches the macro file.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class MacroPersistenceImpl implements MacroPersistence {
  private final MacroFileWriter writer;
  private final MacroReloader reloader;
  @Inject
  MacroPersistenceImpl(MacroFileWriter writer, MacroReloader reloader) {
    this.writer = writer;
    this.reloader = reloader;
  }

  @Override
  public void saveAll(@NotNull Set<Macro> macros) {
    this.writer.sendMacros(macros);
  }

  @Override
  public void reload() {
    this.reloader.sendReloadRequest();
  }
}
