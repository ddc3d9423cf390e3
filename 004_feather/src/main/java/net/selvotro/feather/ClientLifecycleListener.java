package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Each lifecycle call forwards to one collaborator: enable sends a heartbeat, disable updates
 * client state, and reload runs a sync.
 */
@Singleton
public class ClientLifecycleListener implements AudioSessionController {
    private final HeartbeatSender keybinds;
    private final ClientStateHandler clientState;
    private final SnapshotSyncer configSaver;

    @Inject
    ClientLifecycleListener(
        HeartbeatSender keybinds,
        ClientStateHandler clientState,
        SnapshotSyncer configSaver
    ) {
        this.keybinds = keybinds;
        this.clientState = clientState;
        this.configSaver = configSaver;
    }

    @Override
    public void enable() {
        keybinds.sendHeartbeat();
    }

    @Override
    public void disable() {
        clientState.update();
    }

    @Override
    public void reload() {
        configSaver.sync();
    }
}
