package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Each session phase calls exactly one collaborator, once per call.
 */
@Singleton
public class KeyBindingResetter implements SessionHandler {

    private final ActionSender pushToTalkBinding;
    private final CatalogPublisher muteBinding;
    private final ModListUpdater deafenBinding;

    @Inject
    KeyBindingResetter(ActionSender pushToTalkBinding, CatalogPublisher muteBinding,
                       ModListUpdater deafenBinding) {
        this.pushToTalkBinding = pushToTalkBinding;
        this.muteBinding = muteBinding;
        this.deafenBinding = deafenBinding;
    }

    @Override
    public void start() {
        this.pushToTalkBinding.sendDefault();
    }

    @Override
    public void stop() {
        this.muteBinding.publishCatalog();
    }

    @Override
    public void reload() {
        this.deafenBinding.publishModList();
    }
}
