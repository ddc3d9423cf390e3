/*
 * Mouse handling for entries of the class_4267 list: pinning through a hover button, reordering by
 * drag, folder toggling, and acting on items inside collapsed folders. Drag state lives in static
 * ServerEntryWidget fields (dragging, dragIndex, offsetX, offsetY). handleDrag starts a drag, and
 * handleMouseOver moves the dragged entry onto each hovered entry and keeps dragIndex on its new
 * position. resolveDragState returns the drawing offset and ends the drag once mouse button 0 is
 * up, and clearDrag resets the state. handleEntryDrag and canDrag reject entries that have a
 * server address.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_4267;
import net.minecraft.class_500;
import net.minecraft.class_642;

public class ServerListClickHandler {

    private static final ValueHolder<CoreModule> CONFIG = ModuleRegistry2.lazy(CoreModule.class);

    /**
     * Runs only while the current screen is a class_500. Swaps the entries at the pressed and
     * released rows after shifting both by the hidden-row count and clamping them into the list.
     * Example: with 2 hidden rows and 5 servers, rows 3 and 9 become 1 and clamp(7) = 4, so
     * entries 1 and 4 are swapped.
     */
    public static void handleEntryDrag(ServerEntryWidget instance, class_4267.class_4270 entry, int startYIndex, int releasedYIndex) {
        Object currentScreen = class_310.method_1551().field_1755;
        if (!(currentScreen instanceof class_500)) {
            return;
        }
        class_500 multiplayerScreen = (class_500) currentScreen;
        if (multiplayerScreen.method_2529().method_2984() <= 1) {
            return; // nothing to reorder with fewer than two servers
        }
        if (instance.hasServerAddress()) {
            return;
        }

        ServerListManager manager = ServerListManager.getInstance();
        CoreModule.CoreSettings config = CONFIG.getValue().getConfig();
        // With folders enabled, drags that start on an entry in a collapsed folder are ignored.
        if (config.serverFolders) {
            IndexRange folder = manager.getFolder(entry);
            if (folder != null && folder.collapsed) {
                return;
            }
        }

        // The serverSearchBar setting decides whether the indices refer to the filtered list or to
        // the full list.
        List<SequencedRequest> servers = config.serverSearchBar ? manager.getFilteredEntries() : manager.getEntries();

        int startIndex = MathUtils.clampInt(startYIndex - manager.countHidden(), 0, servers.size() - 1);
        int endIndex = MathUtils.clampInt(releasedYIndex - manager.countHidden(), 0, servers.size() - 1);

        // Releasing on the pressed row, or both indices clamping to the same end, leaves the order
        // unchanged.
        if (startIndex == endIndex) {
            return;
        }
        if (startIndex < 0 || endIndex < 0 || startIndex >= servers.size() || endIndex >= servers.size()) {
            return;
        }

        SequencedRequest startEntry = servers.get(startIndex);
        SequencedRequest endEntry = servers.get(endIndex);

        manager.syncEntries();

        manager.swapEntries(startEntry, endEntry);

        manager.updateEntryRendering();
    }

    /**
     * Only entries with a server address react. A click inside the pin button bounds, taken from
     * the entry's last drawn position and size and the scaled mouse position, adds that server
     * with field_3752 and field_3761 and returns true; any other click returns false.
     */
    public static boolean handleEntryClick(ServerEntryWidget instance, class_4267.class_4270 entry, class_642 serverInfo) {
        if (!instance.hasServerAddress()) {
            return false;
        }

        double mouseX = MouseHelper.getScaledMouseX();
        double mouseY = MouseHelper.getScaledMouseY();
        int width = instance.lastWidth;
        int height = instance.lastHeight;
        if (PinButtonBounds.isPinButtonHovered(instance.lastX, instance.lastY, width, height, mouseX, mouseY)) {
            ServerListManager.getInstance().addServer(serverInfo.field_3752, serverInfo.field_3761);
            return true;
        }

        return false;
    }

    /**
     * Returns what PinRenderer.handleFolderToggleClick reports for the mouse position against the
     * entry's last drawn bounds.
     */
    public static boolean isCursorOver(ServerEntryWidget instance, class_4267.class_4270 instance1, double mouseX, double mouseY) {
        int width = instance.lastWidth;
        int height = instance.lastHeight;
        return PinRenderer.handleFolderToggleClick(instance1, instance.lastX, instance.lastY, mouseX, mouseY, width, height);
    }

    /**
     * Dragging needs both serverDrag and serverFolders enabled, and the press must hit the area
     * that PinRenderer.handlePinClick tests.
     */
    public static boolean canDrag(ServerEntryWidget instance, class_4267.class_4270 instance1) {
        if (instance.hasServerAddress()) {
            // Pinned servers can not be dragged.
            return false;
        }
        CoreModule.CoreSettings config = CONFIG.getValue().getConfig();
        boolean enabled = config.serverDrag && config.serverFolders;

        if (!enabled) {
            return false;
        }
        double mouseX = MouseHelper.getScaledMouseX();
        double mouseY = MouseHelper.getScaledMouseY();
        int width = instance.lastWidth;
        int height = instance.lastHeight;
        return PinRenderer.handlePinClick(instance1, instance.lastX, instance.lastY, mouseX, mouseY, width, height);
    }

    /**
     * Returns Offset.ZERO unless this entry is the one being dragged; if mouse button 0 is up, the
     * drag is also cleared here, so it ends on the first call after release.
     */
    public static ServerEntryWidget.Offset resolveDragState(class_4267.class_4270 instance, ServerEntryWidget instance1) {
        double mouseX = MouseHelper.getScaledMouseX();
        double mouseY = MouseHelper.getScaledMouseY();
        boolean dragged = isDragged(instance);

        if (!dragged) {
            return ServerEntryWidget.Offset.ZERO;
        }
        boolean buttonDown = MouseHelper.isButtonDown(0);
        if (!buttonDown) {
            clearDrag();
            return ServerEntryWidget.Offset.ZERO;
        }
        return instance1.getDragOffset(mouseX, mouseY);
    }

    /**
     * Records the drag start even when folders are off. dragIndex takes the entry's index and
     * offsetX/offsetY the grab point relative to the entry's last drawn corner; for example, the
     * mouse at (150, 80) over an entry drawn at (100, 60) gives 50 and 20. Returns true only when
     * the entry is in a collapsed folder and folders are enabled.
     */
    public static boolean handleDrag(class_4267.class_4270 instance, ServerEntryWidget instance1, double mouseX, double mouseY) {
        CoreModule module = CONFIG.getValue();
        if (!module.getConfig().serverDrag) {
            return false;
        }
        ServerEntryWidget.dragging = true;
        ServerEntryWidget.dragIndex = ServerListManager.getInstance().indexOfKey(instance);
        double scaledMouseX = MouseHelper.getScaledMouseX();
        double scaledMouseY = MouseHelper.getScaledMouseY();
        ServerEntryWidget.offsetX = scaledMouseX - instance1.lastX;
        ServerEntryWidget.offsetY = scaledMouseY - instance1.lastY;

        if (!module.getConfig().serverFolders) {
            return false;
        }
        IndexRange itemFolder = ServerListManager.getInstance().getFolderAt(ServerEntryWidget.dragIndex);
        if (itemFolder == null || !itemFolder.collapsed) {
            return false;
        }
        long ticks = TaskScheduler.getTickCount();
        // A press within 4 ticks of this widget's previous handleDrag counts as a repeat press. If
        // it hits a folder item and serverFolderClickJoin is on, that entry's method_20133() value
        // goes to the screen's method_2548 and the drag ends; otherwise the folder is expanded.
        if (ticks - instance1.lastUpdate <= 4) {
            int dropIndex = PinRenderer.findHoveredIndex(instance1.lastX, instance1.lastY, (int) mouseX, (int) mouseY, instance1.lastWidth, instance1.lastHeight, itemFolder);
            if (dropIndex != -1 && module.getConfig().serverFolderClickJoin) {
                class_310 minecraft = class_310.method_1551();
                class_500 multiplayerScreen = (class_500) minecraft.field_1755;
                multiplayerScreen.method_2548(ServerListManager.getInstance().getEntries().get(dropIndex).type.method_20133());
                clearDrag();
            } else {
                ServerListManager.getInstance().setFolderCollapsed(itemFolder, false);
            }
        }
        // Updated on every collapsed-folder press, so the 4-tick window is always measured from
        // the most recent press.
        instance1.lastUpdate = ticks;
        return true;
    }

    public static void clearDrag() {
        ServerEntryWidget.dragging = false;
        ServerEntryWidget.dragIndex = -1;
    }

    /**
     * True only while a drag is active, dragIndex is within the entry list, and dragIndex equals
     * this entry's index.
     */
    public static boolean isDragged(class_4267.class_4270 entry) {
        ServerListManager serverListManager = ServerListManager.getInstance();
        return ServerEntryWidget.dragging && ServerEntryWidget.dragIndex > -1 && ServerEntryWidget.dragIndex < serverListManager.getEntries().size() && ServerEntryWidget.dragIndex == serverListManager.indexOfKey(entry);
    }

    /**
     * Moves the dragged entry to the hovered entry's place with moveEntry, and dragIndex follows
     * it whenever moveEntry returns an index. Nothing happens for unknown entries, for the dragged
     * entry itself, or without a valid drag.
     */
    public static void handleMouseOver(class_4267.class_4270 instance, double mouseX, double mouseY, MouseOverCheck mouseOverCheck) {
        ServerListManager serverListManager = ServerListManager.getInstance();
        int entryIndex = serverListManager.indexOfKey(instance);
        if (entryIndex == -1) {
            return;
        }
        if (!ServerEntryWidget.dragging) {
            return;
        }
        if (ServerEntryWidget.dragIndex <= -1) {
            return;
        }
        if (ServerEntryWidget.dragIndex >= serverListManager.getEntries().size()) {
            return;
        }
        if (ServerEntryWidget.dragIndex == entryIndex) {
            return;
        }
        SequencedRequest draggedEntry = serverListManager.getEntries().get(ServerEntryWidget.dragIndex);
        // The value named scrollAmount is read before the move and written back with method_44382
        // after re-rendering, so it stays the same across the reorder.
        double scrollAmount = draggedEntry.type.field_22752.method_44387();

        if (!mouseOverCheck.isMouseOver(mouseX, mouseY)) {
            return;
        }

        SequencedRequest hoveredEntry = serverListManager.getEntries().get(entryIndex);
        int newDragIndex = serverListManager.moveEntry(draggedEntry, hoveredEntry);
        if (newDragIndex > -1) {
            ServerEntryWidget.dragIndex = newDragIndex;
        }
        serverListManager.updateEntryRendering();
        draggedEntry.type.field_22752.method_44382(scrollAmount);
    }

    public static void hideServer(ServerEntryWidget instance) {
        // Entries with clicks disabled are never hidden.
        if (!instance.isClickEnabled()) {
            return;
        }
        instance.hideServer();
    }

    /**
     * Hover test supplied by the caller of handleMouseOver, which calls it only after the drag
     * checks pass.
     */
    @FunctionalInterface

    public interface MouseOverCheck {
        boolean isMouseOver(double mouseX, double mouseY);
    }
}
