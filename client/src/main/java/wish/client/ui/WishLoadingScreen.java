/*
 * Wraps another screen, the delegate, while a world loads or a server connection runs, forwarding
 * ticks and resizes to it and deciding when to leave. Static volatile fields hold the target
 * server's name, address and icon, plus last-known copies that outlive clearTargetServer. Two
 * static flags, disconnecting and cancelledByUser, are changed through the static setters and read
 * by the tick. Each tick refreshes the last-known values from method_1558 and ticks the delegate
 * and the page. It then either finishes a pending disconnect, enters the world once chunks are
 * ready or three ticks pass, or counts toward a 300-tick timeout. When the page exists, it handles
 * cancel.
 */
package wish.client.ui;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_642;
import net.minecraft.class_8671;

import wish.client.ui.page.WishLoadingPage;

public class WishLoadingScreen extends FlowScreen {
    /**
     * Not final: setDelegateScreen replaces it and also forwards the new delegate to the page.
     */
    private class_437 delegateScreen;
    private final class_437 parentScreen;
    private final String title;
    private final String detail;
    private WishLoadingPage page;

    /**
     * All three counters start at zero for each instance. worldReadyTicks also lets method_25394
     * leave before the tick does.
     */
    private int worldReadyTicks = 0;
    private int disconnectTicks = 0;
    private int timeoutTicks = 0;
    /**
     * clearTargetServer resets the target values. The lastKnown values are only ever overwritten
     * with non-null data, so they keep the most recent server details after a connection ends.
     */
    private static volatile String targetServerName = null;
    private static volatile String targetServerAddress = null;
    private static volatile byte[] targetServerIconBytes = null;
    private static volatile String lastKnownServerName = null;
    private static volatile String lastKnownServerAddress = null;
    private static volatile byte[] lastKnownServerIconBytes = null;
    private static volatile boolean disconnecting = false;
    private static volatile boolean cancelledByUser = false;

    public static void markDisconnecting(boolean b) {
        disconnecting = b;
    }

    public static boolean isDisconnecting() {
        return disconnecting;
    }

    public static void markCancelledByUser(boolean b) {
        cancelledByUser = b;
    }

    public static boolean isCancelledByUser() {
        return cancelledByUser;
    }

    public static void setTargetServer(String name, String address) {
        setTargetServer(name, address, null);
    }

    /**
     * Blank or whitespace-only strings become null and all others are trimmed. Example: name "
     * Lobby  " and address "" store "Lobby" and null, set lastKnownServerName to "Lobby" and leave
     * lastKnownServerAddress as it was. A null or empty icon keeps the earlier target icon instead
     * of clearing it.
     */
    public static void setTargetServer(String name, String address, byte[] iconBytes) {
        targetServerName = name == null || name.trim().isEmpty() ? null : name.trim();
        targetServerAddress = address == null || address.trim().isEmpty() ? null : address.trim();
        if (iconBytes != null && iconBytes.length > 0) {
            targetServerIconBytes = iconBytes;
        }
        if (targetServerName != null) {
            lastKnownServerName = targetServerName;
        }
        if (targetServerAddress != null) {
            lastKnownServerAddress = targetServerAddress;
        }
        if (targetServerIconBytes != null) {
            lastKnownServerIconBytes = targetServerIconBytes;
        }
    }

    public static String getTargetServerName() {
        return targetServerName;
    }

    public static String getTargetServerAddress() {
        return targetServerAddress;
    }

    /**
     * Falls back to the last-known icon, so it can still return data after clearTargetServer has
     * run.
     */
    public static byte[] getTargetServerIconBytes() {
        if (targetServerIconBytes != null && targetServerIconBytes.length > 0) {
            return targetServerIconBytes;
        }
        if (lastKnownServerIconBytes != null && lastKnownServerIconBytes.length > 0) {
            return lastKnownServerIconBytes;
        }
        return null;
    }

    public static String getLastKnownServerName() {
        return lastKnownServerName;
    }

    public static byte[] getLastKnownServerIconBytes() {
        return lastKnownServerIconBytes;
    }

    public static String getLastKnownServerAddress() {
        return lastKnownServerAddress;
    }

    /**
     * The lastKnown fields and both flags are left untouched.
     */
    public static void clearTargetServer() {
        targetServerName = null;
        targetServerAddress = null;
        targetServerIconBytes = null;
    }

    /**
     * With no target address and a class_3928 or class_435 delegate, the title is "Loading
     * World...". Any target address, or another delegate type, gives "Connecting to Server...".
     * Because the static address is read here, setTargetServer must run before construction to
     * affect the title.
     */
    public WishLoadingScreen(class_437 delegateScreen, class_437 parentScreen) {
        this(
                delegateScreen,
                parentScreen,
                targetServerAddress == null && (delegateScreen instanceof class_3928 || (Object) delegateScreen instanceof class_435)
                        ? "Loading World..."
                        : "Connecting to Server...",
                "Please wait..."
        );
    }

