/*
 * Shows a direct-connect form from the direct-connect XML template and starts a connection to the
 * typed address. The constructor loads the template, and bindControls fills the labels, prefills
 * the address from serverInfo and attaches onJoin and onCancel to the join and cancel boxes
 * through bindClickable. Joining trims the address, stores it in serverInfo, reports true to the
 * callback and hands off to class_412.method_36877. Cancelling reports false and returnToParent
 * leaves the page.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;

import wish.client.ui.WishMultiplayerScreen;

public class WishDirectConnectPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_642 serverInfo;
    private final BooleanConsumer callback;
    private final class_310 client;

    /**
     * Stays null when the template has no matching text input; onJoin then reads an empty address
     * and returns without doing anything.
     */
    private TextInput serverAddressInput;

    public WishDirectConnectPage(class_437 screen, class_437 parentScreen, class_642 serverInfo, BooleanConsumer callback) {
        super("DirectConnect");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.serverInfo = serverInfo;
        this.callback = callback;
        this.client = class_310.method_1551();

        // Load the UI from menu/direct-connect.xml
        UiRoot ctrls = UiLoader.loadTemplate("wish:ui/menu/direct-connect.xml").instantiate(this);
        bindControls(ctrls);
    }

    // Look up the control by id/name
    private <T extends SceneNode> T find(UiRoot ctrls, String id, Class<T> type) {
        // Returns null instead of throwing for a null argument, a missing id, a node of another
        // type, or a failing lookup.
        if (ctrls == null || id == null) return null;
        try {
            SceneNode node = ctrls.findNode(id);
            if (node != null && type.isInstance(node)) return type.cast(node);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * A missing or non-text node is skipped silently, so one absent label does not stop the
     * others.
     */
    private void setText(UiRoot ctrls, String id, String text) {
        try {
            TextElement tl = find(ctrls, id, TextElement.class);
            if (tl != null) tl.setContent(TextSequence.of(text));
        } catch (Throwable ignored) {}
    }

    /**
     * Runs act only for a left-button press that no other handler has marked handled; releases,
     * other buttons and handled events are ignored. If no Box has this id, the action is never
     * bound.
     */
    private void bindClickable(UiRoot controls, String id, Runnable act) {
        try {
            Box bb = find(controls, id, Box.class);
            if (bb == null) return;
            bb.setInteractive(true);
            bb.observePointerPressed().subscribe(ev -> {
                MouseClickEvent m = ev;
                if (m.isHandled()) return;
                if (m.isLeftButton() && m.isPress()) act.run();
            });
        } catch (Throwable ignored) {}
    }

    private void bindControls(UiRoot ctrls) {
        try {
            // Title
            setText(ctrls, "dcTitle", "Direct Connection");

            // Server address field
            setText(ctrls, "lblServerAddress", "Server Address");
            setText(ctrls, "lblAddressHint", "Enter a server IP or hostname (e.g. play.example.com)");
            serverAddressInput = find(ctrls, "serverAddressInput", TextInput.class);
            if (serverAddressInput != null) {
                // A null serverInfo or a null field_3761 prefills an empty string.
                String addr = (serverInfo != null && serverInfo.field_3761 != null) ? serverInfo.field_3761 : "";
                serverAddressInput.insertText(addr);
                serverAddressInput.setContent(TextSequence.of(addr));
            }

            // Buttons
            setText(ctrls, "joinLabel", "Join Server");
            setText(ctrls, "cancelIcon", "\u2715");
            setText(ctrls, "cancelLabel", "Cancel");

            bindClickable(ctrls, "joinBtn", this::onJoin);
            bindClickable(ctrls, "cancelBtn", this::onCancel);
        } catch (Throwable t) {
            System.err.println("[WishDirectConnect] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void onJoin() {
        String address = serverAddressInput != null ? IconSetter.getText(serverAddressInput) : "";

        // Blank input such as "   " returns before any state change, callback or navigation.
        if (address == null || address.trim().isEmpty()) {
            return;
        }

        address = address.trim();

        if (serverInfo != null) {
            serverInfo.field_3761 = address;
        }

        if (callback != null) {
            callback.accept(true);
        }

        try {
            // Without serverInfo a new class_642 named "Direct Server" carries the trimmed
            // address; otherwise the serverInfo just updated above is reused.
            class_642 target = (serverInfo != null) ? serverInfo
                    : new class_642("Direct Server", address, class_642.class_8678.field_45609);
            // The parent screen is passed when present, otherwise this page's own screen.
            class_412.method_36877(parentScreen != null ? parentScreen : screen, client,
                    class_639.method_2950(address), target, false, null);
        } catch (Throwable t) {
            System.err.println("[WishDirectConnect] Error connecting: " + t);
            returnToParent();
        }
    }

    private void onCancel() {
        // The finally block makes returnToParent run even when the callback throws.
        try {
            if (callback != null) {
                callback.accept(false);
            }
        } finally {
            returnToParent();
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
