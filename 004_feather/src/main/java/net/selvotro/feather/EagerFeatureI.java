/*
 * Adds an item-name search box at the bottom of class_465 screens. It highlights slots whose item
 * name contains the typed text and shows a list of registry item names that start with it.
 * registerCallbacks builds the sorted name list, creates the box, and wires slot rendering, key,
 * character and mouse input, background rendering and screen opening to shared state: the box, the
 * filtered list, and the scroll and selection indices. Typing and key edits call updateFilter,
 * which rebuilds filteredItemNames and resets scroll and selection, and the arrow keys move
 * selectedIndex through moveSelection. The suggestion list is drawn only while the box is focused
 * and searchActive is set.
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

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Unique;

public class EagerFeatureI extends FeatureBase {
    private static final Logger logger = DevLog.getLogger("InventorySearch");

    private static final int SEARCH_BG_COLOR = 0xD0000000;
    private static final int SEARCH_BOX_HEIGHT = 12;

    @Unique
    private class_342 feather$searchBox;

    /**
     * All item names, lowercase
     */
    protected final List<String> allItemNames = new ArrayList<>();
    /**
     * Search result item names, lowercase
     */
    protected final List<String> filteredItemNames = new ArrayList<>();
    /**
     * Scroll offset moved by arrow keys
     */
    protected int scrollOffset = 0;
    /**
     * Selected index moved by arrow keys
     */
    protected int selectedIndex = 0;

    /**
     * Set only by a click on the box. Escape unfocuses the box only while this is true; otherwise
     * the Escape key falls through.
     */
    private boolean searchFocused = false;
    /**
     * Gates the suggestion list. Typing, the arrow keys, Enter or Tab, or a click on the box set
     * it; a click elsewhere or opening a screen clears it.
     */
    private boolean searchActive = false;

    protected final GuiRenderManager drawer;

    @Inject
    EagerFeatureI(class_310 client, TaskScheduler taskScheduler, GuiRenderManager drawer) {
        super(client, taskScheduler);
        this.drawer = drawer;
    }

    @Override
    public void registerCallbacks() {
        // Each registry item's display name, lowercased, with surrounding brackets removed by
        // getItemName.
        var items = class_7923.field_41178.method_10220()
                .map((item) -> getItemName(new class_1799(item)).toLowerCase())
                .collect(Collectors.toList());

        allItemNames.addAll(items);
        // Shorter names come first and ties sort alphabetically, so under a prefix filter the
        // shortest matches lead. For example, "stone" comes before "stone bricks".
        allItemNames.sort((item1, item2) -> {
            if (item1.length() != item2.length()) {
                return item1.length() - item2.length();
            } else {
                return item1.compareTo(item2);
            }
        });

        // Fills filteredItemNames with every name before any input arrives.
        updateFilter("");

        // The box is 98 wide and SEARCH_BOX_HEIGHT high. Its position is set every frame in the
        // background hook.
        feather$searchBox = new class_342(client.field_1772, 0, 0, 98, SEARCH_BOX_HEIGHT, TextUtil2.literalText("Search items"));
        feather$searchBox.field_22763 = true;
        feather$searchBox.field_22764 = true;
        feather$searchBox.method_1888(true);

        SlotRenderer.SLOT_RENDER_RESULT.register((handler, slot, renderContext) -> {
            if (!this.shouldRender()) return false;
            if (!(slot instanceof InterfaceSlot inventorySlot)) return false;
            class_1799 stack = ((class_1799)inventorySlot.getItemInterface());

            if(stack == null) {
                return false;
            }

            String search = this.feather$searchBox.method_1882().toLowerCase();
            if (search.isEmpty()) return false;
            // Highlights match by substring of the hover name, while the suggestion list matches
            // by prefix. So "log" highlights "Oak Log", but only names that start with "log" are
            // suggested.
            if (!stack.method_7954().getString().toLowerCase().contains(search)) return false;

            this.drawHighlight(inventorySlot.getX(), inventorySlot.getY(), 16, 16, getSettings().highlightColor.getColorInt(), renderContext);

            return false;
        });

        InputEvents.KEY_INPUT_CONSUMING_EVENT.register((keyCode, scanCode, action, modifiers) -> {
            if (!this.shouldRender()) return false;
            if (!(this.client.field_1755 instanceof class_465)) return false;

            // 256 is GLFW's Escape key. It only unfocuses the box when focus came from a click,
            // and returning true then consumes the key.
            if (keyCode == 256 && this.feather$searchBox.method_25370()) {
                if (!this.searchFocused) return false;
                this.feather$searchBox.method_25365(false);
                return true;
            }

            // Action 0 is a GLFW key release, so editing and navigation react only to presses and
            // repeats.
            if (action != 0) {
                // Enter (257) or Tab (258) copies the selected suggestion into the box. With an
                // empty list, index 0 is out of range, so nothing is copied, but the key is still
                // consumed.
                if (keyCode == 257 || keyCode == 258) {
                    this.searchActive = true;
                    if (this.selectedIndex >= this.filteredItemNames.size()) return true;
                    this.feather$searchBox.method_1852(this.filteredItemNames.get(this.selectedIndex));
                    return true;
                }

                if (keyCode == 265) { // Up arrow
                    this.searchActive = true;
                    // Up increases the index because the list is drawn upward from the box, so
                    // higher indices sit higher on screen.
                    moveSelection(1);
                    return true;
                }

                if (keyCode == 264) { // Down arrow
                    this.searchActive = true;
                    moveSelection(-1);
                    return true;
                }

                // All other keys go to the box. The filter is rebuilt from the box text only when
                // the box reports that it handled the key.
                if (this.feather$searchBox.method_25404(new class_11908(keyCode, scanCode, modifiers))) {
                    this.searchActive = true;
                    updateFilter(this.feather$searchBox.method_1882());
                }
            }

            // Consumes keys only while the box is focused.
            return this.feather$searchBox.method_25370();
        });

        InputEvents.CHAR_TYPED_EVENT.register((chr, code) -> {
            if (!this.shouldRender()) return false;
            if (!(this.client.field_1755 instanceof class_465)) return false;

            if (code == 256 && this.feather$searchBox.method_25370()) {
                if (!this.searchFocused) return false;
                this.feather$searchBox.method_25365(false);
                return true;
            }

            // Characters go to the box; a handled character rebuilds the filter and enables the
            // list.
            boolean result = this.feather$searchBox.method_25400(new class_11905(chr, code));
            if (result) {
                updateFilter(this.feather$searchBox.method_1882());
                this.searchActive = true;
            }
            return result;
        });

        InputEvents.MOUSE_INPUT_SECONDARY_EVENT.register((button, clickType, extra) -> {
            if (!this.shouldRender()) return;
            if (!(this.client.field_1755 instanceof class_465)) return;
            // Only the left button (0) is handled. clickType 1 is passed as the press, and any
            // other value as the release.
            if (button != 0) return;

            double mouseX = InputGrabber.getMouseX();
            double mouseY = InputGrabber.getMouseY();
            if (this.isMouseOverSearchBox(mouseX, mouseY)) {
                if (clickType == 1) {
                    this.feather$searchBox.method_25365(true);
                    class_11909 click = new class_11909(mouseX, mouseY, new class_11910(0, 0));
                    this.feather$searchBox.method_25402(click, false);
                    this.searchFocused = true;
                    this.searchActive = true;
                } else {
                    this.feather$searchBox.method_25406(new class_11909(mouseX, mouseY, new class_11910(0, 0)));
                }
            } else {
                // A left click anywhere outside the box drops focus and hides the list.
                this.feather$searchBox.method_25365(false);
                this.searchFocused = false;
                this.searchActive = false;
            }
        });

        ScreenRenderHook.BACKGROUND_RENDER.register((screen) -> {
            if (!this.shouldRender()) return;
            if (!(this.client.field_1755 instanceof class_465)) return;

            double mouseX = InputGrabber.getMouseX();
            double mouseY = InputGrabber.getMouseY();

            int width = this.feather$searchBox.method_25368();
            int height = this.feather$searchBox.method_25364();

            // Recentred every frame. Example: a 320x240 scaled window puts the 98x12 box at x 111
            // and y 227, one pixel above the bottom.
            this.feather$searchBox.method_46421(this.client.method_22683().method_4486() / 2 - width / 2);
            this.feather$searchBox.method_46419(this.client.method_22683().method_4502() - height - 1);

            GuiMatrixStack matrixStack = new GuiMatrixStack();
            matrixStack.setDepth(1);

            this.feather$searchBox.method_25394(this.drawer.getGuiGraphics(), (int) mouseX, (int) mouseY, MinecraftTimings.getTickDelta());

            int u = this.feather$searchBox.method_46426();
            int v = this.feather$searchBox.method_46427();
            int w = this.feather$searchBox.method_25368();
            int h = this.feather$searchBox.method_25364();

            // Only the box itself is drawn unless it is focused and searchActive is set.
            if (!this.feather$searchBox.method_25370() || !this.searchActive) return;

            matrixStack.setDepth(451);

            // Shows at most visibleRows names starting at scrollOffset, and fewer near the end of
            // the list.
            int endIndex = Math.min(this.scrollOffset + getSettings().visibleRows, this.filteredItemNames.size());

            // currentIndex counts rows upward from the box, and row c spans from v - h(c+1) to v -
            // hc. Example: with v 227 and h 12, row 0 covers 215 to 227 with its text at y 217,
            // and row 1 covers 203 to 215.
            for (int currentIndex = 0, i = this.scrollOffset; i < endIndex; i++, currentIndex++) {
                String name = this.filteredItemNames.get(i);

                this.drawRect(matrixStack,
                        u,
                        v - h * currentIndex - h,
                        u + w,
                        v - h * currentIndex,
                        SEARCH_BG_COLOR);

                RenderState2 textStyle = IconFactory.solid(i == this.selectedIndex ? 0xFFFFFF00 : 0xFFAAAAAA);
                drawer.addText(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(matrixStack), u + 1, v + 2 - SEARCH_BOX_HEIGHT * (currentIndex + 1), FormattedText.fromString(name), textStyle));
            }
        });

        ScreenEvents2.openScreenEvent.register(screen -> {
            // Runs for every class_465 screen whether or not shouldRender holds, resetting focus
            // and list state so nothing carries over from the last screen.
            if (!(screen instanceof class_465)) return screen;

            this.searchFocused = false;
            this.searchActive = false;

            this.feather$searchBox.method_25365(false);

            // Without clearOnOpen, the previous text and the filtered list from the last edit both
            // stay.
            if (getSettings().clearOnOpen) {
                this.feather$searchBox.method_1852("");
                this.updateFilter("");
            }

            if (getSettings().focusOnOpen) {
                // With keepFocusInCreative set, class_481 screens return before focusing, so the
                // box stays unfocused.
                if (screen instanceof class_481 && getSettings().keepFocusInCreative) return screen;
                this.feather$searchBox.method_25365(true);
            }

            return screen;
        });
    }

    /**
     * Converts corner coordinates into an origin and size for fillRect.
     */
    private void drawRect(GuiMatrixStack matrices, float left, float top, float right, float bottom, int color) {
        this.fillRect(matrices, left, top, right - left, bottom - top, color);
    }

    private void fillRect(GuiMatrixStack matrices, float x, float y, float width, float height, int color) {
        DrawStyle style = PaintFactory.ofColor(color);

        this.drawer.addGeometry(new StyledElement(RenderLayer.FILL, new MatrixHolder(matrices), x, y, 0, width, height, style));
    }

    /**
     * xOffset and yOffset are the fill's width and height; slot highlights pass 16 by 16.
     */
    private void drawHighlight(float x, float y, float xOffset, float yOffset, int color, RenderContext3 context) {
        DrawStyle style = PaintFactory.ofColor(color);
        context.submit(new StyledElement(RenderLayer.FILL, context.toRenderTarget(), x, y, 0, xOffset, yOffset, style));
    }

    private static String getItemName(class_1799 stack) {
        // Strips one leading "[" and one trailing "]", so "[Stone]" becomes "Stone".
        return stack.method_7954().getString().replaceFirst("^\\[", "").replaceFirst("]$", "");
    }


    /**
     * Example with 5 results: index 4 moving +1 wraps to 0 through the modulo, and index 0 moving
     * -1 wraps to 4. scrollOffset then keeps one row below the selection visible, so index 4
     * scrolls to 3.
     */
    private void moveSelection(int direction) {
        int listSize = this.filteredItemNames.size();

        // Nothing to select when there are no results
        if (listSize == 0) {
            return;
        }

        // Only a non-positive direction at index 0 needs the explicit wrap, because the modulo of
        // -1 would stay negative.
        if (direction <= 0 && this.selectedIndex <= 0) {
            this.selectedIndex = listSize - 1;
        } else {
            this.selectedIndex = (this.selectedIndex + direction) % listSize;
        }

        this.scrollOffset = Math.max(this.selectedIndex - 1, 0);
    }

    private boolean isMouseOverSearchBox(double mouseX, double mouseY) {
        double u = this.feather$searchBox.method_46426();
        double v = this.feather$searchBox.method_46427();
        double w = this.feather$searchBox.method_25368();
        double h = this.feather$searchBox.method_25364();
        return mouseX >= u && mouseY >= v && mouseX < u + w && mouseY < v + h;
    }

    /**
     * Matches by prefix on the lowercased names, and an empty search lists every name. Scroll and
     * selection reset to 0, so a non-empty result always starts with a valid selection.
     */
    public void updateFilter(String search) {
        this.scrollOffset = 0;
        this.selectedIndex = 0;

        String lowerSearch = search.toLowerCase();

        this.filteredItemNames.clear();

        if (lowerSearch.isEmpty()) {
            this.filteredItemNames.addAll(this.allItemNames);
        } else {
            this.filteredItemNames.addAll(this.allItemNames.stream()
                    .filter(name -> name.startsWith(lowerSearch))
                    .collect(Collectors.toList()));
        }
    }

    @Override
    public boolean isEnabledSetting() {
        return this.getSettings().enabled;
    }

    @Override
    public void setEnabledSetting(boolean enabled) {
        this.getSettings().enabled = enabled;
    }
}