    public WishLoadingScreen(class_437 delegateScreen, class_437 parentScreen, String title, String detail) {
        // A null title only changes the superclass title. The field and the page still get null.
        super(class_2561.method_43470(title != null ? title : "Connecting to Server..."), FlaggedScreen.Flags.SKIP_BACKGROUND);
        this.delegateScreen = delegateScreen;
        this.parentScreen = parentScreen;
        this.title = title;
        this.detail = detail;
        // Any of these four delegate types clears the disconnecting flag, here and again on every
        // tick.
        if ((Object) delegateScreen instanceof class_412
                || delegateScreen instanceof class_3928
                || delegateScreen instanceof class_8671
                || (Object) delegateScreen instanceof class_435) {
            disconnecting = false;
        }

        class_310 client = class_310.method_1551();
        // Seeds the last-known name, address and icon from the class_642 returned by method_1558.
        // Null values and empty icons leave earlier ones in place.
        if (client != null && client.method_1558() != null) {
            class_642 info = client.method_1558();
            if (info.field_3752 != null)
                lastKnownServerName = info.field_3752;
            if (info.field_3761 != null)
                lastKnownServerAddress = info.field_3761;
            byte[] iconBytes = info.method_49306();
            if (iconBytes != null && iconBytes.length > 0) {
                lastKnownServerIconBytes = iconBytes;
            }
        }
    }

    @Override
    protected Object getSceneKey() {
        return "loading";
    }

    @Override
    protected boolean hasBackdrop() {
        return false;
    }

    @Override
    protected void configureRouter(ScreenStack screenStack) {
        this.applyStylesheet(this.getScene(), "wish:ui/menu/loading.css");
        this.page = new WishLoadingPage(this, delegateScreen, parentScreen, title, detail);
        screenStack.pushPage(this.page);
    }

    public WishLoadingPage getPage() { return this.page; }
    public class_437 getParentScreen() { return parentScreen; }
    public class_437 getDelegateScreen() { return delegateScreen; }

