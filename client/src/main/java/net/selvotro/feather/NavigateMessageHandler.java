/*
 * Handles NAVIGATE messages and answers through exactly one of the success or failure callbacks on
 * every path. The checks run in this order: frontend only, then store, then launcher connection,
 * then unknown target. So the store opens even without a launcher, and an unknown target with no
 * launcher reports "launcher not connected".
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class NavigateMessageHandler implements MessageHandler<NavigationAction, CallbackMessage2, CallbackMessage> {
    private final LauncherNavigator launcherNavigator;
    private final StoreDispatcher storeDispatcher;

    @Inject
    NavigateMessageHandler(LauncherNavigator launcherNavigator, StoreDispatcher storeDispatcher) {
        this.launcherNavigator = launcherNavigator;
        this.storeDispatcher = storeDispatcher;
    }

    @Override
    public void handle(NavigationAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure, LauncherType location) {
        // This message type is only for the frontend
        if (location != LauncherType.FRONTEND) {
            failure.accept(new CallbackMessage("navigate can only be relayed for the frontend"));
            return;
        }

        // Gives null for an unrecognised target; that case is handled only after the connection
        // check.
        LauncherNavigator.LauncherTarget target = LauncherNavigator.LauncherTarget.fromString(message.getTarget());

        // The store is opened directly, without going through the launcher
        if (target == LauncherNavigator.LauncherTarget.STORE) {
            this.storeDispatcher.openStore();
            success.accept(new CallbackMessage2("success"));
            return;
        }

        // Other targets require that the launcher is connected
        if (!this.launcherNavigator.isLauncherActive()) {
            failure.accept(new CallbackMessage("launcher not connected"));
            return;
        }

        if (target == null) {
            failure.accept(new CallbackMessage("unknown navigate target: " + message.getTarget()));
            return;
        }

        // At this point the target is known, is not STORE, and the launcher is active.
        this.launcherNavigator.launch(target);
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.NAVIGATE;
    }
}
