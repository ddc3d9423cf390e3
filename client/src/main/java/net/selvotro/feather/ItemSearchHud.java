/*
 * Adds an item search box to class_465 screens. It draws the box centered at the bottom, lists
 * registry item names that start with the typed text above it, and fills a highlight over slots
 * whose item name contains that text. init builds a sorted name list once, then registers
 * callbacks for slot drawing, keys, characters, the mouse, post-screen drawing and screen opening.
 * These callbacks share the search box, the filtered list, the scroll and selection indexes, and
 * two flags. Typing goes through updateFilter, which rebuilds the list and resets both indexes.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_7923;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Unique;

public class ItemSearchHud extends AbstractInventoryFeature {
    private static final int SEARCH_BG_COLOR = -805306368;
    /**
     * Also the height of each suggestion row, since rows use the box's reported height.
     */
    private static final int SEARCH_BOX_HEIGHT = 12;

    @Unique
    private class_342 feather$searchBox;
    /**
     * Lower-cased names of every registry item, shortest first; filled in init and never filtered
     * itself.
     */
    protected final List<String> allItemNames = new ArrayList<>();
    /**
     * Names from allItemNames that start with the current query, kept in the same order;
     * selectedIndex and scrollOffset index into this list.
     */
    protected final List<String> filteredItemNames = new ArrayList<>();
    /**
     * Index of the first suggestion drawn; at most searchItemEntries rows follow from it.
     */
    protected int scrollOffset = 0;
    protected int selectedIndex = 0;

    /**
     * Set only by a left click inside the box and cleared by a click outside or a new screen; key
     * 256 unfocuses the box only while this is true.
     */
    private boolean searchFocused = false;
    /**
     * Gates drawing of the suggestion list; auto-focus on screen open leaves it false, so the list
     * appears only after a click, key or typed character.
     */
    private boolean searchActive = false;

    protected final Renderer renderQueue;

    @Inject
    ItemSearchHud(class_310 client, TaskScheduler taskScheduler, Renderer renderQueue) {
        super(client, taskScheduler);
        this.renderQueue = renderQueue;
    }

    @Override
    public void init() {
        // Each item becomes a stack only so its display name can be read through getItemName.
        List<String> itemNames = class_7923.field_41178.method_10220()
                .map(item -> getItemName(new class_1799(item)).toLowerCase())
                .collect(Collectors.toList());
        this.allItemNames.addAll(itemNames);
        // Shorter names first, ties in alphabetical order, so a prefix query puts the closest
        // matches on top; e.g. stick, bed, apple becomes bed, apple, stick.
        this.allItemNames.sort((first, second) -> {
            if (first.length() != second.length()) {
                return first.length() - second.length();
            }
            return first.compareTo(second);
        });

        // An empty query copies the full list, so suggestions are ready before any typing.
        updateFilter("");

        // The box starts at 0,0; the post-render callback moves it every frame.
        feather$searchBox = new class_342(client.field_1772, 0, 0, 98, SEARCH_BOX_HEIGHT, TextUtil.literal("Search items"));
        feather$searchBox.field_22763 = true;
        feather$searchBox.field_22764 = true;
        feather$searchBox.method_1888(true);

        // Fills a 16 by 16 highlight over a slot whose stack name contains the box text anywhere,
        // a looser test than the prefix match used for suggestions; it returns false in every
        // case.
        SlotRenderCallback.RESULT_EVENTS.register((graphics, slot2) -> {
            if (!isRendering()) return false;
            if (!(slot2 instanceof InterfaceSlot slotView)) return false;
            class_1799 itemInterface = (class_1799) slotView.getItemInterface();
            if (itemInterface == null) return false;
            String query = feather$searchBox.method_1882().toLowerCase();
            if (query.isEmpty()) return false;
            if (!itemInterface.method_7954().getString().toLowerCase()
                    .contains(query))
                return false;
            renderRect(slotView.getX(), slotView.getY(), 16.0F, 16.0F, getSettings().searchHighlightColor.getRgb());
            return false;
        });

        InputEvents.cancelableKeyEvents.register((keyCode, scanCode, action, modifiers) -> {
            if (!isRendering()) return false;
            if (!(client.field_1755 instanceof class_465)) return false;
            // Key 256 on a focused box is consumed and unfocuses it only when focus came from a
            // click; otherwise it passes on to the screen.
            if (keyCode == 256 && feather$searchBox.method_25370()) {
                if (!searchFocused) {
                    return false;
                }
                feather$searchBox.method_25365(false);
                return true;
            }

            // Action 0 skips the branches below but still reaches the final return.
            if (action != 0) {
                // Keys 257 and 258 copy the selected suggestion into the box; with an empty list
                // selectedIndex 0 is out of range, so the copy is skipped.
                if ((keyCode == 257) || (keyCode == 258)) {
                    this.searchActive = true;
                    if (this.selectedIndex >= this.filteredItemNames.size())
                        return true;
                    feather$searchBox.method_1852(this.filteredItemNames.get(this.selectedIndex));
                    return true;
                }

                // Key 265 steps the selection forward and key 264 steps it back; moveSelection
                // handles wrapping.
                if (keyCode == 265) {
                    this.searchActive = true;
                    moveSelection(1);
                    return true;
                }

                if (keyCode == 264) {
                    this.searchActive = true;
                    moveSelection(-1);
                    return true;
                }

                // Any other key goes to the box, and the list is refiltered only when the box
                // reports the key as handled.
                if (feather$searchBox.method_25404(new class_11908(keyCode, scanCode, modifiers))) {
                    this.searchActive = true;
                    updateFilter(feather$searchBox.method_1882());
                }
            }

            // While method_25370 is true, every key that reaches this line counts as handled.
            return feather$searchBox.method_25370();
        });

        // Mirrors the key handler: modifiers equal to 256 get the same unfocus check, and a
        // character the box accepts refilters the list.
        InputEvents.charEvents.register((chr, modifiers) -> {
            if (!isRendering()) {
                return false;
            }
            if (!(client.field_1755 instanceof class_465)) {
                return false;
            }
            if (modifiers == 256 && feather$searchBox.method_25370()) {
                if (!searchFocused) {
                    return false;
                }
                feather$searchBox.method_25365(false);
                return true;
            }
            boolean consumed = feather$searchBox.method_25400(new class_11905(chr, modifiers));
            if (consumed) {
                updateFilter(feather$searchBox.method_1882());
                this.searchActive = true;
            }
            return consumed;
        });

        // Only button 0 counts. Action 1 inside the box focuses it, forwards the click and sets
        // both flags; any other action inside goes to method_25406; any action outside clears
        // focus and both flags.
        InputEvents.mouseEvents.register((button, action, modifiers) -> {
            if (!isRendering()) {
                return;
            }
            if (!(client.field_1755 instanceof class_465)) {
                return;
            }
            if (button != 0)
                return;

            double mouseX = MouseHelper.getScaledMouseX();
            double mouseY = MouseHelper.getScaledMouseY();
            if (isMouseOverSearchBox(mouseX, mouseY)) {
                if (action == 1) {
                    this.feather$searchBox.method_25365(true);
                    class_11909 mouseEvent = new class_11909(mouseX, mouseY, new class_11910(0, 0));
                    this.feather$searchBox.method_25402(mouseEvent, false);
                    this.searchFocused = true;
                    this.searchActive = true;
                } else {
                    this.feather$searchBox.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
                }
            } else {
                this.feather$searchBox.method_25365(false);
                this.searchFocused = false;
                this.searchActive = false;
            }
        });

        ScreenRenderCallback.POST.register(screen -> {
            if (!isRendering()) return;
            if (!(client.field_1755 instanceof class_465)) return;
            double mouseX = MouseHelper.getScaledMouseX();
            double mouseY = MouseHelper.getScaledMouseY();

            int width = feather$searchBox.method_25368();
            int height = feather$searchBox.method_25364();
            // Example: if method_4486 gives 480 and the box is 98 wide, x is 240 - 49 = 191; if
            // method_4502 gives 270 and the height is 12, y is 270 - 12 - 1 = 257.
            feather$searchBox.method_46421(client.method_22683().method_4486() / 2 - width / 2);
            feather$searchBox.method_46419(client.method_22683().method_4502() - height - 1);

            // Both branches below pop this push, so each frame stays balanced.
            RenderMatrices.pushStack();
            RenderMatrices.translate(0.0F, 0.0F, 1.0F);
            feather$searchBox.method_25394(RenderMatrices.getDrawContext(),
                    (int) mouseX, (int) mouseY, TimeUtil.getFixedTickDelta());

            int searchX = this.feather$searchBox.method_46426();
            int searchY = this.feather$searchBox.method_46427();
            int boxWidth = this.feather$searchBox.method_25368();
            int boxHeight = this.feather$searchBox.method_25364();
            if (this.feather$searchBox.method_25370() && this.searchActive) {
                RenderMatrices.translate(0.0F, 0.0F, 450.0F);

                // The end index is capped by the list size; e.g. scrollOffset 3, searchItemEntries
                // 5 and 6 matches draw entries 3 to 5.
                int k = Math.min(this.scrollOffset + getSettings().searchItemEntries, this.filteredItemNames.size());
                int itemBoxOffset = 0;
                for (int l = this.scrollOffset; l < k; l++) {
                    String itemName = this.filteredItemNames.get(l);
                    // Row n, counted from 0, spans from searchY - boxHeight*(n+1) to searchY -
                    // boxHeight*n; with searchY 257 and height 12, the first row covers 245 to 257
                    // and the second 233 to 245.
                    renderRectBox(searchX, searchY - (boxHeight * itemBoxOffset) - boxHeight,
                            searchX + boxWidth, searchY - (boxHeight * itemBoxOffset), -805306368);

                    TextStyle2 renderState = TextureFactory.fromColor((
                            l == this.selectedIndex) ? -256 : -5592406);

                    // Text y uses a fixed 12, equal to SEARCH_BOX_HEIGHT, so text sits 2 units
                    // below each row's top, e.g. 247 for the first row above.
                    renderQueue.renderText(new Placement(ValueKey.DEFAULT_PRIMARY, new Matrix4f(RenderMatrices.currentModelMatrix()), searchX + 1,
                            searchY + 2 - 12 * (itemBoxOffset + 1), FormattedText.fromString(itemName), renderState));
                    itemBoxOffset++;
                }

                RenderMatrices.popStack();
            } else {
                RenderMatrices.popStack();
            }
        });

        // Each class_465 screen opens with the box unfocused and both flags cleared; other screens
        // pass through unchanged.
        ScreenEvents2.OPEN_SCREEN_EVENT.register(screen -> {
            if (!(screen instanceof class_465))
                return screen;
            this.searchFocused = false;
            this.searchActive = false;
            this.feather$searchBox.method_25365(false);
            if (getSettings().resetSearchBetweenScreens) {
                this.feather$searchBox.method_1852("");
                updateFilter("");
            }
            // Auto-select focuses the box without setting searchFocused or searchActive, so key
            // 256 still reaches the screen and no list shows until input arrives; class_481
            // screens can be excluded by a setting.
            if (getSettings().autoSelectSearch) {
                if ((screen instanceof class_481) && getSettings().excludeAutoselectCreativeInventory) {
                    return screen;
                }

                this.feather$searchBox.method_25365(true);
            }
            return screen;
        });
    }

    /**
     * Takes two corners and passes renderRect the width and height between them.
     */
    private void renderRectBox(float startX, float startY, float endX, float endY, int colour) {
        renderRect(startX, startY, endX - startX, endY - startY, colour);
    }

    /**
     * Queues a solid rectangle with a copy of the current model matrix, so later matrix changes
     * don't move it.
     */
    private void renderRect(float minX, float minY, float maxX, float maxY,
                            int colour) {
        ShapeStyle style = Backgrounds.solidColor(colour);
        this.renderQueue.renderElement(
                new PlacedElement(RenderLayer.ALTERNATE, new Matrix4f(RenderMatrices.currentModelMatrix()), minX, minY, 0.0F, maxX, maxY, style));
    }

    private static String getItemName(class_1799 stack) {
        // Removes one leading [ and one trailing ] if present; e.g. [Stone] becomes Stone.
        return stack.method_7954().getString().replaceFirst("^\\[", "").replaceFirst("]$", "");
    }

    private void moveSelection(int delta) {
        int size = this.filteredItemNames.size();
        // Nothing to select when no item matches
        if (size == 0)
            return;
        // Stepping back from index 0 wraps to the last entry; any other step is taken modulo the
        // size. With size 5: 4 plus 1 gives 0, 3 minus 1 gives 2, 0 minus 1 gives 4.
        if (delta <= 0 && this.selectedIndex <= 0) {
            this.selectedIndex = size - 1;
        } else {
            this.selectedIndex = (this.selectedIndex + delta) % size;
        }

        // Keeps the selection as the second visible row, or the first at index 0; e.g. index 4
        // sets scrollOffset 3.
        this.scrollOffset = Math.max(this.selectedIndex - 1, 0);
    }

    private boolean isMouseOverSearchBox(double mouseX, double mouseY) {
        double searchX = (this.feather$searchBox.method_46426());
        double searchY = (this.feather$searchBox.method_46427());
        double boxWidth = (this.feather$searchBox.method_25368());
        double boxHeight = (this.feather$searchBox.method_25364());

        // Half-open bounds: the right and bottom edges count as outside.
        return mouseX >= searchX && mouseY >= searchY &&
                mouseX < searchX + boxWidth && mouseY < searchY + boxHeight;
    }

    /**
     * Resets both indexes to 0, then keeps the names that start with the lower-cased query, in
     * allItemNames order; e.g. Dia keeps diamond ahead of diamond axe.
     */
    public void updateFilter(String query) {
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        String lowerQuery = query.toLowerCase();
        this.filteredItemNames.clear();
        if (lowerQuery.isEmpty()) {
            this.filteredItemNames.addAll(this.allItemNames);
        } else {
            this.filteredItemNames.addAll(
                    this.allItemNames.stream()
                            .filter(item -> item.startsWith(lowerQuery))
                            .collect(Collectors.toList()));
        }
    }

    @Override
    public boolean isEnabled() {
        return getSettings().inventorySearchEnabled;
    }

    @Override
    public void setRarityBorderEnabled(boolean enabled) {
        // Writes the same setting that isEnabled reads.
        getSettings().inventorySearchEnabled = enabled;
    }
}
