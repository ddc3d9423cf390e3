/*
 * Wires up a title screen UI tree built with the feather toolkit. setupBottomDock looks up named
 * nodes, sets their labels and click actions, then hands the same root to setupWelcomeOverlay.
 * Static fields carry state across calls: lastConfiguredDom stops the same root from being
 * configured twice, and currentWelcomePanel and currentCoinsButton point at the newest root's
 * overlay and coins button. Two flags limit the overlay to one showing per process and the coins
 * listener to one registration. The overlay is shown or hidden only by adding or removing the
 * "hidden" style name, which dismissWelcome and showWelcomeForTest apply to whichever panel was
 * configured last.
 */
package wish.client.ui;

import java.awt.Desktop;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_442;

import wish.client.account.WishAccountSyncManager;
import wish.client.config.WishClientConfig;

public class WishTitlePageHelper {
    /**
     * Set by the first setupWelcomeOverlay call that gets past the session check, and never
     * cleared, so later roots get the overlay hidden at once unless the verify property selects
     * "welcome".
     */
    private static boolean welcomeShownThisSession = false;
    /**
     * Overlay box of the most recently configured root. It stays null until a root with a Box
     * named welcomeOverlay is seen, and until then dismiss and test-show calls do nothing.
     */
    private static Box currentWelcomePanel = null;

