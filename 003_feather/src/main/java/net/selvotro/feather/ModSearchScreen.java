/*
 * Lets the player search the items of a DropPreventionModule and toggle them with keys, the mouse
 * wheel or left clicks. filteredMods holds the rows on offer, and selectedIndex and scrollOffset
 * index into it. The input handlers change those values, and method_25394 reads them each frame to
 * draw up to entryCount rows below a centered search field. Typing refilters by a case-insensitive
 * substring of each display name, which resets the selection to the top.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.client.ClickableWidgetAccessor;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.joml.Matrix4f;

public class ModSearchScreen extends FlaggedScreen {

    private static final int ROW_HEIGHT = 18;
    private static final int ROW_BACKGROUND_COLOR = 0xD0000000;

    protected final DropPreventionModule model;

    protected final Renderer renderer;
    protected final class_342 searchField;

    /**
     * When the model already has selected entries, the constructor fills this with those entries
     * instead of all items, and it stays that way until the first filter update.
     */
    protected final List<DropPreventionModule.ItemEntry> filteredMods;
    protected int scrollOffset;
    protected int selectedIndex;

    /**
     * Starts true. Whichever comes first, a key that falls through to the search field or a
     * charTyped call, is dropped and clears the flag.
     */
    protected boolean ignoreNextChar;

    public ModSearchScreen(DropPreventionModule model, Renderer renderer) {
        super(TextUtil.emptyText());

        this.model = model;
        this.renderer = renderer;

        this.filteredMods = new ArrayList<>();

        this.scrollOffset = 0;
        this.selectedIndex = 0;

        // Built with zero position and size; method_25394 sets its bounds on every frame.
        this.searchField = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, TextUtil.emptyText());

        this.ignoreNextChar = true;

        Set<DropPreventionModule.ItemEntry> preventedItems = model.getSelectedEntries();
        if(!preventedItems.isEmpty()) {
            this.filteredMods.addAll(preventedItems);
        }else{
            this.updateFilter("");
        }
    }

    /**
     * Resets scroll and selection to 0 so that selectedIndex can't point past a shorter list. An
     * empty string matches every item because contains("") is true, and "sw" keeps an item shown
     * as "Diamond Sword".
     */
    public void updateFilter(String text) {
        this.scrollOffset = 0;
        this.selectedIndex = 0;

        String lower = text.toLowerCase();
        filteredMods.clear();
        filteredMods.addAll(model.getItems().stream()
                .filter(m -> m.displayName.toLowerCase().contains(lower))
                .collect(Collectors.toList())
        );
    }

    @Override
    public void method_25393() {
    }

    @Override
    protected void method_25426() {
        searchField.method_1852("");
        searchField.method_1862(true);
        searchField.method_1888(true);
        searchField.method_25365(true);
        searchField.method_1880(52);

        // Passes updateFilter to the field as a String callback, in addition to the explicit
        // refilter calls in the key and char handlers.
        searchField.method_1863(this::updateFilter);
    }

    /**
     * With 5 rows: from 4, +1 gives 5 % 5 = 0; from 0, -1 takes the else branch and gives 4; from
     * 2, -1 gives 1. The scroll offset then sits one row above the selection, so index 4 scrolls
     * to 3 and the selection shows as the second visible row.
     */
    private void moveSelection(int delta) {
        int total = this.filteredMods.size();
        if (total == 0) {
            return;
        }
        // Wraps around at both ends of the list
        if (delta > 0 || this.selectedIndex > 0) {
            this.selectedIndex = (this.selectedIndex + delta) % total;
        } else {
            this.selectedIndex = total - 1;
        }

        this.scrollOffset = Math.max(this.selectedIndex - 1, 0);
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        int keyCode = keyInput.comp_4795();
        int scanCode = keyInput.comp_4796();
        int modifierCode = keyInput.comp_4797();

        // Each of these three key codes consumes the event even when the list is empty, so it
        // never reaches super or the search field. The emptiness check keeps the code from
        // indexing into an empty list.
        if (keyCode == 257) {
            if (this.filteredMods.isEmpty()) {
                return true;
            }
            // The list isn't refiltered after a toggle, so the row keeps its position.
            this.model.toggle(this.filteredMods.get(this.selectedIndex));
            return true;
        } else if (keyCode == 265) {
            if (this.filteredMods.isEmpty()) {
                return true;
            }
            moveSelection(-1);
            return true;
        } else if (keyCode == 264) {
            if (this.filteredMods.isEmpty()) {
                return true;
            }
            moveSelection(1);
            return true;
        } else if (super.method_25404(keyInput)) {
            return true;
        } else if (this.ignoreNextChar) {
            this.ignoreNextChar = false;
            return false;
        } else {
            boolean property = this.searchField.method_25404(keyInput);
            if (property) {
                this.updateFilter(this.searchField.method_1882());
            }

            return property;
        }
    }

    /**
     * Follows the same skip rule as the key handler and shares ignoreNextChar with it, so only the
     * first of the two handlers to run drops its input.
     */
    public boolean charTyped(char character, int modifiers) {
        if (this.ignoreNextChar) {
            this.ignoreNextChar = false;
            return false;
        } else {
            boolean property = this.searchField.method_25400(new class_11905(character, modifiers));
            if (property) {
                this.updateFilter(this.searchField.method_1882());
            }

            return property;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RenderMatrices.beginDraw(context);
        RenderMatrices.pushStack();

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        RenderMatrices.translate(centerX, centerY, 0);

        // Width comes from all model items, not only the filtered ones, so the box keeps its size
        // while the player types.
        int width = 0;
        for (DropPreventionModule.ItemEntry m : this.model.getItems()) {
            int itemNameWidth = TextRenderHelper.getTextWidth(m.displayName);
            width = Math.max(itemNameWidth, width);
        }

        // Falls back to the width of the search text when no name has any width, for example when
        // the model has no items.
        if (width == 0) {
            width = TextRenderHelper.getTextWidth(this.searchField.method_1882());
        }

        // Text starts 19 pixels in (1 + 16 + 2, past the item icon), so the 24 extra pixels leave
        // a 5-pixel margin after the widest name.
        width = width + 24;

        int left = -width / 2;
        // Centers the rows on the translated origin, shifted down by one row. With entryCount 10,
        // 18 - 18*10/2 = -72, so the search field spans -90 to -72 and the rows span -72 to 108.
        // The division is integer division, so entryCount 5 gives 18 - 45 = -27.
        int top = ROW_HEIGHT - (ROW_HEIGHT * ((DropPreventionModule.DropPreventionSettings) this.model.getConfig()).entryCount / 2);

        this.searchField.method_25358(width);
        ((ClickableWidgetAccessor) this.searchField).setHeight(ROW_HEIGHT);
        this.searchField.method_46421(left);
        ((ClickableWidgetAccessor) this.searchField).setY(top - ROW_HEIGHT);
        this.searchField.method_25394(context, 0, 0, 0);

        // Clamped so that a list shorter than entryCount draws only the rows it has.
        int end = Math.min(this.scrollOffset + ((DropPreventionModule.DropPreventionSettings) this.model.getConfig()).entryCount, this.filteredMods.size());
        int imageIndex = 0;

        for (int i = this.scrollOffset; i < end; i++, imageIndex++) {
            DropPreventionModule.ItemEntry m = this.filteredMods.get(i);

            // Uses one color pair for prevented items and another for the rest; the first color of
            // each pair marks the selected row.
            int textColor = 0;
            if (this.model.isPrevented(m.item)) {
                textColor = i == this.selectedIndex ? 0xFFFF55FF : 0xFF9A5CC6;
            } else {
                textColor = i == this.selectedIndex ? 0xFFFFFF00 : 0xFFAAAAAA;
            }

            this.renderRectBox(left, top + (ROW_HEIGHT * imageIndex), left + width, top + (ROW_HEIGHT * imageIndex) + ROW_HEIGHT, ROW_BACKGROUND_COLOR);

            RenderHelper.itemRenderer.renderItem(new class_1799(m.item), left + 1, top + 1 + (ROW_HEIGHT * imageIndex));

            TextStyle2 state = TextureFactory.fromColor(textColor);
            this.renderer.submit(new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                left + 1 + 16 + 2,
                top + 1 + 4 + (ROW_HEIGHT * imageIndex),
                FormattedText.plain(m.name),
                state
            ));
        }

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    /**
     * Turns corner coordinates into an origin plus width and height for a PlacedElement filled
     * with a solid color.
     */
    private void renderRectBox(float x1, float y1, float x2, float y2, int color) {
        this.renderer.submit(new PlacedElement(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            x1,
            y1,
            0,
            x2 - x1,
            y2 - y1,
            TextureCache.solidColor(color)
        ));
    }

    /**
     * Keeps wheel movement across events, so a single row step needs more than scrollResistance of
     * travel.
     */
    private double scrollAccumulator = 0D;

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With scrollResistance 2 and steps of +1, the third event brings the total to 3, which is
        // above 2, so the selection moves back one row and the total resets. The comparison is
        // strict, so a total of exactly 2 doesn't move it. A change of direction doesn't reset the
        // total: +1.5 then -1 leaves 0.5.
        if (verticalAmount > 0) {
            this.scrollAccumulator += verticalAmount;
            if (this.scrollAccumulator > ((DropPreventionModule.DropPreventionSettings) this.model.getConfig()).scrollResistance) {
                this.moveSelection(-1);
                scrollAccumulator = 0d;
            }
        } else if (verticalAmount < 0) {
            scrollAccumulator += verticalAmount;
            if (this.scrollAccumulator < -((DropPreventionModule.DropPreventionSettings) this.model.getConfig()).scrollResistance) {
                this.moveSelection(1);
                scrollAccumulator = 0d;
            }
        }
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean dragged) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();

        if (super.method_25402(click, dragged)) {
            return true;
        }

        if (button != 0) {
            return false;
        }

        // Check which row was clicked and toggle the item in that row
        int finalTop = ((DropPreventionModule.DropPreventionSettings) this.model.getConfig()).entryCount;
        // Reverses the row layout of method_25394, where the first row's top is half the screen
        // height plus 18 minus 18*entryCount/2. With height 240 and entryCount 10 that top is 48,
        // so mouseY 70 gives floor(22 / 18) = 1, the second visible row. mouseX isn't checked, so
        // a click anywhere at that height counts.
        int row = (int) Math.floor((mouseY - ((this.field_22790 / 2) + ROW_HEIGHT - (ROW_HEIGHT * finalTop / 2))) / ROW_HEIGHT);
        if (row < 0 || row > finalTop - 1) {
            return false;
        }

        // Converts the visible row into an index in filteredMods.
        row += this.scrollOffset;

        if (row > this.filteredMods.size() - 1) {
            // Outside the bounds
            return false;
        }

        DropPreventionModule.ItemEntry result = this.filteredMods.get(row);
        this.model.toggle(result);
        return true;
    }
}
