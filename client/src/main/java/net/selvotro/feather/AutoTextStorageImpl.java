/*
 * setMacros forwards the set to MacroSetPublisher.publishMacros, while reloadMacros passes no
 * macros and only calls MacroResetNotifier.notifyReset.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class AutoTextStorageImpl implements AutoTextStorage {
    private final MacroSetPublisher macroStore;
    private final MacroResetNotifier resetAction;

    @Inject
    AutoTextStorageImpl(MacroSetPublisher macroStore, MacroResetNotifier resetAction) {
        this.macroStore = macroStore;
        this.resetAction = resetAction;
    }

    @Override
    public void setMacros(@NotNull Set<AutoTextMacro> macros) {
        this.macroStore.publishMacros(macros);
    }

    @Override
    public void reloadMacros() {
        this.resetAction.notifyReset();
    }
}
