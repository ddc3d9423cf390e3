package net.selvotro.feather;

import java.util.Arrays;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Debug command driving the server overlay by hand, as the server's overlay messages would:
 * {@code open <frame> <url>}, {@code remove <frame>}, {@code focus <frame> <true|false>},
 * {@code visible <frame> <true|false>}, {@code message <frame> <text>} and {@code close}.
 */
class CommandRegistrar3 extends CommandBase {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("OverlayCommand");

    private final OverlayManager overlayManager;

    CommandRegistrar3(OverlayManager overlayManager) {
        super("featheroverlay");
        this.overlayManager = overlayManager;
    }

    @Override
    public void execute(@NotNull String[] args) {
        String action = args.length > 0 ? args[0] : "";
        switch (action) {
            case "open" -> {
                if (args.length < 3) {
                    usage();
                    return;
                }
                this.overlayManager.openFrame(args[1], args[2]);
            }
            case "remove" -> {
                if (args.length < 2) {
                    usage();
                    return;
                }
                this.overlayManager.removeFrame(args[1]);
            }
            case "focus" -> {
                if (args.length < 3) {
                    usage();
                    return;
                }
                this.overlayManager.setFrameFocus(args[1], Boolean.parseBoolean(args[2]));
            }
            case "visible" -> {
                if (args.length < 3) {
                    usage();
                    return;
                }
                this.overlayManager.setFrameVisible(args[1], Boolean.parseBoolean(args[2]));
            }
            case "message" -> {
                if (args.length < 3) {
                    usage();
                    return;
                }
                // The rest of the arguments is the message, joined back with single spaces.
                this.overlayManager.postMessage(args[1], String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
            }
            case "close" -> this.overlayManager.close();
            default -> usage();
        }
    }

    private static void usage() {
        LOGGER.info("Usage: featheroverlay open <frame> <url> | remove <frame> | focus <frame> <true|false>"
                + " | visible <frame> <true|false> | message <frame> <text> | close");
    }
}