    public void setDelegateScreen(class_437 delegateScreen) {
        this.delegateScreen = delegateScreen;
        if (this.page != null) {
            this.page.setDelegateScreen(delegateScreen);
        }
        // Sizes the new delegate to this screen's current field_22789 and field_22790 through
        // method_25423, ignoring any Throwable.
        if (delegateScreen != null) {
            try {
                delegateScreen.method_25423(this.field_22789, this.field_22790);
            } catch (Throwable ignored) {}
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Repeats the resize on method_25426 so the delegate follows this screen's size.
        if (delegateScreen != null) {
            try {
                delegateScreen.method_25423(this.field_22789, this.field_22790);
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();

        // Prefers the instance's field_22787 and falls back to method_1551.
        class_310 client = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
        if (client != null && client.method_1558() != null) {
            class_642 info = client.method_1558();
            if (info.field_3752 != null)
                lastKnownServerName = info.field_3752;
            if (info.field_3761 != null)
                lastKnownServerAddress = info.field_3761;
            byte[] iconBytes = info.method_49306();
            if (iconBytes != null && iconBytes.length > 0) {
                lastKnownServerIconBytes = iconBytes;
            }
        }

        if (delegateScreen != null) {
            // Delegate tick failures are swallowed so they cannot stop the checks below.
            try {
                delegateScreen.method_25393();
            } catch (Throwable ignored) {}
        }

        if (page != null) {
            page.tick();
        }
        if ((Object) delegateScreen instanceof class_412
                || delegateScreen instanceof class_3928
                || delegateScreen instanceof class_8671
                || (Object) delegateScreen instanceof class_435) {
            disconnecting = false;
        }

        // This branch needs the flag set and a delegate that is none of class_412, class_3928 or
        // class_8671. It always returns, so the world-ready and timeout checks are skipped on
        // these ticks.
        if (disconnecting && !((Object) delegateScreen instanceof class_412) && !(delegateScreen instanceof class_3928)
                && !(delegateScreen instanceof class_8671)) {
            // With field_1687 null the counter rises each tick. Example: on the fifth such tick
            // disconnectTicks reaches 5, state is cleared and navigation runs.
            if (client != null && client.field_1687 == null) {
                disconnectTicks++;

                if (disconnectTicks >= 5) {
                    System.out.println("[WishLoadingScreen] Disconnect complete. Returning to menu...");
                    markDisconnecting(false);
                    clearTargetServer();
                    // Only a WishMultiplayerScreen or class_500 parent is reused. Any other
                    // parent, including null, leads to the title screen through WishNavigation.
                    if (parentScreen instanceof WishMultiplayerScreen || parentScreen instanceof class_500) {
                        client.method_1507(parentScreen);
                    } else {
                        WishNavigation.openTitleScreen(client);
                    }
                }
            } else if (disconnectTicks > 60) {
                System.out.println("[WishLoadingScreen] Forcing disconnect after timeout...");
                markDisconnecting(false);
                clearTargetServer();
                WishNavigation.openTitleScreen(client);
            } else {
                disconnectTicks++;
            }
            return;
        }

        // World entry needs both field_1687 and field_1724. A pending user cancel comes first: the
        // flag is cleared and method_18096 gets a new WishMultiplayerScreen and two false
        // arguments.
        if (client != null && client.field_1687 != null && client.field_1724 != null) {
            if (isCancelledByUser()) {
                markCancelledByUser(false);
                try {
                    client.method_18096(new WishMultiplayerScreen(null), false, false);
                } catch (Throwable ignored) {}
                return;
            }

            worldReadyTicks++;
            boolean chunksReady;
            try {
                // If the chunk query throws, the chunks count as ready, so loading cannot stall on
                // that call.
                chunksReady = client.field_1687.method_22340(client.field_1724.method_24515());
            } catch (Throwable ignored) {
                chunksReady = true;
            }

            // Example: if method_22340 keeps returning false, worldReadyTicks reaches 3 on the
            // third such tick and the exit runs anyway, passing null to method_1507.
            if (chunksReady || worldReadyTicks >= 3) {
                System.out.println("[WishLoadingScreen] World chunks ready! Transitioning into game...");
                clearTargetServer();
                markDisconnecting(false);
                client.method_1507(null);
                return;
            }
        }

        // Reached on every tick that neither disconnects nor leaves, including ticks where the
        // world exists but chunks are not ready. The log line reports 300 ticks as 15 seconds.
        timeoutTicks++;
        if (timeoutTicks >= 300) {
            System.err.println("[WishLoadingScreen] Connection timed out after 15 seconds. Returning to menu.");
            // With a page, the timeout goes through the same page.onCancel as a user cancel.
            // Without one, state is cleared here and the parent is reused unless it is null, a
            // loading screen or a class_424.
            if (page != null) {
                page.onCancel();
            } else {
                markDisconnecting(false);
                clearTargetServer();
                if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen) && !(parentScreen instanceof class_424)) {
                    client.method_1507(parentScreen);
                } else {
                    WishNavigation.openTitleScreen(client);
                }
            }
        }
    }

    @Override
    public void method_25419() {
        // Cancel goes to the page when it exists. Otherwise the delegate is closed first.
        // Navigation happens only if field_1755 is still this screen or the delegate, so a screen
        // the delegate's close switched to is kept.
        if (page != null) {
            page.onCancel();
        } else {
            if (delegateScreen != null) {
                try {
                    delegateScreen.method_25419();
                } catch (Throwable ignored) {}
            }
            class_310 client = (this.field_22787 != null ? this.field_22787 : class_310.method_1551());
            if (client != null) {
                if (client.field_1755 == this || client.field_1755 == delegateScreen) {
                    if (parentScreen != null
                            && !(parentScreen instanceof WishLoadingScreen)
                            && !(parentScreen instanceof class_424)
                            && !((Object) parentScreen instanceof class_435)) {
                        client.method_1507(parentScreen);
                    } else if (targetServerAddress != null) {
                        client.method_1507(new WishMultiplayerScreen(null));
                    } else {
                        WishNavigation.openTitleScreen(client);
                    }
                }
            }
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        class_310 client = this.field_22787 != null ? this.field_22787 : class_310.method_1551();
        // Repeats the tick's world-ready exit, so a frame drawn once three world-ready ticks are
        // counted leaves instead of drawing.
        if (client != null && client.field_1687 != null && client.field_1724 != null && worldReadyTicks >= 3) {
            clearTargetServer();
            markDisconnecting(false);
            client.method_1507(null);
            return;
        }

        if (guiGraphics != null) {
            // With field_1687 set, method_71278 and a fill are drawn instead of the full-screen
            // background. Each call has its own try, so one failure does not skip the other.
            if (client != null && client.field_1687 != null) {
                try { guiGraphics.method_71278(); } catch (Throwable ignored) {}
                try {
                    WishDrawHelper.fill(guiGraphics, 0.0f, 0.0f, this.field_22789, this.field_22790, 0x3309090B);
                } catch (Throwable ignored) {}
            } else {
                try {
                    WishDrawHelper.drawFullscreenBackground(guiGraphics, this.field_22789, this.field_22790);
                    guiGraphics.method_73199();
                } catch (Throwable ignored) {}
            }
        }

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {}

    protected void method_57728(class_332 guiGraphics, float partialTick) {
    }

    @Override
    protected void method_57735(class_332 guiGraphics) {}
}
