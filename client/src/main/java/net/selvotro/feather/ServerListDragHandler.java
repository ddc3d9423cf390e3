/*
 * Static hooks for server list screens that handle drag-to-reorder, folder clicks and saving
 * entries. Drag state lives in ServerIconManager's static hovering and hoverIndex fields.
 * onEntryMousePressed sets them, dragEntryOver and swapEntries reorder ServerListManager entries,
 * and getEntryHoverState reports the drawing offset while the mouse button stays down. resetDrag
 * clears the state. Entries whose ServerIconManager has a server key take the save path instead
 * and are never dragged or swapped. Behaviour depends on CoreModule settings, which are fetched
 * inside each method.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_642;

public class ServerListDragHandler {

    /**
     * getValue().getSettings() is called inside each method rather than kept in a field.
     */
    private static final ValueHolder<CoreModule> configProvider = ModuleRegistry2.lazy(CoreModule.class);

    public static void swapEntries(ServerIconManager entryInfo, class_4267.class_4270 onlineServerEntry, int fromIndex, int toIndex) {
        class_437 minecraftScreen = MinecraftHelper.getCurrentScreen();
                        // Only acts while the current screen is a class_500; on any other screen
                        // this method does nothing.
                        if (minecraftScreen instanceof class_500) {
                            class_500 screen = (class_500) minecraftScreen;

                            // not more than one serverlist entry
                            if (screen.method_2529().method_2984() <= 1) {
                                return;
                            }

                            // Entries with a server key are never swapped.
                            if (entryInfo.hasServerKey()) {
                                return;
                            }

                            ServerListManager stack = ServerListManager.getInstance();
                            CoreModule.CoreSettings config = configProvider.getValue().getSettings();

                            // With folders enabled, an entry inside a collapsed folder is left
                            // where it is.
                            if (config.serverFolders) {
                                IndexRange folder = ServerListManager.getInstance().getFolder(onlineServerEntry);
                                if (folder != null && folder.collapsed) {
                                    return;
                                }
                            }

                            boolean searchBar = config.serverSearchBar;
                            List<SequencedRequest> onlineEntries = searchBar ? stack.getFilteredEntries() : stack.getEntries();
                            // Incoming indices count hidden entries, so the hidden count is
                            // subtracted before clamping into the visible list. For example,
                            // fromIndex 5 with 2 hidden entries and 4 visible gives 3, clamped to
                            // the range 0 to 3.
                            fromIndex = MathUtils.clampInt(fromIndex - stack.countHidden(), 0, onlineEntries.size() - 1);
                            toIndex = MathUtils.clampInt(toIndex - stack.countHidden(), 0, onlineEntries.size() - 1);

                            // Equal indices need no swap. The range checks also cover an empty
                            // list, where the clamp's upper bound is -1.
                            if (fromIndex == toIndex || fromIndex < 0 || toIndex < 0
                                || fromIndex >= onlineEntries.size() || toIndex >= onlineEntries.size()) {
                                return;
                            }

                            SequencedRequest one = onlineEntries.get(fromIndex);
                            SequencedRequest two = onlineEntries.get(toIndex);
                            // Both entries are looked up by index before syncEntries and are then
                            // swapped as objects. The swap therefore follows those two entries
                            // even if syncing moves them.
                            stack.syncEntries();
                            stack.swapEntries(one, two);
                            stack.updateEntryRendering();
                        }
    }
    
    /**
     * Handles only entries with a server key. It returns true, after adding the entry's server to
     * ServerListManager, when the live mouse position lies in the corner flag of the bounds last
     * recorded on entryInfo. onlineServerEntry is not used.
     */
    public static boolean handleSaveEntryClick(ServerIconManager entryInfo, class_4267.class_4270 onlineServerEntry, class_642 serverData) {
        if (!entryInfo.hasServerKey()) {
            return false;
        }

        double mouseX = MouseHelper.getMouseX();
        double mouseY = MouseHelper.getMouseY();

        int width = entryInfo.lastWidth;
        int height = entryInfo.lastHeight;

        boolean insideSave = CornerFlagHitTest.isInCornerFlag(entryInfo.lastX, entryInfo.lastY, width, height, mouseX, mouseY);
        if (insideSave) {
            ServerListManager.getInstance().addServer(serverData.field_3752, serverData.field_3761);
            return true;
        }
        return false;
    }

    /**
     * Tests the given mouse position against the entry's folder arrow, using the bounds last
     * recorded on entryInfo.
     */
    public static boolean isMouseOverEntry(ServerIconManager entryInfo, class_4267.class_4270 onlineServerEntry, double mouseX, double mouseY) {
        int width = entryInfo.lastWidth;
        int height = entryInfo.lastHeight;
        return ServerFolderRenderer.isFolderArrowClicked(onlineServerEntry, entryInfo.lastX, entryInfo.lastY, mouseX, mouseY, width, height);
    }

    /**
     * Returns true only when the entry has no server key, both serverDrag and serverFolders are
     * enabled, and the live mouse position is on the entry's folder toggle.
     */
    public static boolean canDragEntry(ServerIconManager entryInfo, class_4267.class_4270 onlineServerEntry) {
        if (entryInfo.hasServerKey()) {
            return false;
        }

        CoreModule.CoreSettings config = configProvider.getValue().getSettings();
        if (config.serverDrag && config.serverFolders) {
            double mouseX = MouseHelper.getMouseX();
            double mouseY = MouseHelper.getMouseY();

            int width = entryInfo.lastWidth;
            int height = entryInfo.lastHeight;
            boolean result = ServerFolderRenderer.isFolderToggleClicked(onlineServerEntry, entryInfo.lastX, entryInfo.lastY, mouseX, mouseY, width, height);
            return result;
        }

        return false;
    }

    /**
     * Returns ZERO unless this entry is the one being dragged. A released button 0 is found here
     * by polling, and it clears the drag state for every entry.
     */
    public static ServerIconManager.Offset getEntryHoverState(class_4267.class_4270 entry, ServerIconManager entryInfo) {
        double mouseX = MouseHelper.getMouseX();
        double mouseY = MouseHelper.getMouseY();

        if (!isDraggingEntry(entry)) {
            return ServerIconManager.Offset.ZERO;
        }
        if (!MouseHelper.isButtonDown(0)) {
            // button no longer held... reset state
            resetDrag();
            return ServerIconManager.Offset.ZERO;
        } else {
            ServerIconManager.Offset offset = entryInfo.computeOffset(mouseX, mouseY);
            return offset;
        }
    }

    /**
     * Whenever dragging is enabled, records which entry was pressed and the mouse offset from its
     * last recorded position, even when folders are off and false is returned. A press on a
     * collapsed folder returns true and stamps lastUpdateTime. A second press within 4 ticks
     * counts as a double click: a press at tick 100 followed by one at 103 gives 3, a double
     * click, while one at 105 gives 5 and only restamps the time.
     */
    public static boolean onEntryMousePressed(class_4267.class_4270 onlineServerEntry, ServerIconManager serverlistEntryInfo, double legacyMouseX, double legacyMouseY) {
        {
            CoreModule core = configProvider.getValue();
            if (!core.getSettings().serverDrag) {
                return false;
            }
            ServerIconManager.hovering = true;
            ServerIconManager.hoverIndex = ServerListManager.getInstance().indexOfKey(onlineServerEntry);

            double mouseX = MouseHelper.getMouseX();
            double mouseY = MouseHelper.getMouseY();
            ServerIconManager.offsetX = mouseX - serverlistEntryInfo.lastX;
            ServerIconManager.offsetY = mouseY - serverlistEntryInfo.lastY;

            if (!core.getSettings().serverFolders) {
                return false;
            }

            IndexRange folder = ServerListManager.getInstance().getFolderAt(ServerIconManager.hoverIndex);
            if (folder != null && folder.collapsed) {
                // check for double click
                long time = TaskScheduler.getTickCount();
                if (time - serverlistEntryInfo.lastUpdateTime <= 4) {
                    // double click... join the clicked server or expand the folder
                    int iconClicked = ServerFolderRenderer.findHoveredIndex(serverlistEntryInfo.lastX, serverlistEntryInfo.lastY, (int)legacyMouseX, (int)legacyMouseY, serverlistEntryInfo.lastWidth, serverlistEntryInfo.lastHeight, folder);

                    // A double click on a server icon joins that server when serverFolderClickJoin
                    // is on and clears the drag; otherwise the folder is expanded.
                    if (iconClicked != -1 && core.getSettings().serverFolderClickJoin) {
                        // join server entry
                        class_500 screen = (class_500)MinecraftHelper.getCurrentScreen();
                        screen.method_2548(ServerListManager.getInstance().getEntries().get(iconClicked).type.method_20133());

                        // reset state
                        resetDrag();
                    } else {
                        ServerListManager.getInstance().setFolderCollapsed(folder, false);
                    }
                }

                serverlistEntryInfo.lastUpdateTime = time;
                return true;
            }
        }
        return false;
    }

    /**
     * hoverIndex -1 is the value that isDraggingEntry and dragEntryOver treat as no drag.
     */
    public static void resetDrag() {
        ServerIconManager.hovering = false;
        ServerIconManager.hoverIndex = -1;
    }

    public static boolean isDraggingEntry(class_4267.class_4270 entry) {
        ServerListManager stack = ServerListManager.getInstance();
        // Requires hovering, an index inside the entry list, and that index matching this entry's
        // key. A stale index left after the list shrinks therefore reads as not dragging.
        return ServerIconManager.hovering && ServerIconManager.hoverIndex > -1 && ServerIconManager.hoverIndex < stack.getEntries().size() && ServerIconManager.hoverIndex == stack.indexOfKey(entry);
    }

    public static void dragEntryOver(class_4267.class_4270 entry, double mouseX, double mouseY, MouseOverCheck isMouseOver) {
        ServerListManager stack = ServerListManager.getInstance();
        // Entries the manager cannot find are ignored.
        int secondEntry = stack.indexOfKey(entry);
        if (secondEntry == -1) return;

        if (ServerIconManager.hovering && ServerIconManager.hoverIndex > -1 && ServerIconManager.hoverIndex < stack.getEntries().size() && ServerIconManager.hoverIndex != secondEntry) {
            SequencedRequest drag_entry = stack.getEntries().get(ServerIconManager.hoverIndex);

            // The value read from field_22752 here is written back after the re-render, so it is
            // kept across the reorder.
            double prevScroll = drag_entry.type.field_22752.method_44387();

            // check if the mouse is actually over the entry
            if (!isMouseOver.isMouseOver(mouseX, mouseY)) {
                return;
            }

            // Only a non-negative result from moveEntry is taken as the dragged entry's new index,
            // so hoverIndex keeps tracking that entry.
            int result = stack.moveEntry(drag_entry, stack.getEntries().get(secondEntry));
            if (result > -1) {
                ServerIconManager.hoverIndex = result;
            }

            // need to update entries since a change might be required
            stack.updateEntryRendering();
            drag_entry.type.field_22752.method_44382(prevScroll);
        }
    }

    public static void hideServer(ServerIconManager entryInfo) {
        // Inactive entries are left unchanged.
        if (!entryInfo.isActive()) return;

        entryInfo.hideServer();
    }

    @FunctionalInterface
    public static interface MouseOverCheck {

        boolean isMouseOver(double mouseX, double mouseY);
    }
}
