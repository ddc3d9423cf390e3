/*
 * Shows a confirm/cancel dialog from an XML template and reports the choice to a BooleanConsumer.
 * The constructor first normalises the title, message and button labels, choosing Polish or
 * English by a language-code check. It then rewrites the texts for recognised dialog kinds
 * (disconnect, quit to title, respawn) before loading the template. bindControls fills the
 * template nodes and wires both buttons. Each button runs the callback first and calls
 * returnToParent afterwards, and only if field_1755 still refers to this page's screen.
 */
package wish.client.ui.page;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;

import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishNavigation;

/**
 * Komponent potwierdzenia/odrzucenia akcji (ConfirmScreen) zgodny ze stylem Wish Client (glassmorphism, XML layout engine).
 * Obsługuje callback true/false i zarządza nawigacją powrotną do poprzedniego ekranu.
 */
public class WishConfirmPage extends RoutedPanel {

    private final class_310 client;
    private final class_437 screen;
    private final class_437 parentScreen;
    private final BooleanConsumer callback;

    private final String title;
    private final String message;
    private final String yesText;
    private final String noText;

    private Button cancelBtn;
    private Button confirmBtn;

    public WishConfirmPage(class_437 screen, class_437 parentScreen, BooleanConsumer callback,
                           String title, String message, String yesText, String noText) {
        super("ConfirmDialog");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.callback = callback;
        this.client = class_310.method_1551();

        // Any language code containing "pl" switches the built-in texts to Polish; a failed lookup
        // leaves English.
        boolean isPl = false;
        try {
            if (client != null && client.method_1526() != null) {
                String langCode = client.method_1526().method_4669().toLowerCase();
                if (langCode.contains("pl")) {
                    isPl = true;
                }
            }
        } catch (Throwable ignored) {}

        // Default fallback strings if null or empty
        String defTitle = (title != null && !title.trim().isEmpty()) ? title.trim() : "Confirm";
        // An empty message is kept as "" here; only the general branch below fills it with a
        // generic question.
        String defMsg = (message != null && !message.trim().isEmpty()) ? message.trim() : "";
        String defYes = (yesText != null && !yesText.trim().isEmpty()) ? yesText.trim() : "Confirm";
        String defNo = (noText != null && !noText.trim().isEmpty()) ? noText.trim() : "Cancel";

        String tLower = defTitle.toLowerCase();
        String yLower = defYes.toLowerCase();
        String nLower = defNo.toLowerCase();

        // Dopasowanie opisów do rodzaju akcji:
        if (tLower.contains("szef") || tLower.contains("wychodzisz") || defMsg.toLowerCase().contains("szef") || defMsg.toLowerCase().contains("wychodzisz")) {
            defTitle = isPl ? "Rozłączanie z serwerem" : "Disconnect from Server";
            defMsg = isPl ? "Czy na pewno chcesz opuścić rozgrywkę i wrócić do menu?" : "Are you sure you want to disconnect and return to menu?";
            defYes = isPl ? "Rozłącz" : "Disconnect";
            defNo = isPl ? "Anuluj" : "Cancel";
        } else if (tLower.contains("title") || tLower.contains("quit") || tLower.contains("menu.quit") || tLower.contains("wyj")
                || yLower.contains("title") || yLower.contains("quit")) {
            defTitle = isPl ? "Wyjście do menu głównego" : "Quit to Title Screen";
            // The caller's message is kept only if it is non-empty and differs from the raw title
            // argument. A message that only repeats the title is replaced by the built-in
            // question.
            defMsg = (defMsg.isEmpty() || defMsg.equals(title)) ? 
                     (isPl ? "Czy na pewno chcesz opuścić rozgrywkę i wrócić do menu?" : "Are you sure you want to leave the game and return to menu?") : defMsg;
            defYes = isPl ? "Wyjdź" : "Leave";
            defNo = isPl ? "Anuluj" : "Cancel";
        } else if (yLower.contains("respawn") || tLower.contains("respawn")) {
            defTitle = isPl ? "Odrodzenie gracza" : "Respawn Player";
            defMsg = (defMsg.isEmpty() || defMsg.equals(title)) ? 
                     (isPl ? "Czy chcesz się odrodzić i powrócić do gry?" : "Do you want to respawn and continue playing?") : defMsg;
            defYes = isPl ? "Odrodzenie" : "Respawn";
            defNo = isPl ? "Anuluj" : "Cancel";
        } else {
            // General dialogs
            if (defMsg.isEmpty()) {
                defMsg = isPl ? "Czy na pewno chcesz kontynuować tę akcję?" : "Are you sure you want to continue?";
            }
        }

        this.title = defTitle;
        this.message = defMsg;
        this.yesText = defYes;
        this.noText = defNo;

        UiRoot result = UiLoader.loadTemplate("wish:ui/menu/confirm-dialog.xml").instantiate(this);
        bindControls(result);
    }

