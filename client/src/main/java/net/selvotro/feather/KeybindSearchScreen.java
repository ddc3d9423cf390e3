/*
 * Search popup over the SearchKeybindModule's entries. Typing filters the list, the arrow keys
 * move a highlighted selection, and Enter passes the selected entry to addToRecent. Each text
 * change makes updateFilter rebuild suggestions, with name matches first and then matches found
 * only by category. offset and selectedIndex index into that list and reset on every rebuild.
 * Rendering centers a box sized to the widest entry, puts the search field directly above it, and
 * draws up to entryCount rows starting at offset.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.client.AbstractWidgetAccessor;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class KeybindSearchScreen extends FlaggedScreen {

    private static final int ENTRY_HEIGHT = 18;
    /**
     * Added to the widest entry's text width to give the box width.
     */
    private static final int PADDING = 24;
    private static final int BACKGROUND_COLOR = 0xD0000000;

    protected final SearchKeybindModule keybind;
    protected final MinecraftGuiRenderManager renderer;
    protected final class_342 searchField;

    /**
     * Ordered list of candidates. Rows on screen are the window from offset to offset plus
     * entryCount.
     */
    protected final List<SearchKeybindModule.SearchEntry> suggestions = new ArrayList<>();
    protected int offset = 0;
    protected int selectedIndex = 0;
    /**
     * Starts true, so the first keystroke or character that would reach the text field is dropped.
     * keyPressed and charTyped share it, and whichever sees input first clears it.
     */
    protected boolean ignoreNextInput = true;

    public KeybindSearchScreen(SearchKeybindModule searchKeybind, MinecraftGuiRenderManager renderManager) {
        super(net.selvotro.feather.TextUtils.emptyComponent());
        this.renderer = renderManager;
        this.searchField = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, net.selvotro.feather.TextUtils.emptyComponent());

        this.keybind = searchKeybind;

        // When recent entries exist, they come first, followed by every other entry without
        // duplicates. Otherwise updateFilter("") lists all entries, because every name contains
        // the empty string.
        List<SearchKeybindModule.SearchEntry> defaults = searchKeybind.getRecentEntries();
        if (!defaults.isEmpty()) {
            this.suggestions.addAll(defaults);

            this.suggestions.addAll(
                    searchKeybind.getAllEntries()
                                 .stream()
                                 .filter(bind -> !this.suggestions.contains(bind))
                                 .collect(Collectors.toList())
            );
        } else {
            this.updateFilter("");
        }
    }

    /**
     * Case-insensitive substring match. Example with filter "inv": a name "Inventory" matches in
     * the first pass. An entry named "Open" in category "Inventory" is added in the second pass,
     * after all name matches. Entries already matched by name are not added twice.
     */
    public void updateFilter(String input) {
        this.offset = 0;
        this.selectedIndex = 0;
        final String filter = input.toLowerCase();

        this.suggestions.clear();
        this.suggestions.addAll(this.keybind.getAllEntries()
                                            .stream()
                                            .filter(bind -> bind.name.toLowerCase().contains(filter))
                                            .collect(Collectors.toList()));
        this.suggestions.addAll(this.keybind.getAllEntries()
                                            .stream()
                                            .filter(bind -> !this.suggestions.contains(bind)
                                                    && bind.categoryName.toLowerCase().contains(filter)
                                            )
                                            .collect(Collectors.toList()));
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
        this.searchField.method_1880(52);
        // Registers updateFilter as the field's String callback, so suggestions are rebuilt from
        // the field's text.
        this.searchField.method_1863(this::updateFilter);
    }

    /**
     * Wraps at both ends. Example with 5 suggestions: moving up from index 0 gives 4, and moving
     * down from 4 gives (4+1)%5 = 0. offset is set one row above the selection, clamped at 0, so
     * the selection shows as the second visible row. Selecting 4 gives offset 3.
     */
    private void moveSelection(int amount) {
        int size = this.suggestions.size();
        if (size == 0) {
            return;
        }

        if (amount <= 0 && this.selectedIndex <= 0) {
            this.selectedIndex = size - 1;
        } else {
            this.selectedIndex = (this.selectedIndex + amount) % size;
        }

        this.offset = Math.max(this.selectedIndex - 1, 0);
    }

    @Override
    public boolean method_25404(class_11908 keyEvent) {
        int key = keyEvent.comp_4795();
        keyEvent.comp_4796();
        keyEvent.comp_4797();

        // Enter
        if (key == 257) {
            if (!this.suggestions.isEmpty()) {
                // Enter only records the selection. It still returns true when the list is empty,
                // which consumes the key.
                this.keybind.addToRecent(this.suggestions.get(this.selectedIndex));
            }
            return true;
        }
        // Arrow up
        if (key == 265) {
            moveSelection(-1);
            return true;
        }
        // Arrow down
        if (key == 264) {
            moveSelection(1);
            return true;
        }

        // Only keys the superclass does not consume reach the ignore flag and the text field.
        boolean original = super.method_25404(keyEvent);
        if (original) return true;

        if (this.ignoreNextInput) {
            this.ignoreNextInput = false;
            return false;
        }

        boolean searchUpdated = this.searchField.method_25404(keyEvent);
        if (searchUpdated) this.updateFilter(this.searchField.method_1882());
        return searchUpdated;
    }

    @Override
    public boolean charTyped(char codepoint, int modifiers) {
        if (this.ignoreNextInput) {
            this.ignoreNextInput = false;
            return false;
        }

        boolean searchUpdated = this.searchField.method_25400(new class_11905(codepoint, modifiers));
        if (searchUpdated) this.updateFilter(this.searchField.method_1882());
        return searchUpdated;
    }

    @Override
    public void method_25394(class_332 pose, int a, int b, float c) {
        ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(pose);
        matrixStack.pushMatrix();
        matrixStack.translate(this.field_22789 / 2, this.field_22790 / 2);
        int minWidth = 0;
        // Width comes from every entry, not only the filtered ones, so the box keeps its size
        // while the user filters.
        for (SearchKeybindModule.SearchEntry keybindEntry : this.keybind.getAllEntries()) {
            minWidth = Math.max(
                    Fonts.stringWidth(keybindEntry.name + keybindEntry.categoryName),
                    minWidth
            );
        }

        // With no entries, or only empty text, the width falls back to the typed search text.
        if (minWidth == 0) {
            minWidth = Fonts.stringWidth(this.searchField.method_1882());
        }

        int rectWidth = minWidth + PADDING;
        int rectX = (-rectWidth / 2);
        // Top of the list relative to screen center. Example: entryCount 10 gives 18 - 90 = -72.
        // The search field sits one row higher at -90.
        int rectY = ENTRY_HEIGHT - (ENTRY_HEIGHT * this.keybind.getConfig().entryCount / 2);

        this.searchField.method_25358(rectWidth);
        ((AbstractWidgetAccessor) this.searchField).setHeight(ENTRY_HEIGHT);
        this.searchField.method_46421(rectX);
        ((AbstractWidgetAccessor) this.searchField).setY(rectY - ENTRY_HEIGHT);
        this.searchField.method_25394(pose, 0, 0, 0.0f);

        // Stops at the list's end when fewer than entryCount suggestions remain after offset.
        final int max = Math.min(
                this.offset + this.keybind.getConfig().entryCount,
                this.suggestions.size()
        );

        // n counts visible rows, while i indexes suggestions, so rows stack from rectY whatever
        // the offset.
        int n = 0;
        for (int i = this.offset; i < max; i++) {
            SearchKeybindModule.SearchEntry suggestion = this.suggestions.get(i);

            this.drawFilledRect(matrixStack, rectX, rectY + ENTRY_HEIGHT * n, rectX + rectWidth, rectY + ENTRY_HEIGHT * n + ENTRY_HEIGHT, BACKGROUND_COLOR);

            // The selected row is yellow, all others are gray. The category text uses the same
            // choice.
            final int nameColor = i == this.selectedIndex ? 0xFFFFFF00 : 0xFFAAAAAA;
            net.selvotro.feather.TextStyle2 nameStyle = net.selvotro.feather.Brushes.fromArgb(nameColor);
            this.renderer.submitText(new net.selvotro.feather.TextElement2(
                    net.selvotro.feather.RenderStateKey.NORMAL,
                    matrixStack.createTransform(),
                    rectX + 1,
                    9.0f - Fonts.baseTextHeight() / 2.0f + rectY + 2.0f + ENTRY_HEIGHT * n,
                    net.selvotro.feather.TextSequence.of(suggestion.name),
                    nameStyle
            ));

            final int categoryColor = i == this.selectedIndex ? 0xFFFFFF00 : 0xFFAAAAAA;
            net.selvotro.feather.TextStyle2 categoryStyle = net.selvotro.feather.Brushes.fromArgb(categoryColor);
            // The category is right-aligned one pixel inside the box's right edge, while the name
            // is left-aligned one pixel inside the left edge.
            this.renderer.submitText(new net.selvotro.feather.TextElement2(
                    net.selvotro.feather.RenderStateKey.NORMAL,
                    matrixStack.createTransform(),
                    -1 + rectX + rectWidth - Fonts.stringWidth(suggestion.categoryName),
                    9.0f - Fonts.baseTextHeight() / 2.0f + rectY + 2.0f + ENTRY_HEIGHT * n,
                    net.selvotro.feather.TextSequence.of(suggestion.categoryName),
                    categoryStyle
            ));
            n++;
        }
        matrixStack.popMatrix();
    }

    /**
     * Converts corner coordinates to the width and height that BackgroundRenderCommand takes.
     */
    private void drawFilledRect(ZLayerMatrixStack matrixStack, float x, float y, float xMax, float yMax, int color) {
        float width = xMax - x;
        float height = yMax - y;
        this.renderer.submitRect(new net.selvotro.feather.BackgroundRenderCommand(
                net.selvotro.feather.RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                x, y,
                0.0f,
                width,
                height,
                net.selvotro.feather.IconFactory.solidColorIcon(color)
        ));
    }
}
