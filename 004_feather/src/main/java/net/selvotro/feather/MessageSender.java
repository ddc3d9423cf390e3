/*
 * Outbound message interface whose default methods all funnel into the four-argument send,
 * differing only in target and callbacks. Methods without an explicit target go to
 * LauncherType.RUST_LAUNCHER, the sendToFrontend variants go to FRONTEND, and the callback-less
 * forms pass null for both consumers. Guice uses MessageDispatcher2 when no explicit binding
 * exists.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ImplementedBy(MessageDispatcher2.class)
public interface MessageSender {

    default void send(@NotNull ConfigEntry entry) {
        this.send(entry, null, null, LauncherType.RUST_LAUNCHER);
    }

    /**
     * The caller chooses S and F, so nothing here checks the callback types against what the
     * implementation delivers.
     */
    default <S extends ConfigEntry, F extends ConfigEntry> void sendToLauncher(@NotNull ConfigEntry entry, @Nullable Consumer<S> success, @Nullable Consumer<F> error) {
        this.send(entry, success, error, LauncherType.RUST_LAUNCHER);
    }

    default void sendToFrontend(@NotNull ConfigEntry entry) {
        this.send(entry, null, null, LauncherType.FRONTEND);
    }

    default <S extends ConfigEntry, F extends ConfigEntry> void sendToFrontendWithCallbacks(@NotNull ConfigEntry entry, @Nullable Consumer<S> success, @Nullable Consumer<F> error) {
        this.send(entry, success, error, LauncherType.FRONTEND);
    }

    default void send(@NotNull ConfigEntry entry, @NotNull LauncherType launcherType) {
        this.send(entry, null, null, launcherType);
    }

    <S extends ConfigEntry, F extends ConfigEntry> void send(@NotNull ConfigEntry entry, @Nullable Consumer<S> success, @Nullable Consumer<F> error, @NotNull LauncherType launcherType);

}