    public WishConfirmPage(class_437 screen, class_437 parentScreen, BooleanConsumer callback,
                           String title, String message, String yesText) {
        // Passes "Cancel" as the cancel label. The recognised dialog kinds overwrite it with their
        // own cancel text anyway.
        this(screen, parentScreen, callback, title, message, yesText, "Cancel");
    }

    /**
     * Returns null when the node is missing, has another type, or the lookup throws, so callers
     * only need a null check.
     */
    private <T extends SceneNode> T find(UiRoot result, String id, Class<T> type) {
        if (result == null || id == null) return null;
        try {
            SceneNode node = result.findNode(id);
            if (node != null && type.isInstance(node)) {
                return type.cast(node);
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private void bindControls(UiRoot result) {
        try {
            // bgImage handling
            Box bgImage = find(result, "bgImage", Box.class);
            if (bgImage != null) {
                // Whether field_1687 is null alone decides if the template's background is shown.
                if (client != null && client.field_1687 != null) {
                    bgImage.setShown(false); // hide internal background while in a world
                } else {
                    bgImage.setShown(true);  // show background outside a world
                }
            }

            TextElement titleEl = find(result, "cdTitle", TextElement.class);
            if (titleEl != null) {
                titleEl.setContent(TextSequence.of(title));
            }

            TextElement msgEl = find(result, "cdMessage", TextElement.class);
            if (msgEl != null) {
                // An empty message hides its element instead of leaving a blank line in the
                // layout.
                if (message != null && !message.isEmpty()) {
                    msgEl.setContent(TextSequence.of(message));
                    msgEl.setShown(true);
                } else {
                    msgEl.setShown(false); // Ukryj opis, jeśli jest pusty
                }
            }

            cancelBtn = find(result, "cancelBtn", Button.class);
            if (cancelBtn != null) {
                if (cancelBtn.getIconWidget() != null) {
                    cancelBtn.getIconWidget().setShown(false); // remove icon from layout
                }
                cancelBtn.setText(TextSequence.of(noText));
                cancelBtn.setAction(() -> {
                    if (callback != null) callback.accept(false);
                    // The callback runs before navigation. If it has already replaced field_1755
                    // with another screen, returnToParent is skipped so that change is not
                    // overridden.
                    if (client != null && client.field_1755 == screen) {
                        returnToParent();
                    }
                });
            }

            confirmBtn = find(result, "confirmBtn", Button.class);
            if (confirmBtn != null) {
                if (confirmBtn.getIconWidget() != null) {
                    confirmBtn.getIconWidget().setShown(false); // remove icon from layout
                }
                confirmBtn.setText(TextSequence.of(yesText));
                confirmBtn.setAction(() -> {
                    if (callback != null) callback.accept(true);
                    if (client != null && client.field_1755 == screen) {
                        returnToParent();
                    }
                });
            }
        } catch (Throwable t) {
            // A failure here is only logged, so the dialog may open with some controls unbound.
            System.err.println("[WishConfirmPage] Error binding controls: " + t);
        }
    }

    /**
     * Requires a non-null client; both callers check this before calling. Loading-type parents
     * (WishLoadingScreen, class_424, class_435) are never returned to. In those cases, or with no
     * parent, the page falls back to method_1507(null) when field_1687 is set, or to the title
     * screen when it is not.
     */
    private void returnToParent() {
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424 || (Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else {
            // Check if in-game
            if (client.field_1687 != null) {
                client.method_1507(null);
            } else {
                WishNavigation.openTitleScreen(client);
            }
        }
    }
}
