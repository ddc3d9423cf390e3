/*
 * A screen for picking an item by typing. A text field filters the ItemSource entries by
 * case-insensitive substring, arrow keys move a wrapping selection, and Enter passes the selected
 * entry to source.select. Keys and characters reach the field after the screen's own handling, and
 * each accepted change re-runs applyFilter, which also resets scroll and selection. Rendering
 * centers a box sized to the widest entry name, with the field above a window of up to five rows
 * starting at scrollOffset.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.client.TextFieldAccessor;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.lwjgl.glfw.GLFW;

public class ItemSearchScreen extends BaseScreen {

    private static final int backgroundColor = 0xD0000000;
    protected final ItemSource source;
    protected final class_342 searchField;
    protected final List<ItemSource.ItemEntry> filteredItems = new ArrayList<>();
    protected int scrollOffset = 0;
    protected int selectedIndex = 0;
    /**
     * Starts true so that the first key or character event that reaches the text field is dropped,
     * whichever handler sees it first; that event clears the flag.
     */
    protected boolean skipNextInput = true;
    private static final int VISIBLE_ROWS = 5;

    public ItemSearchScreen(ItemSource source) {
        super(Text.empty());
        searchField = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, Text.empty());

        this.source = source;

        // Initial entries, if the source gives any, are shown unfiltered; otherwise the filter
        // runs with no query text, which every name contains, so all entries are listed.
        var set = source.getInitialEntries();

        if(!set.isEmpty()) {
            filteredItems.addAll(set);
        } else {
            applyFilter("");
        }
    }

    /**
     * Rebuilds filteredItems from getAllEntries on each call, keeping entries in source order
     * whose lower-cased name contains the lower-cased query. Selection and scroll return to the
     * top so an old index is not carried into a shorter list.
     */
    public void applyFilter(String query) {
        scrollOffset = 0;
        selectedIndex = 0;
        String lowerQuery = query.toLowerCase();
        filteredItems.clear();
        filteredItems.addAll(source.getAllEntries().stream()
                .filter(entry -> entry.name.toLowerCase().contains(lowerQuery))
                .collect(Collectors.toList()));
    }


    @Override
    public void method_25393() {
        // Do nothing!
    }

    /**
     * Prepares the field with empty text, focus, a limit of 52 characters and applyFilter as its
     * text-change callback.
     */
    protected void method_25426() {
        searchField.method_1852(""); // setValue
        searchField.method_1862(true);
        searchField.method_1888(true);
        searchField.method_25365(true); // setFocused
        searchField.method_1880(52); // setMaxLength
        searchField.method_1863(this::applyFilter); // setResponder
    }

    /**
     * Up from index 0 wraps to the last entry; otherwise the index moves by delta modulo size, so
     * with 5 entries Down from 4 gives 0. Scrolling keeps one row above the selection: selecting 3
     * shows rows 2 to 6. An empty list leaves everything unchanged.
     */
    private void moveSelection(int delta) {
        int size = filteredItems.size();
        if (size == 0) {
            return;
        }
        if(delta <= 0 && selectedIndex <= 0) {
            selectedIndex = size - 1;
        } else {
            selectedIndex = (selectedIndex + delta) % size;
        }

        scrollOffset = Math.max(selectedIndex - 1, 0);
    }

    /**
     * Enter, Up and Down are always consumed here, before the skip check, so they never use up
     * skipNextInput. Other keys go to the screen first and reach the field only if the screen does
     * not handle them.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            if (!filteredItems.isEmpty()) {
                source.select(filteredItems.get(selectedIndex));
            }
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_UP) {
            moveSelection(-1);
            return true;
        }

        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            moveSelection(1);
            return true;
        }

        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (skipNextInput) {
            skipNextInput = false;
            // The dropped event is reported as not handled.
            return false;
        }
        boolean r = searchField.method_25404(keyCode, scanCode, modifiers);
        // Any key the field accepts, such as Backspace, re-runs the filter on the field's current
        // text.
        if (r) applyFilter(searchField.method_1882());
        return r;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (skipNextInput) {
            skipNextInput = false;
            return false;
        }
        boolean r = searchField.method_25400(chr, modifiers);
        if (r) applyFilter(searchField.method_1882());
        return r;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RenderMatrices.beginDraw(context);
        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(field_22789 / 2, field_22790 / 2, 0.0F);

        int maxWidth = 0;

        // Width comes from the widest name among all entries, not only the filtered ones, so the
        // box keeps its size while typing; with no entries or only empty names it falls back to
        // the field text's width.
        for (ItemSource.ItemEntry entry : source.getAllEntries()) {
            maxWidth = Math.max(TextDrawer.getStringWidth(entry.name), maxWidth);
        }

        if(maxWidth == 0) {
            maxWidth = TextDrawer.getStringWidth(searchField.method_1882());
        }

        // With a widest name of 100 the box is 124 wide, spanning x from -62 to 62. boxY is 18 -
        // 90/2 = -27, so the five rows span y from -27 to 63 and the field sits one row above, at
        // -45.
        int boxWidth = maxWidth + 24;
        int rowHeight = 18;
        int boxX = - boxWidth / 2;
        int boxY = rowHeight - (rowHeight * VISIBLE_ROWS) / 2;

        searchField.method_25358(boxWidth); // setWidth
        ((TextFieldAccessor) searchField).setHeight(rowHeight);
        searchField.method_46421(boxX);
        ((TextFieldAccessor) searchField).setY(boxY - rowHeight);
        searchField.method_25394(context, 0, 0, 0);

        // At most VISIBLE_ROWS rows are drawn from scrollOffset on; row indexes filteredItems
        // while rowIndex counts screen positions from 0.
        int end = Math.min(scrollOffset + VISIBLE_ROWS, filteredItems.size());

        int rowIndex = 0;
        for (int row = scrollOffset; row < end; row++) {
            ItemSource.ItemEntry entry = filteredItems.get(row);

            int color;
            // Favorites and other entries each have one color for the selected row and another for
            // the rest.
            if(source.isFavorite(entry.item)) {
                color = row == selectedIndex ? 0xFFFF55FF : 0xFF9A5CC6;
            } else {
                color = row == selectedIndex ? 0xFFFFFF00 : 0xFFAAAAAA;
            }

            ShapeRenderer.fill(boxX, boxY + rowHeight * rowIndex, boxX + boxWidth, boxY + rowHeight * rowIndex + rowHeight, backgroundColor);
            ItemRenderer.INSTANCE.renderGuiItem(new class_1799(entry.item), boxX + 1, boxY + 1 + rowHeight * rowIndex);
            // The name starts after the 1-pixel margin, the 16-pixel item icon and a 2-pixel gap,
            // and 4 pixels below the icon's top.
            TextDrawer.drawString(entry.name, boxX + 1 + 16 + 2, boxY + 1 + 4 + rowHeight * rowIndex, color);
            rowIndex++;
        }

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }
}
