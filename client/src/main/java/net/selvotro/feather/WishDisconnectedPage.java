/*
 * Shows a disconnection notice from the disconnected XML template, with a title, a reason and one
 * button. The constructor settles default texts and loads the template, and bindControls writes
 * them into the discTitle, discReason and backBtn nodes. The button calls returnToParent, which
 * goes to the parent screen or else to a new WishMultiplayerScreen.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.ui.WishMultiplayerScreen;

public class WishDisconnectedPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final String title;
    private final String reason;
    private final String buttonText;
    private final class_310 client;

    private Button backBtn;

    public WishDisconnectedPage(class_437 screen,
                                class_437 parentScreen,
                                String title,
                                String reason,
                                String buttonText) {
        super("Disconnected");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.title = title != null ? title : "Disconnected";
        // Unlike the title and button text, a reason that is empty or only whitespace, such as "
        // ", also gets the default text.
        this.reason = (reason == null || reason.trim().isEmpty())
                ? "Connection closed by remote host."
                : reason;
        this.buttonText = buttonText != null ? buttonText : "Back to Server List";
        this.client = class_310.method_1551();

        UiRoot controls = UiLoader.loadTemplate("wish:ui/menu/disconnected.xml").instantiate(this);
        bindControls(controls);
    }

    private void bindControls(UiRoot controls) {
        try {
            // Each looked-up node is null-checked before use; a throwable from any step is printed
            // with its stack trace and ends the remaining bindings.
            TextElement discTitle = controls.getNode("discTitle", TextElement.class);
            if (discTitle != null) discTitle.setContent(TextSequence.of(title));

            TextElement discReason = controls.getNode("discReason", TextElement.class);
            if (discReason != null) discReason.setContent(TextSequence.of(reason));

            backBtn = controls.getNode("backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of(buttonText));
                // The back button only navigates; this page takes no callback.
                backBtn.setAction(this::returnToParent);
            }
        } catch (Throwable t) {
            System.err.println("[WishDisconnected] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void returnToParent() {
        // Return to the configured parent screen if available; fallback to multiplayer screen
        if (parentScreen != null) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishMultiplayerScreen(null));
        }
    }
}
