/*
 * Shows an edit form for a saved server, built from the edit-server XML template, with name and
 * address inputs, a three-way resource pack select and done and cancel buttons. The constructor
 * picks a title, copies the server's resource pack mode into resourceMode, then binds controls,
 * and the select keeps resourceMode in step with its index. onDone writes the trimmed inputs and
 * resourceMode into serverInfo and reports true, while onCancel reports false. Both then go
 * through returnToParent, which falls back to a new WishMultiplayerScreen.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.Arrays;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_642;

import wish.client.ui.WishMultiplayerScreen;

public class WishEditServerPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_642 serverInfo;
    private final BooleanConsumer callback;
    private final String title;
    private final class_310 client;

    private TextInput serverNameInput;
    private TextInput serverAddressInput;
    private TextElement lblResourcePack;
    /**
     * Starts as field_3767, is replaced by the server's stored mode when there is one, and is
     * written into serverInfo only by onDone.
     */
    private class_642.class_643 resourceMode = class_642.class_643.field_3767;

    public WishEditServerPage(class_437 screen, class_437 parentScreen, class_642 serverInfo, BooleanConsumer callback, String title) {
        super("EditServer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.serverInfo = serverInfo;
        this.callback = callback;
        // Unlike the other text defaults, a blank title such as "  " also falls back to "Edit
        // Server Info".
        this.title = (title != null && !title.trim().isEmpty()) ? title : "Edit Server Info";
        this.client = class_310.method_1551();

        // Reading the stored mode before bindControls lets the select open on the server's current
        // setting.
        if (serverInfo != null && serverInfo.method_2990() != null) {
            this.resourceMode = serverInfo.method_2990();
        }
        UiRoot controls = UiLoader.loadTemplate("wish:ui/menu/edit-server.xml").instantiate(this);
        bindControls(controls);
    }

    private <T extends SceneNode> T find(UiRoot ctrls, String id, Class<T> type) {
        if (ctrls == null || id == null) return null;
        try {
            SceneNode node = ctrls.findNode(id);
            if (node != null && type.isInstance(node)) return type.cast(node);
        } catch (Throwable ignored) {}
        return null;
    }

    private void setText(UiRoot ctrls, String id, String text) {
        try {
            TextElement tl = find(ctrls, id, TextElement.class);
            if (tl != null) tl.setContent(TextSequence.of(text));
        } catch (Throwable ignored) {}
    }

    /**
     * Runs act only for a left-button press that no other handler has marked handled; with no Box
     * of that id the action is never bound.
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
            setText(ctrls, "esTitle", this.title);

            // Server Name field
            setText(ctrls, "lblServerName", "Server Name");
            setText(ctrls, "lblServerAddress", "Server Address");
            serverNameInput = find(ctrls, "serverNameInput", TextInput.class);
            if (serverNameInput != null) {
                // Without serverInfo or a stored name, the field starts as "My Minecraft Server".
                String name = (serverInfo != null && serverInfo.field_3752 != null) ? serverInfo.field_3752 : "My Minecraft Server";
                serverNameInput.insertText(name);
                serverNameInput.setContent(TextSequence.of(name));
            }

            // Server Address field
            serverAddressInput = find(ctrls, "serverAddressInput", TextInput.class);
            if (serverAddressInput != null) {
                String addr = (serverInfo != null && serverInfo.field_3761 != null) ? serverInfo.field_3761 : "";
                serverAddressInput.insertText(addr);
                serverAddressInput.setContent(TextSequence.of(addr));
            }

            // Resource Pack Select
            Select rpSelect = find(ctrls, "resourcePackSelect", Select.class);
            if (rpSelect != null) {
                // The option order fixes the index mapping used here and in setOnChange: 0 is
                // field_3767 shown as Prompt, 1 is field_3768 shown as Enabled, 2 is field_3764
                // shown as Disabled.
                rpSelect.setOptions(Arrays.asList(
                        TextSequence.of("Server Resource Packs: Prompt"),
                        TextSequence.of("Server Resource Packs: Enabled"),
                        TextSequence.of("Server Resource Packs: Disabled")
                ));
                int idx = 0;
                // For example, a server stored with field_3764 opens at index 2; any mode other
                // than field_3768 or field_3764 opens at index 0.
                if (resourceMode == class_642.class_643.field_3768) idx = 1;
                else if (resourceMode == class_642.class_643.field_3764) idx = 2;
                rpSelect.setSelectedIndex(idx);
                // Arrow icon glyph for the select
                try {
                    // Each text element with the select-arrow-icon style gets the glyph; failures
                    // here are ignored so they cannot abort the rest of binding.
                    for (TextElement te : rpSelect.findAll(TextElement.class)) {
                        if (te.getStyleSet() != null && te.getStyleSet().containsName("select-arrow-icon")) {
                            UiHelper.applyIconGlyph(te, '\uf078');
                        }
                    }
                } catch (Throwable ignored) {}
                // Any index other than 1 or 2, including a negative one, maps back to field_3767.
                rpSelect.setOnChange((IntConsumer) index -> {
                    if (index == 1) resourceMode = class_642.class_643.field_3768;
                    else if (index == 2) resourceMode = class_642.class_643.field_3764;
                    else resourceMode = class_642.class_643.field_3767;
                });
            }

            // Buttons
            setText(ctrls, "doneLabel", "Done");
            setText(ctrls, "cancelIcon", "\u2715");
            setText(ctrls, "cancelLabel", "Cancel");

            bindClickable(ctrls, "doneBtn", this::onDone);
            bindClickable(ctrls, "cancelBtn", this::onCancel);
        } catch (Throwable t) {
            System.err.println("[WishEditServer] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Steps through the modes in the same order as the select options: field_3767, then
     * field_3768, then field_3764, then back to field_3767.
     */
    private void cycleResourcePackMode() {
        if (resourceMode == class_642.class_643.field_3767) {
            resourceMode = class_642.class_643.field_3768;
        } else if (resourceMode == class_642.class_643.field_3768) {
            resourceMode = class_642.class_643.field_3764;
        } else {
            resourceMode = class_642.class_643.field_3767;
        }
    }

    /**
     * Writes the same "Server Resource Packs: " text as the select options into lblResourcePack,
     * and does nothing while that label is null.
     */
    private void updateResourcePackLabel() {
        if (lblResourcePack != null) {
            String modeText;
            if (resourceMode == class_642.class_643.field_3768) {
                modeText = "Enabled";
            } else if (resourceMode == class_642.class_643.field_3764) {
                modeText = "Disabled";
            } else {
                modeText = "Prompt";
            }
            lblResourcePack.setContent(TextSequence.of("Server Resource Packs: " + modeText));
        }
    }

    private void onDone() {
        try {
            // Get the server name from input field
            String serverName = serverNameInput != null ? IconSetter.getText(serverNameInput) : "";
            // A null or blank name falls back to "My Minecraft Server", so the stored name is
            // never empty after trimming.
            if (serverName == null || serverName.trim().isEmpty()) {
                serverName = "My Minecraft Server";
            }

            // Get the server address from input field
            String address = serverAddressInput != null ? IconSetter.getText(serverAddressInput) : "";
            // Unlike the name, an empty address is accepted and stored as is.
            if (address == null) address = "";

            // Update server info object
            if (serverInfo != null) {
                // Name and address are trimmed before storing, so "  Lobby " becomes "Lobby".
                serverInfo.field_3752 = serverName.trim();
                serverInfo.field_3761 = address.trim();
                serverInfo.method_2995(resourceMode);
            }

            // Call the callback with true (confirmed)
            if (callback != null) {
                // If anything throws before this point, the catch still calls returnToParent but
                // the callback is skipped.
                callback.accept(true);
            }

            returnToParent();
        } catch (Throwable t) {
            System.err.println("[WishEditServer] Error saving server info: " + t);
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
