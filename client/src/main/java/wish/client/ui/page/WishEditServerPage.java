/*
 * Edits an existing server entry, or adds a new one, through the edit-server.xml form. The form
 * has name and address inputs, a three-option select for the resource-pack mode, and Done and
 * Cancel boxes. The constructor takes the starting mode from serverInfo.method_2990, and
 * bindControls fills the inputs and selects the matching option. The select's onChange keeps
 * resourceMode current. onDone writes the name, address and mode into the given entry and the
 * matching stored entry, or appends a new entry, then saves with method_2987, reports true and
 * navigates back. Cancel reports false and navigates back.
 */
package wish.client.ui.page;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.Arrays;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.Select;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.MouseClickEvent;
import net.selvotro.feather.SceneNode;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_641;
import net.minecraft.class_642;

import wish.client.ui.WishLoadingScreen;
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
     * Starts as field_3767 and keeps that value when serverInfo is null or method_2990 returns
     * null. The select's onChange updates it, and onDone reads it.
     */
    private class_642.class_643 resourceMode = class_642.class_643.field_3767;

    public WishEditServerPage(class_437 screen, class_437 parentScreen, class_642 serverInfo,
            BooleanConsumer callback, String title) {
        super("EditServer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.serverInfo = serverInfo;
        this.callback = callback;
        // A null or whitespace-only title becomes "Edit Server Info".
        this.title = title != null && !title.trim().isEmpty() ? title : "Edit Server Info";
        this.client = class_310.method_1551();

        if (serverInfo != null && serverInfo.method_2990() != null) {
            this.resourceMode = serverInfo.method_2990();
        }

        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/edit-server.xml").instantiate(this);
        bindControls(root);
    }

    /**
     * Returns the node only when findNode finds it and it is an instance of type. A null root or
     * id, a missing node or any throwable gives null.
     */
    private <T extends SceneNode> T find(UiRoot root, String id, Class<T> type) {
        try {
            if (root == null || id == null) {
                return null;
            }
            SceneNode node = root.findNode(id);
            return node == null || !type.isInstance(node) ? null : type.cast(node);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void setText(UiRoot root, String id, String text) {
        try {
            TextElement element = find(root, id, TextElement.class);
            if (element != null) {
                element.setContent(TextSequence.of(text));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Makes the Box interactive. The action runs only on a left-button press that no other
     * listener has already handled. A missing id binds nothing.
     */
    private void bindClickable(UiRoot root, String id, Runnable action) {
        try {
            Box element = find(root, id, Box.class);
            if (element == null) {
                return;
            }
            element.setInteractive(true);
            element.observePointerPressed().subscribe(event -> {
                MouseClickEvent click = event;
                if (click.isHandled()) {
                    return;
                }
                if (click.isLeftButton() && click.isPress()) {
                    action.run();
                }
            });
        } catch (Throwable ignored) {
        }
    }

    private void bindControls(UiRoot root) {
        try {
            setText(root, "esTitle", title);
            setText(root, "lblServerName", "Server Name");
            setText(root, "lblServerAddress", "Server Address");

            serverNameInput = find(root, "serverNameInput", TextInput.class);
            if (serverNameInput != null) {
                // The name is prefilled from the cleaned field_3752. It shows "Minecraft Server"
                // when there is no entry or no name.
                String name = serverInfo != null && serverInfo.field_3752 != null
                    ? WishPageHelper.cleanRawValue(serverInfo.field_3752)
                    : "Minecraft Server";
                serverNameInput.insertText(name);
                serverNameInput.setContent(TextSequence.of(name));

            }

            serverAddressInput = find(root, "serverAddressInput", TextInput.class);
            if (serverAddressInput != null) {
                // The address is prefilled from the cleaned field_3761, or left empty when there
                // is none.
                String addr = serverInfo != null && serverInfo.field_3761 != null
                    ? WishPageHelper.cleanRawValue(serverInfo.field_3761)
                    : "";
                serverAddressInput.insertText(addr);
                serverAddressInput.setContent(TextSequence.of(addr));
            }

            final Select resourcePackSelect = find(root, "resourcePackSelect", Select.class);
            if (resourcePackSelect != null) {
                resourcePackSelect.setOptions(Arrays.asList(
                    TextSequence.of("Server Resource Packs: Prompt"),
                    TextSequence.of("Server Resource Packs: Enabled"),
                    TextSequence.of("Server Resource Packs: Disabled")
                ));
                resourcePackSelect.setMaxPopupHeight(320f);

                // Option order: 0 = prompt, 1 = enabled, 2 = disabled
                int initialIndex = 0;
                // Any mode other than field_3768 or field_3764 keeps index 0, so a stored
                // field_3768 opens with "Enabled" selected.
                if (resourceMode == class_642.class_643.field_3768) {
                    initialIndex = 1;
                } else if (resourceMode == class_642.class_643.field_3764) {
                    initialIndex = 2;
                }
                resourcePackSelect.setSelectedIndex(initialIndex);

                // Glyph setting has its own try, so a failure here cannot skip the onChange
                // binding below.
                try {
                    for (TextElement tNode : resourcePackSelect.findAll(TextElement.class)) {
                        // Every text node in the select that carries the select-arrow-icon style
                        // name receives the glyph.
                        if (tNode.getStyleSet() != null && tNode.getStyleSet().containsName("select-arrow-icon")) {
                            WishPageHelper.setGlyph(tNode, '\uf078');
                        }
                    }
                } catch (Throwable iconRefreshEx) {
                    // Ignore icon refresh error
                }


                // The cast fixes the lambda's target type to fastutil's IntConsumer. Any index
                // other than 1 or 2, including an unexpected value such as -1, maps back to
                // field_3767.
                resourcePackSelect.setOnChange((IntConsumer) (int index) -> {
                    if (index == 1) {
                        resourceMode = class_642.class_643.field_3768;
                    } else if (index == 2) {
                        resourceMode = class_642.class_643.field_3764;
                    } else {
                        resourceMode = class_642.class_643.field_3767;
                    }
                });
            }

            setText(root, "doneLabel", "Done");
            setText(root, "cancelIcon", "\u2715");
            setText(root, "cancelLabel", "Cancel");

            bindClickable(root, "doneBtn", this::onDone);
            bindClickable(root, "cancelBtn", this::onCancel);
        } catch (Throwable t) {
            System.err.println("[WishEditServer] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void cycleResourcePackMode() {
        if (resourceMode == class_642.class_643.field_3767) {
            resourceMode = class_642.class_643.field_3768;
        } else if (resourceMode == class_642.class_643.field_3768) {
            resourceMode = class_642.class_643.field_3764;
        } else {
            resourceMode = class_642.class_643.field_3767;
        }
    }

    private void updateResourcePackLabel() {
        if (lblResourcePack != null) {
            String val = "Prompt";
            if (resourceMode == class_642.class_643.field_3768) {
                val = "Enabled";
            } else if (resourceMode == class_642.class_643.field_3764) {
                val = "Disabled";
            }
            lblResourcePack.setContent(TextSequence.of("Server Resource Packs: " + val));
        }
    }

    private void onDone() {
        try {
            String rawName = serverNameInput != null ? WishPageHelper.getInputValue(serverNameInput) : "";
            String name = WishPageHelper.cleanRawValue(rawName);
            // A name that cleans to empty is saved as "Minecraft Server". An empty address is
            // saved as it is.
            if (name.isEmpty()) {
                name = "Minecraft Server";
            }
            String rawAddr = serverAddressInput != null ? WishPageHelper.getInputValue(serverAddressInput) : "";
            String addr = WishPageHelper.cleanRawValue(rawAddr != null ? rawAddr : "");

            // The passed entry is changed in memory first. Then a fresh list is read with
            // method_2981, and the first stored entry whose address equals the entry's previous
            // address, ignoring case, gets the same name, address and mode. The list is then
            // passed to method_2987.
            if (serverInfo != null) {
                // The old address is captured before the entry is overwritten, because the
                // stored-list match needs it. If it is null, equalsIgnoreCase never matches, so no
                // stored entry changes, but the list is still saved.
                String oldAddr = serverInfo.field_3761;
                serverInfo.field_3752 = name;
                serverInfo.field_3761 = addr;
                serverInfo.method_2995(resourceMode);
                try {
                    class_641 list = new class_641(client);
                    list.method_2981();
                    for (int i = 0; i < list.method_2984(); i++) {
                        class_642 server = list.method_2982(i);
                        if (server != null && server.field_3761 != null && server.field_3761.equalsIgnoreCase(oldAddr)) {
                            server.field_3752 = name;
                            server.field_3761 = addr;
                            server.method_2995(resourceMode);
                            // Stored entries after the first match that share the old address keep
                            // their previous values.
                            break;
                        }
                    }
                    list.method_2987();
                } catch (Throwable ignored) {
                }
            } else {
                // With no entry given, a new class_642 using class_8678.field_45609 and the chosen
                // mode is built. It is appended with method_2988 after method_2981 loads the list,
                // and then the list is saved.
                class_642 newServer = new class_642(name, addr, class_642.class_8678.field_45609);
                newServer.method_2995(resourceMode);

                try {
                    class_641 list = new class_641(client);
                    list.method_2981();
                    list.method_2988(newServer, false);
                    list.method_2987();
                } catch (Throwable ignored) {
                }
            }

            if (callback != null) {
                // The callback receives true even when the list load or save failed, because those
                // throwables were swallowed above.
                callback.accept(true);
            }
            returnToParent();
        } catch (Throwable ex) {
            System.err.println("[WishEditServer] Error saving server info: " + ex);
            // After any other throwable the page still navigates back, and the callback may not
            // have been called.
            returnToParent();
        }
    }

    private void onCancel() {
        try {
            if (callback != null) {
                callback.accept(false);
            }
        } finally {
            // The finally block navigates back even when the callback throws.
            returnToParent();
        }
    }

    private void returnToParent() {
        // The parent is reopened only when it is non-null and passes all three instanceof checks.
        // Otherwise a new WishMultiplayerScreen(null) is shown. The (Object) cast lets the
        // class_435 check compile.
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424)
                && !((Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishMultiplayerScreen(null));
        }
    }
}
