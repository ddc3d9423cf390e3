/*
 * Defines how an action is sent to a launcher target, either the Rust launcher or the frontend,
 * with optional typed callbacks for success and failure. Implementers supply only openWith, and
 * the default helpers fix the target and callbacks for the common cases.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Guice uses RequestDispatcher when no explicit binding for this interface exists.
 */
@ImplementedBy(RequestDispatcher.class)
public interface WindowLauncher {
    /**
     * Every helper routes to openWith. The plain variants pass null for both callbacks, so no
     * success or failure is delivered.
     */
    default void openInRust(@NotNull ActionProvider action) {
        this.openWith(action, null, null, LauncherType.RUST_LAUNCHER);
    }

    /**
     * S and F are inferred from the caller's callbacks, and nothing here ties them to the action
     * passed.
     */
    default <S extends ActionProvider, F extends ActionProvider> void openInRustWith(
        @NotNull ActionProvider action,
        @Nullable Consumer<S> onSuccess,
        @Nullable Consumer<F> onFailure
    ) {
        this.openWith(action, onSuccess, onFailure, LauncherType.RUST_LAUNCHER);
    }

    default void openInFrontend(@NotNull ActionProvider action) {
        this.openWith(action, null, null, LauncherType.FRONTEND);
    }

    default <S extends ActionProvider, F extends ActionProvider> void openInFrontendWith(
        @NotNull ActionProvider action,
        @Nullable Consumer<S> onSuccess,
        @Nullable Consumer<F> onFailure
    ) {
        this.openWith(action, onSuccess, onFailure, LauncherType.FRONTEND);
    }

    /**
     * This suits a target decided at runtime, so openIn(action, LauncherType.FRONTEND) does the
     * same as openInFrontend(action).
     */
    default void openIn(@NotNull ActionProvider action, @NotNull LauncherType launcherType) {
        this.openWith(action, null, null, launcherType);
    }

    <S extends ActionProvider, F extends ActionProvider> void openWith(
        @NotNull ActionProvider action,
        @Nullable Consumer<S> onSuccess,
        @Nullable Consumer<F> onFailure,
        @NotNull LauncherType launcherType
    );
}
