/*
 * Routes messages to a launcher-side destination named by a LauncherType. Every default overload
 * funnels into the one abstract send, passing null for each callback it does not take, so an
 * implementation only has to handle send. Guice's @ImplementedBy makes ActionDispatcher the
 * binding used when no explicit one is configured.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ImplementedBy(ActionDispatcher.class)
public interface MessageSender {

    /**
     * Fire-and-forget: both callbacks are null, so no reply handler is passed on from here.
     */
    default void sendToRustLauncher(@NotNull ActionProvider message) {
        this.send(message, null, null, LauncherType.RUST_LAUNCHER);
    }

    /**
     * S and F are inferred from the caller's consumers and handed to send unchanged.
     */
    default <S extends ActionProvider, F extends ActionProvider> void sendToRustLauncher(@NotNull ActionProvider message, @Nullable Consumer<S> successCallback, @Nullable Consumer<F> failureCallback) {
        this.send(message, successCallback, failureCallback, LauncherType.RUST_LAUNCHER);
    }

    default void sendToFrontend(@NotNull ActionProvider message) {
        this.send(message, null, null, LauncherType.FRONTEND);
    }

    default <S extends ActionProvider, F extends ActionProvider> void sendToFrontend(@NotNull ActionProvider message, @Nullable Consumer<S> successCallback, @Nullable Consumer<F> failureCallback) {
        this.send(message, successCallback, failureCallback, LauncherType.FRONTEND);
    }

    /**
     * Generic form of the two shorthands above, for a destination chosen at run time.
     */
    default void sendTo(@NotNull ActionProvider message, @NotNull LauncherType location) {
        this.send(message, null, null, location);
    }

    <S extends ActionProvider, F extends ActionProvider> void send(@NotNull ActionProvider message, @Nullable Consumer<S> successCallback, @Nullable Consumer<F> failureCallback, @NotNull LauncherType location);

}
