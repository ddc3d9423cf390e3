/*
 * Shows a direct-connection form from direct-connect.xml with one address field. Join cleans the
 * typed address and stores it in the given class_642, or builds a new one. It then reports true to
 * the callback and queues class_412.method_36877 on the client. Cancel reports false and navigates
 * back. find, setText and bindClickable swallow every throwable, so one missing or mistyped node
 * does not stop the rest from binding. returnToParent shows the parent screen unless it is null, a
 * WishLoadingScreen, a class_424 or a class_435; in those cases it shows a new
 * WishMultiplayerScreen.
 */
package wish.client.ui.page;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.MouseClickEvent;
import net.selvotro.feather.SceneNode;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;

import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishMultiplayerScreen;

public class WishDirectConnectPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_642 serverInfo;
    private final BooleanConsumer callback;
    private final class_310 client;

    private TextInput serverAddressInput;

    public WishDirectConnectPage(class_437 screen, class_437 parentScreen, class_642 serverInfo,
            BooleanConsumer callback) {
        super("DirectConnect");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.serverInfo = serverInfo;
        this.callback = callback;
        this.client = class_310.method_1551();

        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/direct-connect.xml").instantiate(this);
        bindControls(root);
    }

    /**
     * Looks the id up with findNode and returns the node only when it is an instance of type. A
     * null root or id, a missing node, a wrong type or any throwable all give null, so asking for
     * a TextInput at a TextElement id yields null.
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
     * Marks the Box interactive and subscribes to its pointer presses. The action runs only for a
     * left-button press that no other listener has handled yet. When the id is missing, nothing is
     * subscribed.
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
            setText(root, "dcTitle", "Direct Connection");
            setText(root, "lblServerAddress", "Server Address");
            setText(root, "lblAddressHint", "Enter a server IP or hostname (e.g. play.example.com)");

            // The input is kept in a field because onJoin reads it later. If it is null, onJoin
            // treats the address as empty and returns.
            serverAddressInput = find(root, "serverAddressInput", TextInput.class);
            if (serverAddressInput != null) {
                // Prefilled from the cleaned address of serverInfo, or empty when there is none.
                // The value is written through both insertText and setContent.
                String ip = serverInfo != null && serverInfo.field_3761 != null
                        ? WishPageHelper.cleanRawValue(serverInfo.field_3761)
                        : "";
                serverAddressInput.insertText(ip);
                serverAddressInput.setContent(TextSequence.of(ip));
            }

            setText(root, "joinLabel", "Join Server");
            setText(root, "cancelIcon", "\u2715");
            setText(root, "cancelLabel", "Cancel");

            bindClickable(root, "joinBtn", this::onJoin);
            bindClickable(root, "cancelBtn", this::onCancel);
        } catch (Throwable t) {
            System.err.println("[WishDirectConnect] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void onJoin() {
        String rawAddr = serverAddressInput != null ? WishPageHelper.getInputValue(serverAddressInput) : "";
        String ip = WishPageHelper.cleanRawValue(rawAddr != null ? rawAddr : "");
        // An address that cleans to empty returns before anything changes, so the callback is not
        // called and the page stays open.
        if (ip.isEmpty()) {
            return;
        }

        // The given entry is changed in place, so the caller's class_642 holds the typed address
        // afterwards.
        if (serverInfo != null) {
            serverInfo.field_3761 = ip;
        }

        if (callback != null) {
            // The callback receives true before the connection is set up, so it has already run if
            // anything below throws.
            callback.accept(true);
        }

        try {
            String targetIp = ip;
            // When there is no entry, a new class_642 named "Direct Server" is built from the
            // address with class_8678.field_45609.
            class_642 joinInfo = serverInfo != null ? serverInfo
                    : new class_642("Direct Server", targetIp, class_642.class_8678.field_45609);

            // WishLoadingScreen state is reset and given the target name and address before the
            // connect call is queued.
            WishLoadingScreen.markDisconnecting(false);
            WishLoadingScreen.setTargetServer(joinInfo.field_3752, targetIp);

            // The connect call is deferred through client.execute, so the catch below covers only
            // the setup before queuing. A throwable raised later inside the queued call does not
            // reach it.
            client.execute(() -> {
                class_412.method_36877(
                        parentScreen != null ? parentScreen : screen,
                        client,
                        class_639.method_2950(targetIp),
                        joinInfo,
                        false,
                        null);
            });
        } catch (Throwable ex) {
            System.err.println("[WishDirectConnect] Error connecting: " + ex);
            // A failed setup navigates back even though the callback was already told true.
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
        // The (Object) cast lets this instanceof compile however class_435 relates to class_437.
        // Whenever any of these checks fails, the else branch builds a new
        // WishMultiplayerScreen(null).
        if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen)
                && !(parentScreen instanceof class_424)
                && !((Object) parentScreen instanceof class_435)) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishMultiplayerScreen(null));
        }
    }
}
