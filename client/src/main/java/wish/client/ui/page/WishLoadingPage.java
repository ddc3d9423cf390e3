/*
 * Drives a loading panel built from the wish:ui/menu/loading.xml template, showing a title,
 * subtitle, detail line, percent label, progress bar, server icon and a cancel button. The
 * constructor binds the named nodes once; after that, tick() is polled repeatedly. Each tick looks
 * at the current delegate screen through type checks, message text and class name, picks a phase
 * (disconnecting or saving, multiplayer join, level loading, progress screen or generic), and
 * passes the chosen texts and a progress value to update(). Progress comes from an eased time
 * curve kept in smoothProgress, which only ever rises and can be raised further by real progress
 * readings. onCancel() aborts the delegate's connection by reflection and then moves to a parent
 * or menu screen.
 */
package wish.client.ui.page;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.ImageElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;
import net.selvotro.feather.LayoutValue;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_641;
import net.minecraft.class_642;

import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishMultiplayerScreen;
import wish.client.ui.WishNavigation;
import wish.client.ui.WishSingleplayerScreen;
import wish.client.ui.WishTitleScreenController;

public class WishLoadingPage extends RoutedPanel {

    private final class_437 screen;
    /**
     * Not final because setDelegateScreen() replaces it; tick() does nothing but refresh the icon
     * while it is null.
     */
    private class_437 delegateScreen;
    private final class_437 parentScreen;
    private final class_310 client;

    private TextElement loadTitle;
    private TextElement loadSubtitle;
    private TextElement loadDetail;
    private TextElement loadPercent;
    private Box loadBarFill;
    private Button cancelBtn;
    private Box cancelContainer;
    private Box bgImage;
    private Box loadingFade;
    private ImageElement loadIcon;

    /**
     * Defaults shown by bindControls() until the first update() call replaces them; the
     * constructor may override the title and detail.
     */
    private String currentTitle = "Connecting to Server...";
    private String currentSubtitle = "Please wait...";
    private String currentDetail = "Connecting to host...";
    /**
     * Only shown at bind time; update() later clamps every value to the range 4 to 100.
     */
    private float currentProgress = 50.0F;
    private boolean canCancel = true;

    /**
     * Set when the page is built; tick() measures elapsed seconds from here to drive the eased
     * progress curve.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Kept monotonic: every write in tick() goes through Math.max, so the bar never moves
     * backwards between ticks.
     */
    private float smoothProgress = 15.0F;
    /**
     * Lets tick() notice when a different delegate screen has been set since the last tick.
     */
    private class_437 lastDelegate = null;

    /**
     * These three fields are sticky: they are set by tick() and never cleared in this class, so a
     * server name seen once keeps showing after later screens stop reporting it.
     */
    private boolean isMultiplayerSession = false;
    private String lockedServerTitle = null;
    private String lockedServerAddress = null;
    /**
     * Holds the last source given to loadIcon, so updateServerIcon() only resets the image and
     * style when the URI actually changes.
     */
    private String lastIconUri = null;

    /**
     * Null or empty initial texts keep the field defaults. The template must be instantiated
     * before bindControls(), because that method looks up every control inside the returned tree.
     */
    public WishLoadingPage(class_437 screen, class_437 delegateScreen, class_437 parentScreen, String initialTitle, String initialDetail) {
        super("Loading");
        this.screen = screen;
        this.delegateScreen = delegateScreen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        if (initialTitle != null && !initialTitle.isEmpty()) this.currentTitle = initialTitle;
        if (initialDetail != null && !initialDetail.isEmpty()) this.currentDetail = initialDetail;

        UiRoot tree = UiLoader.loadTemplate("wish:ui/menu/loading.xml").instantiate(this);
        this.bindControls(tree);
    }

