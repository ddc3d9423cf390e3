package net.selvotro.feather;

import java.net.URI;
import java.util.Optional;
import java.util.UUID;

import backend.Backend;

import net.minecraft.class_310;
import net.minecraft.class_320;

import wish.client.account.WishAccountSyncManager;

/**
 * The client signed in to a backend replacement started for one test, at the base ApiEndpoint reads: the game's session
 * is the account's player, and the client's own core API passes the backend's join check as the start does.
 */
final class SignedInClient implements AutoCloseable {
    final Backend backend;
    final class_310 client = new class_310();
    final WishAccessTokenManager tokens = new WishAccessTokenManager(null, () -> this.core, null);
    CoreApiImpl core;
    final ApiClient2 http = new ApiClient2(this.tokens);
    final ApiClient api;
    /** The signed-in player's user id. */
    final String me = WishAccountSyncManager.getInstance().getUuid();

    SignedInClient() throws Exception {
        this.client.field_1726 = new class_320(WishAccountSyncManager.getInstance().getUsername(), UUID.fromString(this.me),
                "access-token", Optional.empty(), Optional.empty());
        this.backend = Backend.start(URI.create(ApiEndpoint.getBaseUrl()).getPort(), false, this.client.method_73361().comp_837());
        this.core = new CoreApiImpl(this.client, new SessionStore(this.tokens), null);
        // The client entrypoint's canned responses (installed when another test runs the start) would answer in place
        // of the backend.
        ApiClient.setCannedResponses(null);
        this.api = new ApiClient(this.http, this.core);
        this.core.load();
    }

    @Override
    public void close() {
        this.backend.close();
    }
}
