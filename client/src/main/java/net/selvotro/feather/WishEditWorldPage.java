/*
 * Builds a world-properties panel from the edit-world XML template, fills its labels and name
 * field, and wires five action rows plus Save and Cancel to handlers that act on the given
 * class_32.class_5143 session. The constructor loads the template and calls bindControls once.
 * bindControls stores the name input in worldNameInput, which onSave later reads. Save and Cancel
 * report true or false through the BooleanConsumer callback when one was supplied, and otherwise
 * fall back to closeScreen. Each of the five row handlers catches Throwable and logs it to
 * standard error, so a failed action leaves the page as it is.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_34;
import net.minecraft.class_437;
import net.minecraft.class_5218;
import net.minecraft.class_524;
import net.minecraft.class_527;

import wish.client.ui.WishSingleplayerScreen;

public class WishEditWorldPage extends RoutedPanel {
    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_32.class_5143 session;
    /**
     * Receives true after Save and false after Cancel; when null, both buttons go through
     * closeScreen instead. onOptimizeWorld also passes it to class_527.method_27031.
     */
    private final BooleanConsumer callback;
    private final class_310 client;
    /**
     * Set by bindControls, and null if the template has no TextInput with id worldNameInput;
     * onSave checks for null before reading it.
     */
    private TextInput worldNameInput;

    public WishEditWorldPage(class_437 screen, class_437 parentScreen, class_32.class_5143 session, BooleanConsumer callback) {
        super("EditWorld");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.session = session;
        this.callback = callback;
        this.client = class_310.method_1551();
        // The template must be instantiated before bindControls, because every control is looked
        // up by id in the returned root.
        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/edit-world.xml").instantiate(this);
        bindControls(root);
    }

    /**
     * Returns the node only when it is an instance of type. A null root or id, a missing node, a
     * node of another type, or any Throwable from the lookup all give null, so callers need only a
     * null check.
     */
    private <T extends SceneNode> T find(UiRoot root, String elementId, Class<T> type) {
        if (root == null || elementId == null)
            return null;
        try {
            SceneNode element = root.findNode(elementId);
            if (element == null || !type.isInstance(element))
                return null;
            return type.cast(element);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Does nothing when the id is missing or does not name a TextElement.
     */
    private void setText(UiRoot root, String elementId, String text) {
        try {
            TextElement label = find(root, elementId, TextElement.class);
            if (label != null)
                label.setContent(TextSequence.of(text));
        } catch (Throwable t) {
        }
    }

    /**
     * Makes the box interactive and runs action on a left-button press that is not already marked
     * handled. The press is not marked handled here. A missing box leaves that control inert
     * without error.
     */
    private void bindClickable(UiRoot root, String elementId, Runnable action) {
        try {
            Box box = find(root, elementId, Box.class);
            if (box == null)
                return;
            box.setInteractive(true);
            box.observePointerPressed().subscribe(event -> {
                MouseClickEvent clickEvent = event;
                if (clickEvent.isHandled())
                    return;
                if (clickEvent.isLeftButton() && clickEvent.isPress()) {
                    action.run();
                }
            });
        } catch (Throwable t) {
        }
    }

    private void bindControls(UiRoot root) {
        try {
            setText(root, "cardTitle", "World Properties");
            setText(root, "worldNameLabel", "World Name");

            worldNameInput = find(root, "worldNameInput", TextInput.class);
            if (worldNameInput != null) {
                String nameToSet = "";
                try {
                    // Try to fetch actual world name from save list
                    class_32 levelStorage = client.method_1586();
                    // Fetches the level summaries and waits at most one second. On a timeout or
                    // any failure, the empty catch below leaves nameToSet empty, so the fallback
                    // further down applies.
                    List<class_34> levels = levelStorage.method_43417(levelStorage.method_235()).get(1L,
                            TimeUnit.SECONDS);
                    if (levels != null) {
                        for (class_34 levelSummary : levels) {
                            // A summary matches when its method_248 value equals the session's
                            // method_27005 value; the first match supplies the name through
                            // method_252.
                            if (levelSummary.method_248().equals(session.method_27005())) {
                                nameToSet = levelSummary.method_252();
                                break;
                            }
                        }
                    }
                } catch (Throwable t) {
                }

                // Fallback order is the matched summary name, then session.method_27005(), then
                // the literal New World. Example: no summary arrives within the second, so
                // nameToSet stays empty, trims to empty, and the field shows the method_27005
                // value.
                if (nameToSet == null || nameToSet.trim().isEmpty()) {
                    nameToSet = session.method_27005();
                }
                if (nameToSet == null)
                    nameToSet = "New World";

                worldNameInput.insertText(nameToSet);
                worldNameInput.setContent(TextSequence.of(nameToSet));
            }

            setText(root, "resetIconLabel", "Reset Icon");
            setText(root, "resetIconArrow", "\u203a");
            bindClickable(root, "resetIconBtn", this::onResetIcon);

            setText(root, "openFolderLabel", "Open World Folder");
            setText(root, "openFolderArrow", "\u203a");
            bindClickable(root, "openFolderBtn", this::onOpenWorldFolder);

            setText(root, "makeBackupLabel", "Make Backup");
            setText(root, "makeBackupArrow", "\u203a");
            bindClickable(root, "makeBackupBtn", this::onMakeBackup);

            setText(root, "openBackupsLabel", "Open Backups Folder");
            setText(root, "openBackupsArrow", "\u203a");
            bindClickable(root, "openBackupsBtn", this::onOpenBackupsFolder);

            setText(root, "optimizeWorldLabel", "Optimize World");
            setText(root, "optimizeWorldArrow", "\u203a");
            bindClickable(root, "optimizeWorldBtn", this::onOptimizeWorld);

            setText(root, "saveLabel", "Save");
            setText(root, "cancelIcon", "\u2715");
            setText(root, "cancelLabel", "Cancel");

            // One catch covers the whole method, so a Throwable in any earlier step leaves every
            // later control, including Save and Cancel, unbound.
            bindClickable(root, "saveBtn", this::onSave);
            bindClickable(root, "cancelBtn", this::onCancel);
        } catch (Throwable t) {
            System.err.println("[WishEditWorldPage] Error during bindControls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Trims the field text and passes it to session.method_27008 only when it is non-empty, so a
     * blank field leaves the name unchanged. The callback or closeScreen still runs when that step
     * threw.
     */
    private void onSave() {
        try {
            if (worldNameInput != null) {
                String newName = IconSetter.getText(worldNameInput).trim();
                if (!newName.isEmpty())
                    session.method_27008(newName);
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to save world name: " + e);
        }
        if (callback != null) {
            callback.accept(true);
        } else {
            closeScreen();
        }
    }

    private void onCancel() {
        if (callback != null) {
            callback.accept(false);
        } else {
            closeScreen();
        }
    }

    /**
     * Deletes the file at the path from session.method_27014 when one is present; an empty
     * Optional or a file that is already gone is a no-op.
     */
    private void onResetIcon() {
        try {
            Optional<Path> iconPath = session.method_27014();
            if (iconPath.isPresent()) {
                Files.deleteIfExists(iconPath.get());
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to delete icon: " + e);
        }
    }

    private void onOpenWorldFolder() {
        try {
            Path path = session.method_27010(class_5218.field_24188);
            class_156.method_668().method_60932(path);
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open world folder: " + e);
        }
    }

    private void onMakeBackup() {
        try {
            class_524.method_2701(session);
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to create backup: " + e);
        }
    }

    private void onOpenBackupsFolder() {
        try {
            // This path comes from the client's level storage (method_1586().method_236()), not
            // from the session as the world folder path does.
            Path path = client.method_1586().method_236();
            class_156.method_668().method_60932(path);
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open backups folder: " + e);
        }
    }

    private void onOptimizeWorld() {
        try {
            // The callback given to this page is passed on to method_27031, and a null result
            // means nothing is passed to client.method_1507.
            class_527 screen = class_527.method_27031(client, callback, client.method_1543(), session, false);
            if (screen != null) {
                client.method_1507(screen);
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open optimize world screen: " + e);
        }
    }

    /**
     * Hands parentScreen to client.method_1507, or a new WishSingleplayerScreen built with null
     * when there is no parent. Save and Cancel reach this only when callback is null.
     */
    private void closeScreen() {
        if (parentScreen != null) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishSingleplayerScreen(null));
        }
    }
}