    /**
     * Every lookup can return null when a node is missing or has another type, so each control is
     * null-checked. Any throw is logged, and the controls after the failing one stay null.
     */
    private void bindControls(UiRoot tree) {
        try {
            loadIcon = findElement(tree, "loadIcon", ImageElement.class);
            if (loadIcon != null) {
                updateServerIcon();
            }

            loadTitle = findElement(tree, "loadTitle", TextElement.class);
            if (loadTitle != null) loadTitle.setContent(TextSequence.of(currentTitle));

            loadSubtitle = findElement(tree, "loadSubtitle", TextElement.class);
            if (loadSubtitle != null) {
                // A blank subtitle is replaced by a single space, the same rule update() applies.
                String sub = (currentSubtitle != null && !currentSubtitle.trim().isEmpty()) ? currentSubtitle : " ";
                loadSubtitle.setContent(TextSequence.of(sub));
            }

            loadDetail = findElement(tree, "loadDetail", TextElement.class);
            if (loadDetail != null) loadDetail.setContent(TextSequence.of(currentDetail));

            loadPercent = findElement(tree, "loadPercent", TextElement.class);
            if (loadPercent != null) loadPercent.setContent(TextSequence.of(Math.round(currentProgress) + "%"));

            loadBarFill = findElement(tree, "loadBarFill", Box.class);
            if (loadBarFill != null) loadBarFill.setWidth(LayoutValue.ofPercent(currentProgress));

            cancelBtn = findElement(tree, "cancelBtn", Button.class);
            if (cancelBtn != null) {
                // The language check runs only here at bind time, so the button label does not
                // follow a later language change.
                String buttonText = isPolish() ? "Anuluj" : "Cancel";
                cancelBtn.setText(TextSequence.of(buttonText));
                cancelBtn.setAction(this::onCancel);
            }

            bgImage = findElement(tree, "bgImage", Box.class);
            loadingFade = findElement(tree, "loadingFade", Box.class);

            if (bgImage != null) bgImage.setShown(true);

            cancelContainer = findElement(tree, "cancelContainer", Box.class);
            if (cancelContainer != null) cancelContainer.setShown(true);
        } catch (Throwable t) {
            System.err.println("[WishLoadingPage] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Returns true when the lower-cased code from client.method_1526().method_4669() contains
     * "pl". A null client, a null result or any exception gives false, which selects the English
     * texts.
     */
    private boolean isPolish() {
        try {
            return client != null && client.method_1526() != null &&
                    client.method_1526().method_4669().toLowerCase().contains("pl");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Tries four icon sources in turn and stops at the first non-empty byte array: the target
     * server bytes, the last known server bytes, client.method_1558(), and finally a saved-list
     * entry whose address matches. Called on every tick, so the icon can appear once any source
     * becomes available.
     */
    private void updateServerIcon() {
        if (loadIcon == null) return;
        try {
            byte[] bytes = WishLoadingScreen.getTargetServerIconBytes();

            if (bytes == null || bytes.length == 0) {
                bytes = WishLoadingScreen.getLastKnownServerIconBytes();
            }

            if ((bytes == null || bytes.length == 0) && client != null && client.method_1558() != null) {
                bytes = client.method_1558().method_49306();
            }

            if ((bytes == null || bytes.length == 0) && client != null) {
                String targetAddress = WishLoadingScreen.getTargetServerAddress();
                if (targetAddress != null && !targetAddress.isEmpty()) {
                    // The list is rebuilt and loaded from class_641 on each call that gets this
                    // far. The first entry whose field_3761 equals the target address, ignoring
                    // case, supplies the bytes.
                    class_641 serverList = new class_641(client);
                    serverList.method_2981();
                    for (int i = 0; i < serverList.method_2984(); i++) {
                        class_642 entry = serverList.method_2982(i);
                        if (entry != null && entry.field_3761 != null && entry.field_3761.equalsIgnoreCase(targetAddress)) {
                            bytes = entry.method_49306();
                            break;
                        }
                    }
                }
            }

            if (bytes != null && bytes.length > 0) {
                // The bytes are wrapped as a base64 PNG data URI. Both this and the fallback
                // resource also toggle the has-custom-icon style name to match the source.
                String uri = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(bytes);
                if (!uri.equals(lastIconUri)) {
                    lastIconUri = uri;
                    loadIcon.setSource(uri);
                    if (loadIcon.getStyleSet() != null) loadIcon.getStyleSet().addName("has-custom-icon");
                }
            } else {
                String fallbackUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";
                if (!fallbackUri.equals(lastIconUri)) {
                    lastIconUri = fallbackUri;
                    loadIcon.setSource(fallbackUri);
                    if (loadIcon.getStyleSet() != null) loadIcon.getStyleSet().removeName("has-custom-icon");
                }
            }
        } catch (Throwable ignored) {}
    }

    public void setDelegateScreen(class_437 delegateScreen) {
        this.delegateScreen = delegateScreen;
    }

    /**
     * Normalises its input before writing it to the UI. A blank title becomes "Connecting to
     * Server...", a blank detail becomes "Loading..." and a blank subtitle becomes one space.
     * Progress is clamped, so 2 becomes 4 and 130 becomes 100. The percent label is rounded, so
     * 37.6 shows as "38%".
     */
    public void update(String title, String subtitle, String detail, float progress, boolean canCancel) {
        this.currentTitle = (title != null && !title.trim().isEmpty()) ? title : "Connecting to Server...";
        this.currentSubtitle = (subtitle != null && !subtitle.trim().isEmpty()) ? subtitle : " ";
        this.currentDetail = (detail != null && !detail.trim().isEmpty()) ? detail : "Loading...";
        this.currentProgress = Math.max(4.0F, Math.min(100.0F, progress));
        this.canCancel = canCancel;

        try {
            if (loadTitle != null) loadTitle.setContent(TextSequence.of(currentTitle));
            if (loadSubtitle != null) loadSubtitle.setContent(TextSequence.of(currentSubtitle));
            if (loadDetail != null) loadDetail.setContent(TextSequence.of(currentDetail));
            if (loadPercent != null) loadPercent.setContent(TextSequence.of(Math.round(currentProgress) + "%"));
            if (loadBarFill != null) loadBarFill.setWidth(LayoutValue.ofPercent(currentProgress));

            // Both the container and the button follow canCancel, so the cancel area disappears
            // completely whenever the current phase does not allow it.
            if (cancelContainer != null) cancelContainer.setShown(this.canCancel);
            if (cancelBtn != null) cancelBtn.setShown(this.canCancel);
        } catch (Throwable ignored) {}
    }

    /**
     * The icon is refreshed before the null check, so it updates even while no delegate screen is
     * set.
     */
    public void tick() {
        updateServerIcon();
        if (delegateScreen == null) return;

        if (delegateScreen != lastDelegate) {
            lastDelegate = delegateScreen;
            // When the delegate changes, the bar is held at a floor of at least 15.
            if (smoothProgress < 15.0F) smoothProgress = 15.0F;
        }

        // Eases towards 95% over time so the bar keeps moving without real progress data
        float elapsed = Math.max(0.0F, (System.currentTimeMillis() - startTime) / 1000.0F);
        // Worked values: at 0 s the target is 15; at 5 s, exp(-1.4) is about 0.247, giving about
        // 75.3; at 10 s, exp(-2.8) is about 0.061, giving about 90.1. The min caps the result at
        // 95.
        float targetP = 15.0F + 80.0F * (1.0F - (float) Math.exp(-elapsed * 0.28F));
        smoothProgress = Math.max(smoothProgress, Math.min(95.0F, targetP));

        if (bgImage != null) bgImage.setShown(true);

        String title;
        String sub;
        String det;
        boolean canCanc = false;

        boolean polish = isPolish();
        String msg = WishTitleScreenController.getMessageScreenText(delegateScreen);
        String msgLower = (msg != null) ? msg.toLowerCase() : "";
        String clLower = delegateScreen.getClass().getName().toLowerCase();

        // Any single signal is enough: the global disconnect flag; leaving or disconnect wording
        // in English or Polish in the message; a marker in the lower-cased class name; or a
        // progress screen while client.field_1687 is null.
        boolean isDisconnecting =
                WishLoadingScreen.isDisconnecting() ||
                        msgLower.contains("disconnect") || msgLower.contains("rozłącz") || msgLower.contains("leaving") || msgLower.contains("quitting") || msgLower.contains("opuszczan") ||
                        clLower.contains("disconnect") || clLower.contains("435") ||
                        (WishTitleScreenController.isProgressScreen(delegateScreen) && client != null && client.field_1687 == null);

        // Because isDisconnecting is included, isSaving is true whenever a disconnect is detected,
        // and the first branch below handles both cases.
        boolean isSaving =
                isDisconnecting || (
                        WishTitleScreenController.isSavingWorld(delegateScreen) ||
                                msgLower.contains("saving") || msgLower.contains("save") || msgLower.contains("zapis") || msgLower.contains("zapisywanie") || msgLower.contains("savinglevel") || msgLower.contains("saving_level")
                );

        boolean isLevelLoading = WishTitleScreenController.isLevelLoadingScreen(delegateScreen);
        boolean isReceivingLevel = WishTitleScreenController.isReceivingLevelScreen(delegateScreen);
        boolean isConnecting = WishTitleScreenController.isConnectScreen(delegateScreen);
        boolean isProgress = WishTitleScreenController.isProgressScreen(delegateScreen);
        boolean isReconfiguring = WishTitleScreenController.isReconfiguringScreen(delegateScreen);

        String liveName = WishLoadingScreen.getTargetServerName();
        String liveAddr = WishLoadingScreen.getTargetServerAddress();

        // This fallback runs only when no target name is known. In that case the address from
        // client.method_1558() also overrides the target address, as long as it is non-empty.
        if ((liveName == null || liveName.isEmpty()) && client != null && client.method_1558() != null) {
            try {
                if (client.method_1558().field_3752 != null && !client.method_1558().field_3752.isEmpty()) {
                    liveName = client.method_1558().field_3752;
                }
                if (client.method_1558().field_3761 != null && !client.method_1558().field_3761.isEmpty()) {
                    liveAddr = client.method_1558().field_3761;
                }
            } catch (Throwable ignored) {}
        }

        // A server hint or a connect, reconfigure or receiving screen marks the session as
        // multiplayer for good. Only non-empty values overwrite the locked title and address.
        if ((liveName != null && !liveName.isEmpty()) || (liveAddr != null && !liveAddr.isEmpty()) || isConnecting || isReconfiguring || isReceivingLevel) {
            isMultiplayerSession = true;
            if (liveName != null && !liveName.isEmpty()) lockedServerTitle = liveName;
            if (liveAddr != null && !liveAddr.isEmpty()) lockedServerAddress = liveAddr;
        }

        // The branches are tested in priority order, so saving or disconnect wins over
        // multiplayer, which wins over level loading, then the progress screen, then the generic
        // case. canCanc stays false unless the multiplayer branch sets it.
        float p = smoothProgress;

        if (isSaving || isDisconnecting) {
            boolean isStopping = false;
            try {
                // When client.method_1542() reports true, saving texts are shown. Otherwise the
                // disconnect texts are used, with the locked or last known server name as the
                // subtitle.
                isStopping = (client != null && client.method_1542());
            } catch (Throwable ignored) {}

            if (isStopping) {
                title = polish ? "Zapisywanie świata" : "Saving World";
                sub = polish ? "Zapisywanie chunków na dysku..." : "Flushing chunk cache to disk...";
                det = polish ? "Zapisywanie..." : "Saving chunks...";
            } else {
                String sName = lockedServerTitle != null ? lockedServerTitle : WishLoadingScreen.getLastKnownServerName();
                title = polish ? "Rozłączanie z serwerem" : "Disconnecting from Server";
                if (sName != null && !sName.trim().isEmpty()) sub = sName;
                else sub = polish ? "Trwa zamykanie połączenia..." : "Closing connection...";
                det = polish ? "Proszę czekać..." : "Please wait...";
            }
            p = smoothProgress;
        } else if (isMultiplayerSession) {
            title = (lockedServerTitle != null && !lockedServerTitle.isEmpty()) ? lockedServerTitle : (polish ? "Łączenie z serwerem" : "Connecting to Server");
            sub = (lockedServerAddress != null && !lockedServerAddress.isEmpty()) ? lockedServerAddress : (polish ? "Dołączanie do serwera..." : "Joining server...");

            if (isConnecting || isReconfiguring) {
                String connectStatus = isConnecting ? WishTitleScreenController.getConnectScreenStatus(delegateScreen) : null;
                // The connect screen's own status is shown only when it is informative. Empty
                // text, the generic "connect" or "connecting to server..." labels, and anything
                // mentioning "abort" fall back to the canned text below.
                if (connectStatus != null && !connectStatus.isEmpty() && !connectStatus.equalsIgnoreCase("connect") && !connectStatus.equalsIgnoreCase("connecting to server...") && !connectStatus.toLowerCase().contains("abort")) {
                    det = connectStatus;
                } else {
                    det = isReconfiguring ? (polish ? "Ponowna konfiguracja połączenia..." : "Reconfiguring connection...") : (polish ? "Nawiązywanie połączenia..." : "Connecting to server...");
                }
                canCanc = true;
            } else if (isReceivingLevel || isLevelLoading) {
                det = polish ? "Pobieranie terenu..." : "Downloading terrain...";
                canCanc = true;
            } else {
                String msgText = WishTitleScreenController.getMessageScreenText(delegateScreen);
                // The delegate's message is used as the detail unless it is the generic "preparing
                // resources..." text or mentions generating.
                if (msgText != null && !msgText.isEmpty() && !msgText.equalsIgnoreCase("preparing resources...") && !msgText.toLowerCase().contains("generating")) {
                    det = msgText;
                } else {
                    det = polish ? "Wczytywanie chunków..." : "Loading chunks...";
                }
                canCanc = true;
            }
            p = smoothProgress;
        } else if (isLevelLoading) {
            title = polish ? "Wczytywanie świata" : "Loading World";
            sub = polish ? "Generowanie terenu i obiektów" : "Building world terrain and entities";
            float rawProgress = WishTitleScreenController.getLevelLoadingProgress(delegateScreen);

            // The raw value is treated as a fraction and scaled by 100, so 0.42 becomes 42. It
            // only raises smoothProgress when it beats the eased value, and non-positive readings
            // are ignored.
            if (rawProgress > 0.0F) smoothProgress = Math.max(smoothProgress, Math.min(100.0F, rawProgress * 100.0F));
            det = polish ? "Wczytywanie chunków..." : "Loading chunks...";
            p = smoothProgress;
        } else if (isProgress) {
            String m = WishTitleScreenController.getMessageScreenText(delegateScreen);
            // The message text becomes the title unless it is empty or the generic "preparing
            // resources..." text.
            title = (m != null && !m.isEmpty() && !m.equalsIgnoreCase("preparing resources...")) ? m : (polish ? "Wczytywanie zasobów" : "Loading Resources");
            sub = polish ? "Proszę czekać..." : "Please wait...";
            float rawProgress = WishTitleScreenController.getProgressScreenProgress(delegateScreen);

            if (rawProgress > 0.0F) smoothProgress = Math.max(smoothProgress, Math.min(100.0F, rawProgress * 100.0F));
            det = polish ? "Przetwarzanie..." : "Processing...";
            p = smoothProgress;
        } else {
            // This branch reuses the locked server title and address when present, so a session
            // that was never flagged as multiplayer still shows a remembered server.
            title = (lockedServerTitle != null && !lockedServerTitle.isEmpty()) ? lockedServerTitle : (polish ? "Wczytywanie" : "Loading");
            sub = (lockedServerAddress != null && !lockedServerAddress.isEmpty()) ? lockedServerAddress : (polish ? "Proszę czekać..." : "Please wait...");
            det = polish ? "Synchronizacja danych..." : "Synchronizing data...";
            p = smoothProgress;
        }

        // update() applies its own clamping and blank-text defaults on top of the values chosen
        // above.
        update(title, sub, det, p, canCanc);
    }

    public void onCancel() {
        String targetAddr = WishLoadingScreen.getTargetServerAddress();
        String connectedAddr = WishLoadingScreen.getLastKnownServerAddress();
        // The single-player decision is taken before the WishLoadingScreen calls below, so it
        // reflects the state at the moment of cancelling. Any target address, known address,
        // locked address or multiplayer flag rules out single-player.
        boolean isSingle = targetAddr == null && connectedAddr == null && (lockedServerAddress == null || lockedServerAddress.isEmpty()) && !isMultiplayerSession;

        WishLoadingScreen.markCancelledByUser(true);
        WishLoadingScreen.clearTargetServer();
        WishLoadingScreen.markDisconnecting(false);

        class_310 mc = client != null ? client : class_310.method_1551();

        if (delegateScreen != null) {
            try {
                // Abort the pending connection by flagging the screen, cancelling its future and closing its connection
                if (delegateScreen instanceof class_412) {
                    class_412 connScreen = (class_412) delegateScreen;
                    // The loop goes through every declared field. Each boolean field is set to
                    // true. A field whose type name contains ChannelFuture gets cancel(true). A
                    // connection-typed field gets method_10747 called with a message.
                    for (java.lang.reflect.Field f : class_412.class.getDeclaredFields()) {
                        f.setAccessible(true);
                        // An exception from any field ends the whole try block, which also skips
                        // the method_25419 call after it.
                        if (f.getType() == boolean.class) f.setBoolean(connScreen, true);
                        else if (f.getType().getName().contains("ChannelFuture")) {
                            Object futureObj = f.get(connScreen);
                            if (futureObj != null) {
                                try {
                                    futureObj.getClass().getMethod("cancel", boolean.class).invoke(futureObj, true);
                                } catch (Throwable ignored) {}
                            }
                        } else if (f.getType().getName().contains("2535") || f.getType().getSimpleName().contains("ClientConnection")) {
                            Object conn = f.get(connScreen);
                            if (conn != null) {
                                conn.getClass().getMethod("method_10747", class_2561.class).invoke(conn, class_2561.method_43470("Connection aborted"));
                            }
                        }
                    }
                } else {
                    // Other delegate types only have their connection-typed fields closed; no
                    // flags or futures are touched.
                    for (java.lang.reflect.Field f : delegateScreen.getClass().getDeclaredFields()) {
                        if (f.getType().getName().contains("2535") || f.getType().getSimpleName().contains("ClientConnection")) {
                            f.setAccessible(true);
                            Object conn = f.get(delegateScreen);
                            if (conn != null) {
                                conn.getClass().getMethod("method_10747", class_2561.class).invoke(conn, class_2561.method_43470("Aborted"));
                            }
                        }
                    }
                }
                // Runs only if the reflective pass did not throw.
                delegateScreen.method_25419();
            } catch (Throwable ignored) {}
        }

        if (mc != null) {
            try {
                // The client's own connection, taken from method_1562().method_48296(), is closed
                // separately, so a connection held outside the delegate is also ended.
                if (mc.method_1562() != null) {
                    class_2535 conn = mc.method_1562().method_48296();
                    if (conn != null) {
                        conn.getClass().getMethod("method_10747", class_2561.class).invoke(conn, class_2561.method_43470("Connection cancelled"));
                    }
                }
            } catch (Throwable ignored) {}

            if (mc.field_1687 != null) {
                try {
                    // When client.field_1687 is set, method_18096 is handed a single-player or
                    // multiplayer screen and the method returns. If that call throws, the normal
                    // screen selection below runs instead.
                    mc.method_18096(isSingle ? new WishSingleplayerScreen(null) : new WishMultiplayerScreen(null), false, false);
                    return;
                } catch (Throwable ignored) {}
            }

            // The parent is reopened only if it is not a loading or message-type screen. Otherwise
            // a multiplayer session goes to the multiplayer screen and single-player goes to the
            // title screen.
            if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen) && !(parentScreen instanceof class_424) && !(parentScreen instanceof class_435)) {
                mc.method_1507(parentScreen);
            } else {
                if (!isSingle) mc.method_1507(new WishMultiplayerScreen(null));
                else WishNavigation.openTitleScreen(mc);
            }
        }
    }

    /**
     * Returns null for a null tree or id, a missing node, a node of another type, or any
     * exception, so callers only need a null check.
     */
    private static <T extends SceneNode> T findElement(UiRoot tree, String id, Class<T> type) {
        if (tree == null || id == null) return null;
        try {
            SceneNode target = tree.findNode(id);
            return target != null && type.isInstance(target) ? type.cast(target) : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
