/*
 * Implements each ServiceActions method by making one call on one injected collaborator, and keeps
 * no state of its own. The calls do not follow the method names. resetAll only runs the cosmetic
 * sync, resetPositions the status sync and resetSettings the mod-state report. resetLayout
 * publishes pack state, resetTheme builds a snapshot, resetProfile builds the skin atlas and
 * resetOrdering sends the visible-sections packet.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
class ServiceActionsImpl implements ServiceActions {
    private final CosmeticSyncer cosmeticSyncer;
    private final SnapshotPublisher snapshotPublisher;
    private final StatusSyncer statusSyncer;
    private final ModStateReporter modStateReporter;
    private final PackStatePublisher packStatePublisher;
    private final SkinAtlasProvider skinAtlasProvider;
    private final ProfileSender profileSender;

    /**
     * The injector supplies all seven collaborators, and the singleton keeps them for its whole
     * lifetime.
     */
    @Inject
    ServiceActionsImpl(final CosmeticSyncer cosmeticSyncer,
            final SnapshotPublisher snapshotPublisher,
            final StatusSyncer statusSyncer,
            final ModStateReporter modStateReporter,
            final PackStatePublisher packStatePublisher,
            final SkinAtlasProvider skinAtlasProvider,
            ProfileSender profileSender) {
        this.cosmeticSyncer = cosmeticSyncer;
        this.snapshotPublisher = snapshotPublisher;
        this.statusSyncer = statusSyncer;
        this.modStateReporter = modStateReporter;
        this.packStatePublisher = packStatePublisher;
        this.skinAtlasProvider = skinAtlasProvider;
        this.profileSender = profileSender;
    }

    @Override
    public void resetAll() {
        cosmeticSyncer.sync();
    }

    @Override
    public void resetPositions() {
        statusSyncer.sync();
    }

    @Override
    public void resetSettings() {
        modStateReporter.reportModStates();
    }

    @Override
    public void resetLayout() {
        packStatePublisher.publishState();
    }

    @Override
    public void resetTheme() {
        snapshotPublisher.buildAndPublish();
    }

    @Override
    public void resetProfile() {
        skinAtlasProvider.buildAtlas();
    }

    @Override
    public void resetOrdering() {
        // Goes through ProfileSender, which reads the visible sections from ConfigManager and
        // opens them in the frontend.
        profileSender.send();
    }
}
