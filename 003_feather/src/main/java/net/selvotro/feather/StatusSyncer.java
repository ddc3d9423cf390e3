/*
 * A single injected object; each sync call reads the disabled mods from ModStateService, wraps
 * them in a DisabledModsMessage and passes it to WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class StatusSyncer {
    private final ModStateService source;
    private final WindowLauncher sink;
    @Inject
    StatusSyncer(ModStateService service, WindowLauncher launcher) {
        this.source = service;
        this.sink = launcher;
    }
    public void sync() {
        var mods = this.source.getDisabledMods();
        var message = new DisabledModsMessage(mods);
        this.sink.openInFrontend(message);
    }
}
