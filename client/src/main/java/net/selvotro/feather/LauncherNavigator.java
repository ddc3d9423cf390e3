package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_642;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks the launcher to open one of its pages: over IPC while the launcher is
 * active, otherwise by starting the activation command passed in through
 * system properties. Does nothing unless {@code wish.ipc.enabled} is set.
 */
@Singleton
public class LauncherNavigator implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("LauncherNavigator");

    private static final String IPC_ENABLED_PROPERTY = "wish.ipc.enabled";

    private static final String SCHEMA_PROPERTY = "wish.launcher.activation.schema";

    /**
     * Only schema 1 is understood; any other value disables relaunching.
     */
    private static final int SUPPORTED_SCHEMA = 1;

    private static final String COMMAND_PROPERTY = "wish.launcher.activation.command";

    private static final String COMMAND_COUNT_PROPERTY = "wish.launcher.activation.command.count";

    private static final String TARGET_PLACEHOLDER = "{target}";

    public enum LauncherTarget {
        STORE("store"),
        WARDROBE("wardrobe"),
        CHAT("chat"),
        MCPVP_HOMEPAGE("mcpvp-homepage"),
        THEMES("themes");

        final String wire;

        LauncherTarget(String wire) {
            this.wire = wire;
        }

        /**
         * Needs an exact, case-sensitive match on the wire name; an unknown name gives null.
         */
        @Nullable
        public static LauncherTarget fromString(@NotNull String wire) {
            for (LauncherTarget target : values()) {
                if (target.wire.equals(wire)) {
                    return target;
                }
            }
            return null;
        }
    }

    private final MessageSender messagingHandler;
    private final HandleGroup subscriptions = new HandleGroup();
    private final boolean ipcEnabled;

    /**
     * Starts equal to ipcEnabled. Only markLauncherInactive changes it, and nothing here sets it
     * back to true.
     */
    private volatile boolean launcherActive;

    private final BehaviorSubject<Boolean> activeSubject;

    /**
     * Relaunch command tokens, with the "{target}" placeholder still in place,
     * or empty when the properties were absent, unsupported or malformed.
     */
    private final List<String> activationCommand;

    @Inject
    LauncherNavigator(MessageSender outgoingMessagingHandler) {
        this.messagingHandler = outgoingMessagingHandler;
        this.ipcEnabled = Boolean.getBoolean(IPC_ENABLED_PROPERTY);
        this.launcherActive = this.ipcEnabled;
        // A BehaviorSubject hands its latest value to each new subscriber, so observers see the
        // current state at once.
        this.activeSubject = BehaviorSubject.createDefault(this.launcherActive);
        this.activationCommand = readActivationCommand();

        // Tell the launcher which server the player joined ("local" without server data)
        // and clear it again on leave.
        this.subscriptions.addHandle(
            PlayerHandlerListener.joinEvent.subscribe((x, y) -> {
                class_642 serverData = y.method_45734();
                String serverIp = serverData == null ? "local" : serverData.field_3761;
                outgoingMessagingHandler.sendToRustLauncher(new ServerAddressEvent(serverIp));
            })
        );
        this.subscriptions.addHandle(
            PlayerHandlerListener.leaveEvent.subscribe((x, y) ->
                outgoingMessagingHandler.sendToRustLauncher(new ServerAddressEvent(null))
            )
        );
    }

    @Override
    public void close() {
        this.subscriptions.close();
    }

    public boolean isLauncherActive() {
        return this.launcherActive;
    }

    /**
     * For observing the launcher availability state
     */
    public Observable<Boolean> activeObservable() {
        // Repeated calls to markLauncherInactive reach observers only once.
        return this.activeSubject.distinctUntilChanged();
    }

    /**
     * Asks the launcher to open {@code target}, relaunching it when it is not
     * active. Returns false when IPC is disabled.
     */
    public boolean launch(@NotNull LauncherTarget target) {
        if (!this.ipcEnabled) {
            return false;
        }

        // With IPC enabled but the launcher gone, a message would go unanswered, so the launcher
        // is started with the target instead.
        if (!this.launcherActive) {
            return relaunchLauncher(target);
        }

        this.messagingHandler.sendToRustLauncher(new NavigationAction(target.wire));
        return true;
    }

    /**
     * Starts the activation command with the target substituted for the placeholder.
     */
    private boolean relaunchLauncher(@NotNull LauncherTarget target) {
        if (this.activationCommand.isEmpty()) {
            Assertions.fail(
                "Trying to relaunch launcher for {} but no activation command is available",
                target
            );
            return false;
        }

        List<String> command = new ArrayList<>(this.activationCommand.size());
        for (String token : this.activationCommand) {
            // Replaces every placeholder in every token. For example, "--open={target}" with STORE
            // becomes "--open=store".
            command.add(token.replace(TARGET_PLACEHOLDER, target.wire));
        }

        try {
            // start does not wait for the process. True means it was started, not that the page
            // opened.
            new ProcessBuilder(command).start();
            return true;
        } catch (IOException e) {
            LOGGER.warn("Failed to relaunch Wish launcher for {}", target, e);
            return false;
        }
    }

    /**
     * Marks the launcher as inactive and notifies observers.
     */
    public void markLauncherInactive() {
        // Clears the flag even when IPC is disabled, and emits false every time it is called.
        this.launcherActive = false;
        this.activeSubject.onNext(false);
    }

    /**
     * Reads the activation command from system properties; returns an empty
     * list for an absent or unsupported schema, a missing, unparsable or
     * non-positive count, or any missing token.
     */
    private static List<String> readActivationCommand() {
        String rawSchema = System.getProperty(SCHEMA_PROPERTY);
        if (rawSchema == null) {
            return Collections.emptyList();
        }

        int schema;
        try {
            schema = Integer.parseInt(rawSchema);
        } catch (NumberFormatException e) {
            LOGGER.warn("{} is not a number: {}", SCHEMA_PROPERTY, rawSchema);
            return Collections.emptyList();
        }

        if (schema != SUPPORTED_SCHEMA) {
            LOGGER.warn("Unsupported launcher activation schema {}; expected {}",
                schema, SUPPORTED_SCHEMA);
            return Collections.emptyList();
        }

        String rawCount = System.getProperty(COMMAND_COUNT_PROPERTY);
        int count;
        try {
            // A missing count property reaches parseInt as null, which throws
            // NumberFormatException and is handled by the same branch.
            count = Integer.parseInt(rawCount);
        } catch (NumberFormatException e) {
            LOGGER.warn("{} is not a number: {}", COMMAND_COUNT_PROPERTY, rawCount);
            return Collections.emptyList();
        }

        if (count < 1) {
            LOGGER.warn("{} is not positive: {}", COMMAND_COUNT_PROPERTY, count);
            return Collections.emptyList();
        }

        List<String> command = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Tokens come from properties numbered 0 to count-1. One missing token discards the
            // whole command rather than running a partial one.
            String token = System.getProperty(COMMAND_PROPERTY + "." + i);
            if (token == null) {
                LOGGER.warn("Missing launcher activation command token {} of {}", i, count);
                return Collections.emptyList();
            }
            command.add(token);
        }

        return command;
    }
}
