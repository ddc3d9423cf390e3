/*
 * Default implementation of ModSyncTasks that forwards each sync call to the injected singleton
 * syncer responsible for it. It holds no state of its own and imposes no order between calls, so
 * callers decide which pushes run and when. The syncers split modules by anchor id: order and
 * config sync cover unanchored modules, snapshot and settings sync cover anchored ones.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ModSyncTaskRunner implements ModSyncTasks {

    private final ModOrderSyncer modOrderSyncer;
    private final ModSnapshotBuilder modSnapshotBuilder;
    private final ProfileListSyncer profileListSyncer;
    private final ModConfigSyncer modConfigSyncer;
    private final CurrentProfileSyncer currentProfileSyncer;
    private final ModSettingsSyncer modSettingsSyncer;
    private final ModSelectionSyncer modSelectionSyncer;

    @Inject
    ModSyncTaskRunner(ModOrderSyncer modOrderSyncer, ModSnapshotBuilder modSnapshotBuilder, ProfileListSyncer profileListSyncer, ModConfigSyncer modConfigSyncer, CurrentProfileSyncer currentProfileSyncer, ModSettingsSyncer modSettingsSyncer, ModSelectionSyncer modSelectionSyncer) {
        this.modOrderSyncer = modOrderSyncer;
        this.modSnapshotBuilder = modSnapshotBuilder;
        this.profileListSyncer = profileListSyncer;
        this.modConfigSyncer = modConfigSyncer;
        this.currentProfileSyncer = currentProfileSyncer;
        this.modSettingsSyncer = modSettingsSyncer;
        this.modSelectionSyncer = modSelectionSyncer;
    }

    @Override
    public void syncModOrder() {
        this.modOrderSyncer.syncModOrder();
    }

    @Override
    public void syncProfiles() {
        this.profileListSyncer.syncProfiles();
    }

    @Override
    public void syncModConfigs() {
        this.modConfigSyncer.syncModConfigs();
    }

    @Override
    public void syncCurrentProfile() {
        this.currentProfileSyncer.syncCurrentProfile();
    }

    @Override
    public void syncModSnapshot() {
        this.modSnapshotBuilder.syncModSnapshot();
    }

    @Override
    public void syncModSettings() {
        this.modSettingsSyncer.syncModSettings();
    }

    @Override
    public void syncModSelection() {
        this.modSelectionSyncer.syncModSelection();
    }
}
