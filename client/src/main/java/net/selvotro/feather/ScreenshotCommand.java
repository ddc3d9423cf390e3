package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collections;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * The screenshot chat command: {@code copy <file>} copies a saved screenshot to the clipboard,
 * {@code upload <file>} copies its share link. Registered by {@link ScreenshotModule} on each
 * command registration.
 */
@Singleton
public class ScreenshotCommand extends CommandBase {
    private final ScreenshotManager screenshots;
    private final TaskScheduler scheduler;

    @Inject
    ScreenshotCommand(ScreenshotManager screenshots, TaskScheduler scheduler) {
        super("wishscreenshot", Collections.<String>emptyList());
        this.screenshots = screenshots;
        this.scheduler = scheduler;
    }

    /** Registers the command with the dispatcher. */
    public void execute(@NotNull CommandDispatcher<?> dispatcher) {
        this.register(dispatcher);
    }

    @Override
    public void execute(@NotNull String[] args) {
        // Needs an action and a file name; the file name may contain spaces.
        if (args.length < 2) {
            return;
        }
        String fileName = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "copy":
                this.screenshots.copyToClipboard(fileName);
                break;
            case "upload":
                this.scheduler.runInBackground(() -> Platform2.setClipboardText(this.screenshots.getShareLink(fileName)));
                break;
            default:
                break;
        }
    }
}
