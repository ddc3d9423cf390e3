/*
 * Contract for a connection that exposes its state as a current flag and as an RxJava Observable
 * of Boolean values, plus request methods that return CompletableFuture results. Busy and offline
 * default to false.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public interface GameConnection {

    boolean isConnected();

    Observable<Boolean> connectionState();

    default boolean isBusy() {
        return false;
    }

    CompletableFuture<ThemeShelf> fetchProfile();

    CompletableFuture<ThemeDraft> fetchAccount(String canonicalId);

    CompletableFuture<JsonObject> sendRequest(JsonObject body);

    CompletableFuture<ThemeFix> fetchSettings(JsonObject request);

    CompletableFuture<JsonObject> fetchMedia(String collection,
            @Nullable String id);

    CompletableFuture<ThemeSaved> fetchItem(ThemeSaveRequest request);

    default boolean isOffline() {
        return false;
    }

    /** Refuses by default with an {@code UNAVAILABLE} error. */
    default CompletableFuture<SlotUsage> requestRef(final String ref) {
        // The future is failed before it is returned, so join throws a CompletionException
        // wrapping the ApiException and no request is made.
        final CompletableFuture<SlotUsage> refused = new CompletableFuture<>();
        refused.completeExceptionally(new ApiException("UNAVAILABLE"));
        return refused;
    }

    void disconnect();
}
