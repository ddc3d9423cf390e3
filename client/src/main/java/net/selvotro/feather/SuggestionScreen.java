/*
 * A searchable list over the drop prevention module's items, in which entries are toggled as
 * selected. Edits in the search box re-filter filteredEntries by case-insensitive name substring
 * and reset offset and selectedIndex. Arrow keys and scrolling move selectedIndex, Enter toggles
 * it, and a left click toggles the row under the cursor. Rendering draws up to entryCount rows
 * from offset, centred on the screen. The click handler recomputes the same row positions, so the
 * two layouts must change together.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class SuggestionScreen extends FlaggedScreen {
    // Constants
    private static final int ROW_HEIGHT = 18;
    /**
     * Black with alpha 0xD0 (208 of 255), giving 0xD0000000.
     */
    private static final int BACKGROUND_COLOR = 0xD0 << 24;


    // Variables
    protected final DropPreventionModule suggestionProvider;
    protected final MinecraftGuiRenderManager renderManager;
    protected final class_342 searchBox;


    /**
     * The current visible candidates; offset and selectedIndex index into this list, not into
     * getItems.
     */
    protected final List<DropPreventionModule.ItemEntry> filteredEntries = new ArrayList<>();

    /**
     * Index in filteredEntries of the first drawn row.
     */
    protected int offset = 0;
    protected int selectedIndex = 0;
    protected boolean skipNextInput = true; // whether to skip the next typed char


    public SuggestionScreen(DropPreventionModule dropPrevention, MinecraftGuiRenderManager minecraftRenderManager) {
        super(TextUtils.emptyComponent());
        this.searchBox = new net.minecraft.class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, TextUtils.emptyComponent());
        suggestionProvider = dropPrevention;
        renderManager = minecraftRenderManager;

        // Opens on the already selected entries if there are any. Otherwise the empty filter lists
        // every item, because contains("") is true for any name.
        Set<DropPreventionModule.ItemEntry> defaults = dropPrevention.getSelectedEntries();
        if (!defaults.isEmpty()) filteredEntries.addAll(defaults);
        else updateFilter("");
    }

    /**
     * Both indices return to 0 because the old positions may lie past the end of the new list.
     */
    public void updateFilter(String input) {
        offset = 0;
        selectedIndex = 0;

        // Both the filter and each name are lowercased, so "Dia" matches "diamond".
        String filter = input.toLowerCase();
        filteredEntries.clear();
        filteredEntries.addAll(
                suggestionProvider.getItems().stream()
                        .filter(bind -> bind.name.toLowerCase().contains(filter))
                        .collect(Collectors.toList())
        );
    }

    @Override
    public void method_25393() {
    }

    @Override
    protected void method_25426() {
        // Registers updateFilter as the search box's change callback, so every text edit
        // re-filters the list.
        this.searchBox.method_1852("");
        this.searchBox.method_1862(true);
        this.searchBox.method_1888(true);
        this.searchBox.method_25365(true);
        this.searchBox.method_1880(52);
        this.searchBox.method_1863(this::updateFilter);
    }

    /**
     * Moves with wraparound: with size 5, index 4 plus 1 gives 0, index 0 minus 1 gives 4, and
     * index 2 minus 1 gives 1. An empty list leaves both indices unchanged.
     */
    private void moveSelection(int amount) {
        int size = filteredEntries.size();
        if (size == 0) return;
        if (amount > 0 || selectedIndex > 0)
            selectedIndex = (selectedIndex + amount) % size;
        else
            selectedIndex = size - 1;
        // Keeps one row above the selection visible, so index 5 scrolls to offset 4 and index 0
        // stays at offset 0.
        offset = Math.max(selectedIndex - 1, 0);
    }

    @Override
    public boolean method_25404(class_11908 keyEvent) {
        int key = keyEvent.comp_4795();
        keyEvent.comp_4796();
        keyEvent.comp_4797();

        // Interactions
        // Enter: Toggle Selection
        if (key == 257) {
            // The empty check keeps get(selectedIndex) from throwing when no item matches the
            // filter.
            if (filteredEntries.isEmpty()) return true;
            suggestionProvider.toggleEntry(filteredEntries.get(selectedIndex));
            return true;
        }

        // KeyUp: Move Selection Up
        if (key == 265) {
            if (filteredEntries.isEmpty()) return true;
            moveSelection(-1);
            return true;
        }

        // KeyDown: Move Selection Down
        if (key == 264) {
            if (filteredEntries.isEmpty()) return true;
            moveSelection(1);
            return true;
        }

        // Other keys go to the superclass first; only keys it leaves unhandled can reach the
        // search box.
        boolean original = super.method_25404(keyEvent);
        if (original) return true;

        // Whichever of key press or char input arrives first consumes the skip flag, and that
        // input is ignored.
        if (skipNextInput) {
            skipNextInput = false;
            return false;
        }

        boolean searchUpdated = this.searchBox.method_25404(keyEvent);
        // Re-filters from the box's current text only when the box handled the key.
        if (searchUpdated) this.updateFilter(this.searchBox.method_1882());
        return searchUpdated;
    }

    @Override
    public boolean charTyped(char codepoint, int modifiers) {
        // Shares the flag with the key handler, so only one event overall is dropped.
        if (skipNextInput) {
            skipNextInput = false;
            return false;
        }

        boolean searchUpdated = this.searchBox.method_25400(new class_11905(codepoint, modifiers));
        if (searchUpdated) this.updateFilter(this.searchBox.method_1882());
        return searchUpdated;
    }

    @Override
    public void method_25394(class_332 pose, int mouseX, int mouseY, float gameTimeDeltaTicks) {
        // All later coordinates are relative to the screen centre because of this translation, and
        // popMatrix at the end undoes it.
        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(pose);
        matrixStack.pushMatrix();
        matrixStack.translate(this.field_22789 / 2f, this.field_22790 / 2f);


        // Find the width, in pixels, of the longest item in the item list.
        // If there is nothing in the list, then use the search text
        int minWidth = 0;
        // The width is measured over all items rather than the filtered ones, so the panel keeps
        // its width while typing.
        for (DropPreventionModule.ItemEntry entry : suggestionProvider.getItems())
            minWidth = Math.max(Fonts.stringWidth(entry.name), minWidth);
        if (minWidth == 0)
            minWidth = Fonts.stringWidth(this.searchBox.method_1882());


        // Layout of the search box and the entry boxes
        int rectWidth = minWidth + 24;
        // Centres the panel horizontally; the 24 added above is padding around the longest name.
        int rectX = -rectWidth / 2;
        // The first row's top edge relative to the centre: with entryCount 10, 18 - 180/2 = -72,
        // and the search box sits one row above it at -90.
        int rectY = ROW_HEIGHT - (ROW_HEIGHT * suggestionProvider.getConfig().entryCount / 2);


        // The search box matches the panel width, is one row tall, and sits directly above the
        // first entry row.
        this.searchBox.method_25358(rectWidth);
        ((net.selvotro.feather.mixin.client.AbstractWidgetAccessor) this.searchBox).setHeight(ROW_HEIGHT);
        this.searchBox.method_46421(rectX);
        ((net.selvotro.feather.mixin.client.AbstractWidgetAccessor) this.searchBox).setY(rectY - ROW_HEIGHT);
        this.searchBox.method_25394(pose, 0, 0, 0);


        // Caps the visible rows at the end of the list: with 7 entries, offset 3 and entryCount
        // 10, rows 3 to 6 are drawn.
        int max = Math.min(offset + suggestionProvider.getConfig().entryCount, filteredEntries.size());
        // iii indexes filteredEntries, while idx counts screen rows from 0 for vertical placement.
        for (int iii = offset, idx = 0; iii < max; iii++, idx++) {

            DropPreventionModule.ItemEntry suggestion = filteredEntries.get(iii);


            // Set default colour based on selected state
            int color;


            // Four colours come from two facts: whether the item is toggled on, and whether the
            // row is under the cursor.
            if (suggestionProvider.isSelected(suggestion.item)) {
                // If selected, render with a pink colour
                // Index is selected, brighter
                color = (iii == selectedIndex) ? 0xFFFF55FF : 0xFF9A5CC6;
            }
            else {
                // Index is selected, brighter
                color = (iii == selectedIndex) ? 0xFFFFFF00 : 0xFFAAAAAA;
            }


            // Render dark background
            this.drawRect(matrixStack, rectX, rectY + ROW_HEIGHT * idx, rectX + rectWidth, rectY + ROW_HEIGHT * idx + ROW_HEIGHT, BACKGROUND_COLOR);


            // Shift string over if the item has an icon
            class_1799 iconStack = ItemUtil.createSingleStack(suggestion.item);
            int textX = rectX + 1;
            if (iconStack != null) {
                Fonts.renderItem(matrixStack, iconStack, rectX + 1, rectY + 1 + ROW_HEIGHT * idx);
                // Text moves right by one row height (18) to clear the 16-pixel item icon.
                textX += ROW_HEIGHT;
            }

            // Render text
            TextStyle2 textStyle = Brushes.fromArgb(color);
            // The text baseline sits 5 pixels into the row.
            renderManager.submitText(new TextElement2(RenderStateKey.NORMAL, matrixStack.createTransform(), textX,
                                                     rectY + 1 + 4 + ROW_HEIGHT * idx, TextSequence.of(suggestion.name), textStyle));
        }

        matrixStack.popMatrix();
    }

    private void drawRect(ZLayerMatrixStack matrixStack, float x, float y, float xMax, float yMax, int color) {
        // Converts the two corners into the width and height that the render command expects.
        float width = xMax - x;
        float height = yMax - y;
        renderManager.submitRect(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, matrixStack.createTransform(), x, y, 0, width, height, IconFactory.solidColorIcon(color)));
    }

    /**
     * Accumulates scroll until it exceeds the configured resistance, then moves one step and
     * resets. With resistance 1.0, two upward ticks of 0.6 reach 1.2 and move up once. A change of
     * direction is not reset, so 0.6 up followed by 0.6 down nets 0 and does not move.
     */
    private double scrollAccumulator = 0.0;

    @Override
    public boolean method_25401(double x, double y, double xAmount, double yAmount) {
        // Positive vertical scroll moves the selection up, matching the list's top-to-bottom
        // order.
        if (yAmount > 0.0) {
            scrollAccumulator += yAmount;
            if (scrollAccumulator > this.suggestionProvider.getConfig().scrollResistance) {
                moveSelection(-1);
                scrollAccumulator = 0.0;
            }
        }
        else if (yAmount < 0.0) {
            scrollAccumulator += yAmount;
            if (scrollAccumulator < -this.suggestionProvider.getConfig().scrollResistance) {
                moveSelection(1);
                scrollAccumulator = 0.0;
            }
        }

        // Scroll is always reported as handled, even below the threshold or on an empty list.
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean bl) {
        event.comp_4798();
        double y = event.comp_4799();
        int click = event.method_74245();

        // The superclass gets the first chance at every click.
        boolean clickTaken = super.method_25402(event, bl);
        if (clickTaken) return true;


        if (click != 0) return false; // Left click only
        int entryCount = suggestionProvider.getConfig().entryCount;


        // The same row origin used in rendering, but in absolute screen coordinates. With height
        // 240 and entryCount 10, it is 120 + 18 - 90 = 48, so y = 70 gives adjustedY = 22 and row
        // 1.
        int rectY = (this.field_22790 / 2) + ROW_HEIGHT - (ROW_HEIGHT * entryCount / 2);
        double adjustedY = y - rectY;
        int entry = (int) Math.floor(adjustedY / ROW_HEIGHT);
        // Rows above the first slot or below the last visible slot are ignored.
        if (entry < 0 || entry > entryCount - 1) return false;
        entry += this.offset;

        // A slot past the end of a short list is empty, so the click is not handled.
        if (entry > this.filteredEntries.size() - 1) return false;

        this.suggestionProvider.toggleEntry(this.filteredEntries.get(entry));
        return true;
    }
}
