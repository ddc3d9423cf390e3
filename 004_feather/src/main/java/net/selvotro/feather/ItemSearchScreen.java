/*
 * Provides a centered, keyboard-driven picker over the catalog's items. Text typed into
 * searchField filters entries by case-insensitive label match into filteredEntries, and Enter
 * toggles the highlighted entry in the catalog. Up and down move a wrapping cursor, selectedIndex,
 * and scrollOffset follows it so that the five visible rows contain the cursor. Rendering pushes a
 * matrix, queues row backgrounds and labels on the deferred render queue, draws item icons through
 * ItemRenderUtil, and pops the matrix again.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.client.WidgetPositionAccessor;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class ItemSearchScreen extends FlaggedScreen {

    /**
     * Number of list rows drawn at once; it also sets the list's vertical placement in the render
     * method.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int BACKGROUND_COLOR = 0xd0000000;
    protected final LightLevelOverlay catalog;
    protected final class_342 searchField;
    protected final List<LightLevelOverlay.ItemEntry> filteredEntries = new ArrayList<>();
    protected int scrollOffset = 0;
    protected int selectedIndex = 0;
    /**
     * Shared by key and character handling, so only the first event after opening is swallowed,
     * whichever kind arrives first.
     */
    protected boolean skipNextChar = true;

    public ItemSearchScreen(LightLevelOverlay catalog) {
        super(TextUtil2.emptyText());
        this.searchField = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, TextUtil2.emptyText());
        this.catalog = catalog;

        // Initialize filtered entries with current catalog selection if available
        Set<LightLevelOverlay.ItemEntry> selectedItems = catalog.getSelectedItems();
        // The initial list is the selected set in its iteration order, not filtered by label; the
        // first filter change replaces it.
        if (!selectedItems.isEmpty()) {
            this.filteredEntries.addAll(selectedItems);
        } else {
            // Otherwise show all entries
            setFilter("");
        }
    }

    /**
     * An empty filter keeps every entry, since every label contains the empty string. Scroll and
     * cursor both reset to the top on every call.
     */
    public void setFilter(String filter) {
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        String lowerFilter = filter.toLowerCase();
        this.filteredEntries.clear();
        this.filteredEntries.addAll(
                catalog.getItems().stream()
                        .filter(entry -> entry.label.toLowerCase().contains(lowerFilter))
                        .collect(Collectors.toList())
        );
    }

    @Override
    public void method_25393() {

    }

    @Override
    protected void method_25426() {
        this.searchField.method_1852("");
        this.searchField.method_1862(true);
        this.searchField.method_1888(true);
        this.searchField.method_25365(true);
        this.searchField.method_1880(52); // Max length
        this.searchField.method_1863(this::setFilter); // Filter callback
    }

    /**
     * Moves the cursor one step, wrapping at both ends. With 4 entries, down from index 3 gives (3
     * + 1) % 4 = 0, and up from 0 jumps to 3. The scroll offset then keeps one row above the
     * cursor: cursor 3 gives offset 2, so rows 2 and 3 are drawn.
     */
    private void moveSelection(int direction) {
        int filteredCount = this.filteredEntries.size();
        if (filteredCount == 0) {
            return;
        }
        if (direction > 0 || this.selectedIndex > 0) {
            // Move down or move up when not at top
            this.selectedIndex = (this.selectedIndex + direction) % filteredCount;
        } else {
            // Wrap around to bottom when moving up from top
            this.selectedIndex = filteredCount - 1;
        }

        // Update scroll offset to keep selection visible
        this.scrollOffset = Math.max(this.selectedIndex - 1, 0);
    }

    @Override
    public boolean method_25404(class_11908 keyCode) {
        int key = keyCode.comp_4795();
        int scanCode = keyCode.comp_4796();
        int modifiers = keyCode.comp_4797();

        // Handle navigation within the list
        if (key == 257) { // Enter key
            // Guards get(selectedIndex) on an empty list, where the index is 0 but there is no
            // entry.
            if (!this.filteredEntries.isEmpty()) {
                catalog.toggleItem(this.filteredEntries.get(selectedIndex));
            }
            return true;
        }

        if (key == 265) { // Up arrow
            moveSelection(-1);
            return true;
        }

        if (key == 264) { // Down arrow
            moveSelection(1);
            return true;
        }

        // Let parent handle escape, etc.
        if (super.method_25404(keyCode)) {
            return true;
        }

        // Skip the first input after the screen opens
        if (skipNextChar) {
            // Enter, the arrows and keys the parent consumes return earlier and leave this flag
            // set; returning false reports the swallowed key as unhandled.
            skipNextChar = false;
            return false;
        }

        // Forward other keys to search field for text input handling
        boolean handled = this.searchField.method_25404(keyCode);
        if (handled) {
            // Update filter after search field handles the key
            setFilter(this.searchField.method_1882());
        }

        return handled;
    }

    public boolean charTyped(char chr, int modifiers) {
        // Skip the first input after the screen opens
        if (skipNextChar) {
            skipNextChar = false;
            return false;
        }

        // A consumed character re-filters the list from the full current text of searchField.
        boolean handled = this.searchField.method_25400(new class_11905(chr, modifiers));

        if (handled) {
            setFilter(this.searchField.method_1882());
        }

        return handled;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float deltaTicks) {
        ErrorGuard.pushMatrix();

        ErrorGuard.translate(this.field_22789 / 2, this.field_22790 / 2, 0f);

        // Width comes from every catalog item, not just the filtered ones, so the box keeps its
        // size while typing.
        int maxWidth = 0;
        for (LightLevelOverlay.ItemEntry i : this.catalog.getItems()) {
            maxWidth = Math.max(ItemRenderUtil.getStringWidth(i.label), maxWidth);
        }
        // With no items or only empty labels, the box falls back to the width of the current
        // search text.
        if (maxWidth == 0) {
            maxWidth = ItemRenderUtil.getStringWidth(this.searchField.method_1882());
        }
        // internalWidth adds 24 pixels to the widest label, whose text starts 19 pixels in, after
        // the 16-pixel icon. Positions are relative to the translated screen center: renderY = 18
        // - (5 * 18) / 2 = -27, so the search field sits at -45 and row n starts at -27 + 18n.
        int internalWidth = maxWidth + 24;
        int lineHeight = 18;
        int renderX = -internalWidth / 2;
        int renderY = lineHeight - (VISIBLE_ROWS * lineHeight) / 2;

        // Render search field
        this.searchField.method_25358(internalWidth);
        ((WidgetPositionAccessor) this.searchField).setHeight(lineHeight);
        this.searchField.method_46421(renderX);
        ((WidgetPositionAccessor) this.searchField).setY(renderY - lineHeight);
        this.searchField.method_25394(ctx, 0, 0, 0);

        // Render filtered items
        int start = this.scrollOffset;
        int end = Math.min(start + VISIBLE_ROWS, this.filteredEntries.size());

        int currentLine = 0;
        for (int i = start; i < end; ++i) {
            LightLevelOverlay.ItemEntry entry = this.filteredEntries.get(i);

            // Color depends on two flags: whether the catalog has the item selected, and whether
            // the row's absolute index i equals selectedIndex.
            int textColor;
            if (catalog.isItemSelected(entry.item)) {
                textColor = i == this.selectedIndex ? -43521 : -6660922;
            } else {
                textColor = i == this.selectedIndex ? -256 : -5592406;
            }

            // background
            GuiceServices.getInstance(DeferredRenderQueue.class).addGeometry(RenderPhase.GUI_END, new StyledElement(
                    RenderLayer.GUI,
                    new MatrixHolder(ErrorGuard.getMatrix()),
                    renderX, renderY + (currentLine * lineHeight), 0f,
                    internalWidth, lineHeight,
                    DrawStyle.DrawStyleBuilder
                            .createDefault()
                            .setFill(new ColorModulator(BACKGROUND_COLOR))
                            .build()
            ));

            // The icon sits one pixel in from the row's left and top edges; the label follows 19
            // pixels in and 5 pixels down.
            ItemRenderUtil.renderItem(
                    new class_1799(entry.item),
                    renderX + 1, renderY + 1 + (currentLine * lineHeight)
            );

            RenderState2 state = RenderState2.RenderStateBuilder.create()
                    .setColor(new ColorModulator(textColor))
                    .setShadow(false)
                    .build();

            GuiceServices.getInstance(DeferredRenderQueue.class).addInstance(RenderPhase.GUI_END,
                    new StyledLabel(
                            HashedKey.PRIMARY,
                            new MatrixHolder(ErrorGuard.getMatrix()),
                            renderX + 1 + 16 + 2, renderY + 1 + 4 + (currentLine * lineHeight),
                            FormattedText.fromString(entry.label),
                            state
                    ));

            ++currentLine;
        }

        // Must balance the pushMatrix at the top.
        ErrorGuard.popMatrix();
    }
}