    /**
     * Passes "hidden" through addName, the same call used to suppress the overlay on repeat visits. Any
     * Throwable is swallowed, so the click handler and the delayed timer never see an exception.
     */
    public static void dismissWelcome() {
        if (currentWelcomePanel != null) {
            try {
                currentWelcomePanel.getStyleSet().addName("hidden");
                System.out.println("[WishTitlePageHelper] Flow welcome overlay dismissed!");
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Counterpart of dismissWelcome: passes "hidden" through removeName instead of addName. It only affects the
     * most recently configured panel.
     */
    public static void showWelcomeForTest() {
        if (currentWelcomePanel != null) {
            try {
                currentWelcomePanel.getStyleSet().removeName("hidden");
                System.out.println("[WishTitlePageHelper] Unhid welcome overlay for testing!");
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Compared with ==, so a different root object is configured again even if it is equal, while
     * repeated calls with the same root return immediately.
     */
    private static Object lastConfiguredDom = null;

    /** Coins button of the newest configured tree; the single coins listener updates only this one. */
    private static Button currentCoinsButton = null;
    /**
     * Guards the single addCoinsListener registration; without it each configured root would
     * register another listener with the manager.
     */
    private static boolean coinsListenerAdded = false;

    /**
     * Each node lookup is optional: a node that is missing or of the wrong type is skipped without
     * error. The layout argument is not read. Any Throwable is caught and printed, so a failure
     * part-way leaves the earlier buttons hooked and the later ones, and the welcome overlay,
     * untouched.
     */
    public static void setupBottomDock(UiRoot uiRoot, Object layout) {
        // Returns before recording, so a null root never overwrites lastConfiguredDom.
        if (uiRoot == null || uiRoot == lastConfiguredDom) return;
        lastConfiguredDom = uiRoot;
        try {
            System.out.println("[WishTitlePageHelper] Configuring Title screen DOM...");
            WishAccountSyncManager manager = WishAccountSyncManager.getInstance();

            SceneNode topStarNode = uiRoot.findNode("topStarBtn");
            if (topStarNode instanceof Button) {
                Button button = (Button) topStarNode;
                button.setAction(() -> {
                    System.out.println("[WishTitlePageHelper] Top-left Star Button clicked -> opening Shift menu!");
                    WishNavigation.openShiftMenu();
                });
                System.out.println("[WishTitlePageHelper] Hooked topStarBtn click listener!");
            }

            SceneNode accountNode = uiRoot.findNode("accountBtn");
            if (accountNode != null) {
                try {
                    // setShown is attempted on any node with this id, even one that is not a
                    // Button, and its failure is ignored so the label and action can still be set.
                    accountNode.setShown(true);
                } catch (Throwable ignored) {}
                if (accountNode instanceof Button) {
                    Button btn = (Button) accountNode;
                    String username = manager.getUsername();
                    // Name fallback order is the manager's username, then
                    // class_310.method_1548().method_1676(), then "Player". A name made only of
                    // spaces counts as empty at each step, so "  " from the manager falls through
                    // to the client value.
                    if (username == null || username.trim().isEmpty()) {
                        class_310 client = class_310.method_1551();
                        if (client != null && client.method_1548() != null) {
                            username = client.method_1548().method_1676();
                        }
                    }
                    if (username == null || username.trim().isEmpty()) {
                        username = "Player";
                    }
                    btn.setText(TextSequence.of(username));
                    btn.setAction(() -> {
                        System.out.println("[WishTitlePageHelper] Account switcher clicked -> opening account selector!");
                        class_310 client = class_310.method_1551();
                        if (client != null) {
                            WishNavigation.openAccountSelector(client.field_1755);
                        }
                    });
                    System.out.println("[WishTitlePageHelper] Hooked accountBtn with username: " + username);
                }
            }

            SceneNode coinsNode = uiRoot.findNode("wishCoinsBtn");
            if (coinsNode instanceof Button) {
                Button btn = (Button) coinsNode;
                String coinsText = manager.getFormattedCoins();
                btn.setText(TextSequence.of(coinsText));
                // Each click runs both steps: it opens the wardrobe and then the store page. If
                // method_670 throws, the page is opened through Desktop only where BROWSE is
                // supported, and a second failure is dropped.
                btn.setAction(() -> {
                    System.out.println("[WishTitlePageHelper] Wish Coins clicked -> opening wardrobe & shop website!");
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        WishNavigation.openWardrobe(client);
                    }
                    try {
                        class_156.method_668().method_670("https://store.example/shop");
                    } catch (Throwable t) {
                        try {
                            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                Desktop.getDesktop().browse(new URI("https://store.example/shop"));
                            }
                        } catch (Throwable t2) {
                        }
                    }
                });
                // The label is rebuilt from getFormattedCoins() rather than the passed value, so
                // it keeps the same format as the initial text. One listener is added per
                // process and it updates the newest configured root's button.
                currentCoinsButton = btn;
                if (!coinsListenerAdded) {
                    coinsListenerAdded = true;
                    manager.addCoinsListener(coins -> {
                        // Reads the field when the callback fires, so once a newer root is
                        // configured its button receives the update.
                        Button current = currentCoinsButton;
                        if (current == null) return;
                        try {
                            current.setText(TextSequence.of(manager.getFormattedCoins()));
                        } catch (Throwable t) {
                        }
                    });
                }
                System.out.println("[WishTitlePageHelper] Hooked wishCoinsBtn with: " + manager.getFormattedCoins());
            }

            SceneNode resourcePacksNode = uiRoot.findNode("resourcePacksBtn");
            if (resourcePacksNode instanceof Button) {
                Button btn = (Button) resourcePacksNode;
                btn.setText(TextSequence.of("Resource Packs"));
                btn.setAction(() -> {
                    System.out.println("[WishTitlePageHelper] Resource Packs clicked!");
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        WishNavigation.openResourcePacks(client, client.field_1755);
                    }
                });
                System.out.println("[WishTitlePageHelper] Hooked resourcePacksBtn click listener!");
            }

            SceneNode modsNode = uiRoot.findNode("modsBtn");
            if (modsNode instanceof Button) {
                Button btn = (Button) modsNode;
                btn.setText(TextSequence.of("Mods"));
                btn.setAction(() -> {
                    System.out.println("[WishTitlePageHelper] Wish Mods clicked -> opening live Mods Browser!");
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        WishNavigation.openModsBrowser(client, client.field_1755);
                    }
                });
                System.out.println("[WishTitlePageHelper] Hooked modsBtn click listener!");
            }

            SceneNode vanillaNode = uiRoot.findNode("toggleVanillaBtn");
            if (vanillaNode instanceof Button) {
                Button btn = (Button) vanillaNode;
                btn.setText(TextSequence.of("Vanilla UI"));
                btn.setAction(() -> {
                    System.out.println("[WishTitlePageHelper] User clicked Vanilla UI toggle -> switching to Vanilla look!");
                    // Sets the theme flag first. client.execute then queues the switch to a new
                    // class_442 screen rather than replacing the screen inside the click handler.
                    WishClientConfig.getInstance().setVanillaTheme(true);
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        client.execute(() -> {
                            client.method_1507(new class_442());
                        });
                    }
                });
                System.out.println("[WishTitlePageHelper] Hooked toggleVanillaBtn click listener!");
            }

            // Runs last and inside the same try, so an exception from any button above skips
            // overlay setup for this root.
            setupWelcomeOverlay(uiRoot);

        } catch (Throwable t) {
            System.err.println("[WishTitlePageHelper] Error configuring Title DOM: " + t);
            t.printStackTrace();
        }
    }
    
    /**
     * Fills in and arms the overlay of uiRoot. This happens on the first call per process, or on
     * every call when system property wish.verify.only equals "welcome" in any case. It sets the
     * text nodes, hooks the dismiss button and, outside that verify mode, schedules dismissWelcome
     * after 2000 ms. Any other call only hides the box.
     */
    private static void setupWelcomeOverlay(UiRoot uiRoot) {
        try {
            SceneNode overlayNode = uiRoot.findNode("welcomeOverlay");
            if (!(overlayNode instanceof Box)) return;

            // Stored before the session check, so dismissWelcome and showWelcomeForTest act on
            // this root's box even when it is hidden right away.
            currentWelcomePanel = (Box) overlayNode;
            // The "welcome" verification mode shows the overlay every time and skips the auto-dismiss
            boolean testWelcomeOnly = "welcome".equalsIgnoreCase(System.getProperty("wish.verify.only", ""));
            if (welcomeShownThisSession && !testWelcomeOnly) {
                currentWelcomePanel.getStyleSet().addName("hidden");
                return;
            }
            // Marked as shown before any text is filled, so an exception below still counts as
            // this process's one showing.
            welcomeShownThisSession = true;

            SceneNode welcomePrefixNode = uiRoot.findNode("welcomeTextPrefix");
            if (welcomePrefixNode instanceof TextElement) {
                ((TextElement) welcomePrefixNode).setContent(TextSequence.of("Welcome back,"));
            }

            SceneNode welcomeUsernameNode = uiRoot.findNode("welcomeUsername");
            if (welcomeUsernameNode instanceof TextElement) {
                String username = WishAccountSyncManager.getInstance().getUsername();
                if (username == null || username.trim().isEmpty()) {
                    class_310 client = class_310.method_1551();
                    if (client != null && client.method_1548() != null) {
                        username = client.method_1548().method_1676();
                    }
                }
                if (username == null || username.trim().isEmpty()) {
                    username = "Player";
                }
                ((TextElement) welcomeUsernameNode).setContent(TextSequence.of(username + "!"));
            }

            SceneNode welcomeHintNode = uiRoot.findNode("welcomeHintText");
            if (welcomeHintNode instanceof TextElement) {
                ((TextElement) welcomeHintNode).setContent(TextSequence.of("Click anywhere to continue"));
            }

            SceneNode welcomeClockNode = uiRoot.findNode("welcomeClockText");
            if (welcomeClockNode instanceof TextElement) {
                LocalTime now = LocalTime.now();
                LocalDate today = LocalDate.now();
                String timeStr = now.format(DateTimeFormatter.ofPattern("HH:mm"));
                // Locale.ENGLISH keeps day and month names in English regardless of the default
                // locale. The clock text is computed once here and does not tick while the overlay
                // is up.
                String dateStr = today.format(DateTimeFormatter.ofPattern("EEEE, MMMM d", Locale.ENGLISH));
                if (!dateStr.isEmpty()) {
                    dateStr = Character.toUpperCase(dateStr.charAt(0)) + dateStr.substring(1);
                }
                ((TextElement) welcomeClockNode).setContent(TextSequence.of(timeStr + "  •  " + dateStr));
            }

            SceneNode welcomeDismissNode = uiRoot.findNode("welcomeDismissBtn");
            if (welcomeDismissNode instanceof Button) {
                ((Button) welcomeDismissNode).setAction(() -> {
                    System.out.println("[WishTitlePageHelper] Welcome overlay clicked -> dismissing immediately!");
                    dismissWelcome();
                });
            }

            if (!testWelcomeOnly) {
                // The delay runs on a background thread, so the dismissal is posted back through
                // client.execute to run on the client's executor. If class_310.method_1551()
                // returns null at that point, the overlay stays until clicked.
                CompletableFuture.delayedExecutor(2000L, TimeUnit.MILLISECONDS).execute(() -> {
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        client.execute(() -> {
                            try {
                                dismissWelcome();
                            } catch (Throwable t) {
                            }
                        });
                    }
                });
            }
            System.out.println("[WishTitlePageHelper] Welcome overlay configured and active for 2.0s!");

        } catch (Throwable t) {
            System.err.println("[WishTitlePageHelper] Error configuring welcome overlay: " + t);
            t.printStackTrace();
        }
    }
}
