/*
 * Singleton that tells the frontend which collection to show by sending actions through
 * WindowLauncher.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CollectionManager {

    private final WindowLauncher repository;

    @Inject
    CollectionManager(WindowLauncher repository) {
        this.repository = repository;
    }

    public void resetCollection() {
        this.repository.openInFrontend(new StoreTargetAction(null));
    }

    public void setCollection(UUID uuid) {
        // A null UUID gives a null identifier instead of one tagged "collection", and the packet
        // is still sent.
        TypedIdentifier typedId = uuid == null ? null : new TypedIdentifier("collection", uuid);
        this.repository.openInFrontend(new ServerCosmeticsPacket(typedId));
    }

}
