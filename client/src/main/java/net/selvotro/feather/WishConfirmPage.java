/*
 * Shows a yes/no confirmation dialog built from the confirm-dialog XML template. The constructor
 * settles default texts, loads the template and binds its nodes, with find resolving each node by
 * id and type. Each button reports its answer to the optional BooleanConsumer, false for cancel
 * and true for confirm, and then returnToParent leaves the dialog.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.class_310;
import net.minecraft.class_437;

import wish.client.ui.WishNavigation;

public class WishConfirmPage extends RoutedPanel {
    private final class_437 screen;
    private final class_437 parentScreen;
    private final BooleanConsumer callback;
    private final String title;
    private final String message;
    private final String confirmText;
    private final class_310 client;

    private Button cancelBtn;
    private Button confirmBtn;

    public WishConfirmPage(class_437 screen, class_437 parentScreen, BooleanConsumer callback,
                           String title, String message, String confirmText) {
        super("ConfirmDialog");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.callback = callback;
        // A null title, message or confirm text falls back to a fixed default, but an empty string
        // is kept as given.
        this.title = title != null ? title : "Confirm";
        this.message = message != null ? message : "Are you sure you want to proceed?";
        this.confirmText = confirmText != null ? confirmText : "Confirm";
        this.client = class_310.method_1551();

        UiRoot controls = UiLoader.loadTemplate("wish:ui/menu/confirm-dialog.xml").instantiate(this);
        bindControls(controls);
    }

    /**
     * Returns null instead of throwing when either argument is null, when no node has that id,
     * when the node is of another type, or when the lookup throws.
     */
    private <T extends SceneNode> T find(UiRoot ctrls, String id, Class<T> type) {
        if (ctrls == null || id == null) return null;
        try {
            SceneNode node = ctrls.findNode(id);
            if (node != null && type.isInstance(node)) return type.cast(node);
        } catch (Throwable ignored) {}
        return null;
    }

    private void bindControls(UiRoot ctrls) {
        // Any throwable here is only printed to standard error, and every binding after the
        // failing step is skipped.
        try {
            TextElement cdTitle = find(ctrls, "cdTitle", TextElement.class);
            if (cdTitle != null) cdTitle.setContent(TextSequence.of(title));

            TextElement cdMessage = find(ctrls, "cdMessage", TextElement.class);
            if (cdMessage != null) cdMessage.setContent(TextSequence.of(message));

            cancelBtn = find(ctrls, "cancelBtn", Button.class);
            if (cancelBtn != null) {
                cancelBtn.clearIcon();
                cancelBtn.setText(TextSequence.of("Cancel"));
                // The callback gets the answer before returnToParent navigates away; with a null
                // callback the button only navigates.
                cancelBtn.setAction(() -> {
                    if (callback != null) callback.accept(false);
                    returnToParent();
                });
            }

            confirmBtn = find(ctrls, "confirmBtn", Button.class);
            if (confirmBtn != null) {
                confirmBtn.clearIcon();
                confirmBtn.setText(TextSequence.of(confirmText));
                confirmBtn.setAction(() -> {
                    if (callback != null) callback.accept(true);
                    returnToParent();
                });
            }
        } catch (Throwable t) {
            System.err.println("[WishConfirmPage] Error binding controls: " + t);
        }
    }

    /**
     * With no parent screen the dialog opens the title screen through WishNavigation instead of
     * passing a screen to method_1507.
     */
    private void returnToParent() {
        if (parentScreen != null) {
            client.method_1507(parentScreen);
        } else {
            WishNavigation.openTitleScreen(client);
        }
    }
}
