/*
 * Adds an info pane to the right side of the advancements screen, with a translated title, a
 * search box and a scrollable list of advancement criteria or search hits. Screen hooks pass a
 * ScreenState (scroll offset, pane width, search box) into the draw, mouse, key and character
 * handlers. The frame is rebuilt from slices of a 252×140 texture sheet, and margins are clamped
 * to the window size. Clicking left of the pane loads the hovered tab's criteria, and searching
 * fills the list from every advancement. The selected tab, searchResults and searchResultCount
 * together decide what the pane lists.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_167;
import net.minecraft.class_185;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_454;
import net.minecraft.class_456;
import net.minecraft.class_457;
import net.minecraft.class_8781;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Module that adds an info pane with a search box and the criteria list to the advancements screen
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.CUSTOM_ADVANCEMENTS_SCREEN,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.customadvancementsscreen",
                iconUrl = "https://assets.cdn.example/game/mods/customadvancementsscreen.svg",
                description = "feather.moduledescription.customadvancementsscreen",
                dependencies = {}
        )
)
public class CustomAdvancementsModule extends ToggleableModule<CustomAdvancementsModule.WindowState> {

    private static final NamedPreconditions logger = Assertions.assertThat("CustomAdvancementsScreen");

    // Translation key for the pane heading, resolved on every draw in drawInfoPaneTitle.
    public static String infoPaneTitleKey = "feather.modules.customadvancementsscreen.infopane";
    /**
     * The currently hovered tab
     */
    public class_456 hoveredTab;
    /**
     * The currently selected tab
     */
    public class_456 selectedTab;
    /**
     * The entries shown in the info pane (selected tab or last search)
     */
    @Nullable
    public static List<AdvancementEntry> searchResults;
    /**
     * The last advancement entry count
     */
    public static int searchResultCount;
    public boolean searchPending;
    // When this module is loaded and has dark mode enabled, its shade tints every frame texture
    // and a brighter version of it fills the pane.
    private final DarkModeModule highlightModule;
    private final GuiRenderManager drawer;

    @Inject
    CustomAdvancementsModule(DarkModeModule highlightModule, GuiRenderManager drawer) {
        this.highlightModule = highlightModule;
        this.drawer = drawer;
    }

    /**
     * Lists the criteria of the given entry, unfinished first, then finished
     */
    @Nullable
    public List<AdvancementEntry> collectProgressEntries(ProgressProvider entryProvider) {
        // Returns null when the provider has no progress, and drawEntryList then draws nothing.
        // Otherwise the first list comes from method_731 marked not completed, then method_734
        // marked completed, each sorted by collectEntries.
        class_167 advancementProgress = entryProvider.feather$getProgress();
        if (advancementProgress != null) {
            List<AdvancementEntry> result = new ArrayList<AdvancementEntry>();
            this.collectEntries(result, advancementProgress, advancementProgress.method_731(), false);
            this.collectEntries(result, advancementProgress, advancementProgress.method_734(), true);
            return result;
        }
        return null;
    }

    // Caps the configured margin so at least the 252-pixel sprite width stays inside, and never
    // goes below 1. Width 400 gives min(30, 74) = 30, width 260 gives 4, and width 200 gives 1.
    public int getMaxMarginX(int width) {
        final int maxMargin = Math.max(1, (width - 252) / 2);
        return Math.min(context.marginX, maxMargin);
    }

    // Same clamp as getMaxMarginX, against the 140-pixel sprite height.
    public int getMaxMarginY(int height) {
        final int maxMargin = Math.max(1, (height - 140) / 2);
        return Math.min(context.marginY, maxMargin);
    }

    // Window width minus both clamped side margins.
    public int getInnerWidth(int width) {
        return width - this.getMaxMarginX(width) * 2;
    }

    public int getInnerHeight(int height) {
        return height - this.getMaxMarginY(height) * 2;
    }

    // Draws the tab-area frame as four corners plus tiled edges, then a matching frame for the
    // info pane when its width is non-zero. Does nothing while the module is unloaded.
    public void drawInfoPaneFrame(ScreenState state, class_2960 texture, int x, int y, int width, int height) {
        if (!isLoaded()) return;
        int currentInfoLabelWidth = state.currentInfoWidth;
        int sprite0Width = 252;
        int sprite0Height = 140;
        int marginX = this.getMaxMarginX(width);
        int marginY = this.getMaxMarginY(height);
        // Space left for the frame after the margin and the info pane are taken off. When it is
        // below the sprite size, the corners shrink.
        int scaleX = width - marginX - currentInfoLabelWidth - x;
        int scaleY = height - marginY - y;
        int skipWidth = (sprite0Width / 2);
        int skipHeight = (sprite0Height / 2);
        // The shortfall is split between the two corners: the first is floored and the second
        // rounded up, so the two always add to the shortfall. For scaleX 249 the shortfall is 3,
        // giving 1 and 2, so the corners are 125 and 124 wide (249 in total).
        int secondbox_offsetW = (int) ((Math.max(0, sprite0Width - scaleX)) / 2.0 + 0.5);
        int firstbox_offsetW = (int) ((Math.max(0, sprite0Width - scaleX)) / 2.0);
        int secondbox_offsetH = (int) ((Math.max(0, sprite0Height - scaleY)) / 2.0 + 0.5);
        int firstbox_offsetH = (int) ((Math.max(0, sprite0Height - scaleY)) / 2.0);
        // The right and bottom corners are anchored to the far edge, so they end at the pane
        // border whatever the shrinkage.
        int x2 = width - marginX - skipWidth - currentInfoLabelWidth + secondbox_offsetW;
        int y2 = height - marginY - skipHeight + secondbox_offsetH;
        this.drawTexture(texture, x, y, 0, 0, skipWidth - firstbox_offsetW, skipHeight - firstbox_offsetH);
        this.drawTexture(texture, x2, y, skipWidth + secondbox_offsetW, 0, skipWidth - secondbox_offsetW, skipHeight - firstbox_offsetH);
        this.drawTexture(texture, x, y2, 0, skipHeight + secondbox_offsetH, skipWidth - firstbox_offsetW, skipHeight - secondbox_offsetH);
        this.drawTexture(texture, x2, y2, skipWidth + secondbox_offsetW, skipHeight + secondbox_offsetH, skipWidth - secondbox_offsetW, skipHeight - secondbox_offsetH);
        // Fills the gap between the corners with edge pieces taken from u 15 in chunks of at most
        // 200 pixels. The vertical edges below repeat this from v 25 in chunks of 100.
        this.forEachSpan(x + skipWidth - firstbox_offsetW, x2, 200, (ox, w) -> {
            this.drawTexture(texture, ox, y, 15, 0, w, skipHeight);
            this.drawTexture(texture, ox, y2, 15, skipHeight + secondbox_offsetH, w, skipHeight - secondbox_offsetH);
        });
        this.forEachSpan(y + skipHeight - firstbox_offsetH, y2, 0x64, (oy, h) -> {
            this.drawTexture(texture, x, oy, 0, 25, skipWidth, h);
            this.drawTexture(texture, x2, oy, skipWidth + secondbox_offsetW, 25, skipWidth - secondbox_offsetW, h);
        });
        if (state.currentInfoWidth == 0) return;
        // The pane is split into a left half cut from the sheet's left side and a right half cut
        // from its right side. For width 101 that gives 51 and 50 pixels (50.5 rounded up, then
        // floored).
        int firstbox_offsetW2 = (int) ((double) currentInfoLabelWidth / 2.0D);
        int secondbox_offsetW2 = (int) (((double) currentInfoLabelWidth / 2.0D) + 0.5D);
        this.drawTexture(texture, width - marginX - currentInfoLabelWidth, y, 0, 0, secondbox_offsetW2, skipHeight);
        this.drawTexture(texture, width - marginX - firstbox_offsetW2, y, sprite0Width - firstbox_offsetW2, 0, firstbox_offsetW2, skipHeight);
        this.drawTexture(texture, width - marginX - currentInfoLabelWidth, y2, 0, skipHeight, secondbox_offsetW2, skipHeight);
        this.drawTexture(texture, width - marginX - firstbox_offsetW2, y2, sprite0Width - firstbox_offsetW2, skipHeight, firstbox_offsetW2, skipHeight);
        // Vertical edge tiling for the pane starts at marginY + skipHeight and stops at the bottom
        // corners.
        this.forEachSpan(skipHeight + marginY, y2, 0x64, (oy, h) -> {
            this.drawTexture(texture, width - marginX - currentInfoLabelWidth, oy, 0, 25, currentInfoLabelWidth / 2, h);
            this.drawTexture(texture, width - marginX - currentInfoLabelWidth / 2, oy, sprite0Width - currentInfoLabelWidth / 2, 25, currentInfoLabelWidth / 2, h);
        });
    }

    // Fills the inside of the pane 4 pixels in from its frame, from endX to width − marginX − 4.
    // The fill height works out to height − 2·marginY − 4. The colour is the default constant
    // unless dark mode supplies a brighter shade.
    public void drawInfoPaneFill(ScreenState state, int width, int height) {
        if (!isLoaded()) return;
        if (state.currentInfoWidth == 0) return;
        final int marginX = this.getMaxMarginX(width);
        final int marginY = this.getMaxMarginY(height);
        int col = -4144960;
        if (this.highlightModule.isLoaded() && this.highlightModule.getConfig().darkModeEnabled) {
            col = this.highlightModule.getConfig().darkModeShade.brighter().getRGB();
        }
        final float endX = width - marginX - state.currentInfoWidth + 4;
        drawer.renderGeometry(new StyledElement(RenderLayer.PLAIN, new MatrixHolder(ErrorGuard.getMatrix()), endX, marginY + 4, 0f, width - marginX - 4 - endX, height - marginY - 8 - marginY + 4, DrawStyle.DrawStyleBuilder.createDefault().setFill(new ColorModulator(col)).build()));
    }

    // Draws the heading, moves and renders the search box, then lists entries. Skips everything
    // while the module is unloaded or the pane has zero width.
    public void drawInfoPaneTitle(ScreenState state, int width, int height, int windowX, int windowY) {
        if (!isLoaded()) return;
        if (state.currentInfoWidth == 0) return;
        final int marginX = this.getMaxMarginX(width);

        TextStyle2 rs = Brushes.fromArgb(0x404040);
        drawer.renderLabel(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(ErrorGuard.getMatrix()), width - marginX - state.currentInfoWidth + 8, windowY + 6, FormattedText.fromString(TextUtil2.translate(infoPaneTitleKey)), rs));

        // The x position is reset every frame so the box follows resizes. Its y comes only from
        // ScreenState's constructor.
        state.searchBox.method_46421(width - marginX - state.currentInfoWidth + 9);
        state.searchBox.method_48579(ErrorGuard.getGuiGraphics(), windowX, windowY, 0f);

        // If no tab is selected and the hovered tab is null, drawEntryList receives null, which
        // equals selectedTab. It therefore shows searchResults, which is how search hits appear.
        if (this.selectedTab != null) {
            this.drawEntryList(state, this.selectedTab, width, height);
        } else if (this.hoveredTab != null || searchResults != null) {
            this.drawEntryList(state, this.hoveredTab, width, height);
        }
    }

    // A click on the search box focuses it and cancels the screen's own handling. Any other click
    // unfocuses it, so typing stops reaching the box.
    public void onMouseClicked(ScreenState state, int width, double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!isLoaded()) return;
        class_11909 click = new class_11909(mouseX, mouseY, new class_11910(button, 0));
        if (state.searchBox.method_25402(click, false)) {
            state.searchBox.method_25365(true);
            callbackInfo.setReturnValue(true);
            callbackInfo.cancel();
        } else {
            state.searchBox.method_25365(false);
        }
        // Only clicks left of the pane change the selection. The hovered tab, possibly null,
        // becomes selected, scrolling and the query reset, and its criteria become the new
        // searchResults.
        if (mouseX < width - this.getMaxMarginX(width) - state.currentInfoWidth) {
            this.selectedTab = this.hoveredTab;
            state.scrollOffset = 0;
            state.searchBox.method_1852("");
            if (this.selectedTab != null) {
                searchResults = this.collectProgressEntries((ProgressProvider) this.selectedTab);
                searchResultCount = searchResults != null ? searchResults.size() : 0;
            } else {
                searchResults = null;
                searchResultCount = 0;
            }
        }
    }

    // Scrolls the list one line per event and sets the return value without cancelling. With no
    // results, the offset is pinned at 0.
    public void onMouseScrolled(ScreenState state, int height, double mouseX, double amount, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!isLoaded()) return;
        if (searchResults != null) {
            // The lower stop is the line count minus the visible rows minus one. For height 300,
            // marginY 30 and a base size of 10, (300−60−45)/10 = 19 rows fit, so the offset stops
            // at count − 18.
            if (amount > 0 && state.scrollOffset > 0) {
                state.scrollOffset--;
                callbackInfo.setReturnValue(true);
            } else if (amount < 0 && (state.scrollOffset < searchResultCount - ((height - 2 * this.getMaxMarginY(height) - 45) / ItemRenderUtil.getBaseSize() - 1))) {
                state.scrollOffset++;
                callbackInfo.setReturnValue(true);
            }
        } else {
            state.scrollOffset = 0;
        }
    }

    // Acts only while the search box's method_37303 check holds, the same check onCharTyped uses.
    public void onKeyPressed(ScreenState state, class_457 screen, int keyCode, int scanCode, int modifier, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!this.isLoaded()) return;
        if (!state.searchBox.method_37303()) return;
        // Key code 257 starts a search with the current box text before the key is passed to the
        // box.
        if (keyCode == 257) {
            this.searchAdvancements(screen, state.searchBox.method_1882());
        }
        class_11908 keyEvent = new class_11908(keyCode, scanCode, modifier);
        state.searchBox.method_25404(keyEvent);
        // Every key except 256 is consumed, so the screen does not react to it while the box has
        // the check above.
        if (keyCode != 256) {
            callbackInfo.setReturnValue(true);
            callbackInfo.cancel();
        }
    }

    // Forwards typed characters to the box under the same method_37303 check. Returns whether the
    // box took the character, or false otherwise.
    public boolean onCharTyped(ScreenState state, char codePoint, int modifiers) {
        if (!isLoaded()) return false;

        if (state.searchBox.method_37303()) {
            return state.searchBox.method_25400(new class_11905(codePoint, modifiers));
        }

        return false;
    }

    // Splits [min, max) into consecutive chunks of at most step and passes each start and size to
    // the consumer. Min 0, max 450, step 200 gives (0,200), (200,200), (400,50). Nothing is
    // emitted when min ≥ max.
    private void forEachSpan(int min, int max, int step, SpanConsumer consumer) {
        if (min >= max)
            return;
        for (int start = min; start < max; start += step) {
            int size = step;
            int end = start + size;
            // Only the last chunk can be short, and it is trimmed to end exactly at max.
            if (end > max) {
                size = max - start;
                if (size <= 0) {
                    return;
                }
            }
            consumer.accept(start, size);
        }
    }

    // Draws a w×h region at (u, v) of a 256×256 sheet. The tint is -1 unless dark mode is loaded
    // and enabled, in which case its shade is used.
    public void drawTexture(class_2960 sprite, int x, int y, int u, int v, int w, int h) {
        int color = -1;
        if (this.highlightModule.isLoaded() && this.highlightModule.getConfig().darkModeEnabled) {
            color = this.highlightModule.getConfig().darkModeShade.getRGB();
        }
        final DrawStyle style = DrawStyle.DrawStyleBuilder.createDefault().setFill(new TexturedRect2(sprite, u, v, w, h, 256, 256, color)).build();
        drawer.renderGeometry(new StyledElement(RenderLayer.WITH_CATEGORY, new MatrixHolder(ErrorGuard.getMatrix()), x, y, 0f, w, h, style));
    }

    // Lists entries in the pane, each name followed by its tooltip lines indented further. The
    // query filters by case-insensitive substring of the name, and drawing stops once the next
    // line would fall within two base sizes of the bottom margin.
    private void drawEntryList(ScreenState state, class_456 entryProvider, int width, int height) {
        int marginX = this.getMaxMarginX(width);
        int marginY = this.getMaxMarginY(height);
        int contentY = state.searchBox.method_46427() + state.searchBox.method_25364() + 4;
        final List<AdvancementEntry> in;
        int toSkip;
        // Only the selected list, or the search hits when both tabs are null, is scrolled. A
        // hovered tab's criteria are rebuilt on every call and drawn from the top.
        if (entryProvider == this.selectedTab) {
            in = searchResults;
            toSkip = state.scrollOffset;
        } else {
            in = this.collectProgressEntries((ProgressProvider) entryProvider);
            toSkip = 0;
        }
        if (in == null) return;
        for (AdvancementEntry entry : in) {
            if (entry.getName() == null) continue;
            // Each name and tooltip line uses one unit of scroll offset. A name uses it even when
            // the query then filters it out.
            if (toSkip-- <= 0) {
                if (!state.searchBox.method_1882().isEmpty() && !entry.getName().toLowerCase().contains(state.searchBox.method_1882().toLowerCase())) {
                    continue;
                }
                TextStyle2 rs = Brushes.fromArgb(entry.isCompleted() ? this.getContext().completedColor.getRGB() : this.getContext().incompleteColor.getRGB());

                drawer.renderLabel(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(ErrorGuard.getMatrix()), width - marginX - state.currentInfoWidth + 12, contentY, FormattedText.fromString(class_310.method_1551().field_1772.method_27523(entry.getName() != null ? entry.getName() : "???", state.currentInfoWidth - 24)), rs));
                contentY += ItemRenderUtil.getBaseSize();
                // Names are trimmed to the pane width minus 24 pixels before drawing, and this
                // bottom check ends the whole list, not just the current entry.
                if (contentY > (height - marginY) - (ItemRenderUtil.getBaseSize() * 2.0F)) return;
            }
            if (entry.getTooltipLines() == null) continue;
            for (final String entryString : entry.getTooltipLines()) {
                // Tooltip lines of a name that was scrolled past are still counted against the
                // remaining offset, so scrolling moves line by line.
                if (toSkip-- > 0) continue;
                TextStyle2 rs = Brushes.fromArgb(0);
                drawer.renderLabel(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(ErrorGuard.getMatrix()), width - marginX - state.currentInfoWidth + 22, contentY, FormattedText.fromString(class_310.method_1551().field_1772.method_27523(entryString, state.currentInfoWidth - 34)), rs));

                contentY += (int) ItemRenderUtil.getBaseSize();
                if (contentY > (height - marginY) - (ItemRenderUtil.getBaseSize() * 2.0F)) return;
            }
        }
    }

    // Turns criterion ids into display entries, all sharing one completed flag.
    private void collectEntries(List<AdvancementEntry> out, class_167 progress, Iterable<String> entries, boolean completed) {
        String[] possiblePrefixes = new String[]{"item.minecraft", "block.minecraft", "entity.minecraft", "container", "effect.minecraft", "biome.minecraft"};
        ArrayList<String> sortedEntries = new ArrayList<String>();
        for (String key : entries) {
            sortedEntries.add(key);
        }

        // Sorting alphabetically gives a stable order, since the iterable's own order is not
        // relied on.
        Collections.sort(sortedEntries);
        for (String id : sortedEntries) {
            String displayName = null;
            String ingameName = id;
            if (ingameName.startsWith("minecraft:"))
                ingameName = ingameName.substring(10);
            if (ingameName.startsWith("armor_trimmed_minecraft:"))
                ingameName = ingameName.substring("armor_trimmed_minecraft:".length());
            // Texture paths become the name before the first dot, so
            // "textures/entity/cat/tabby.png" is shown as "cat/tabby".
            if (ingameName.startsWith("textures/entity/")) {
                String entityName = ingameName.substring("textures/entity/".length());
                int firstIndexOfDot;
                if ((firstIndexOfDot = entityName.indexOf(".")) > 0)
                    entityName = entityName.substring(0, firstIndexOfDot);
                displayName = entityName;
            }
            if (displayName == null) {
                // Tries each prefix in order and keeps the first key whose translation differs
                // from the key itself. "oak_log" is tried first as "item.minecraft.oak_log". When
                // none of them translate, the stripped id is shown.
                for (String localeKey : possiblePrefixes) {
                    String lcKey = localeKey + "." + ingameName;
                    final String translated = TextUtil2.translate(lcKey);

                    if (!lcKey.equals(translated)) {
                        //We got a translation
                        displayName = translated;
                        break;
                    }
                }
            }
            if (displayName == null)
                displayName = ingameName;

            // Criteria entries carry no tooltip lines, so drawEntryList draws only their names.
            ArrayList<String> tooltipLines = null;
            out.add(new AdvancementEntry(displayName, completed, tooltipLines));
        }
    }

    /**
     * Searches the advancements whose title or description contains the query and shows them in the info pane
     */
    public void searchAdvancements(class_457 screen, String query) {
        List<AdvancementEntry> result = new ArrayList<AdvancementEntry>();
        int lineCount = 0;
        // Matching is case-insensitive on title or description. An empty query matches every
        // advancement that has both.
        String searchQuery = query.toLowerCase();
        for (class_8781 node : ((AdvancementHandlerAccess) screen).feather$getAdvancementHandler().method_53814().method_53693()) {
            //Skip recipes
            if (node.method_53649().comp_1919().method_12832().startsWith("recipes/")) continue;

            Optional<class_185> display = node.method_53647().comp_1913();
            if (display.isEmpty() || display.get().method_811() == null || display.get().method_817() == null)
                continue;

            String name = display.get().method_811().getString();
            String desc = display.get().method_817().getString();

            // Hits get two tooltip lines, the description and the tab title. Hits whose
            // advancement has no tab are dropped.
            if (name.toLowerCase().contains(searchQuery) || desc.toLowerCase().contains(searchQuery)) {
                ArrayList<String> tooltipLines = new ArrayList<String>();
                tooltipLines.add(desc);
                final class_454 tab = ((AdvancementHandlerAccess) screen).feather$getTab(node);
                if (tab == null) {
                    //No tab
                    continue;
                }
                tooltipLines.add(tab.method_2309().getString());

                final class_167 progress = ((ProgressProvider) screen.method_2335(node)).feather$getProgress();

                boolean completed = progress != null && progress.method_740();
                result.add(new AdvancementEntry(name, completed, tooltipLines));
                // Each hit counts 3 lines (name and two tooltip lines), matching what
                // drawEntryList draws for it. The scroll limit therefore works in drawn lines.
                lineCount += 3;
            }
        }
        // Clearing selectedTab makes drawInfoPaneTitle fall through to the branch that shows these
        // results.
        searchResults = result;
        searchResultCount = lineCount;
        selectedTab = null;
    }

    /**
     * State holder for the screen
     */
    public static class ScreenState {
        public int scrollOffset;
        public int currentInfoWidth;
        public class_342 searchBox;

        /**
         * The pane width is read once from the config, so later config changes take effect only in
         * a new ScreenState.
         */
        public ScreenState(CustomAdvancementsModule module, int width, int height) {
            this.currentInfoWidth = module.getContext().infoWidth;

            final int marginX = module.getMaxMarginX(width);
            final int marginY = module.getMaxMarginY(height);

            // The box sits 9 pixels inside the pane's left edge and 18 below the top margin,
            // spanning the pane width minus 18 at a height of 17.
            this.searchBox = new class_342(class_310.method_1551().field_1772, width - marginX - this.currentInfoWidth + 9, 12 + 6 + marginY, this.currentInfoWidth - 18, 17, TextUtil2.emptyText());
        }
    }

    /**
     * An advancement entry (content of an advancement tab)
     */
    public class AdvancementEntry {
        private String name;
        private boolean completed;
        private List<String> tooltipLines;

		AdvancementEntry(final String name, final boolean completed, final List<String> tooltipLines) {
            this.name = name;
            this.completed = completed;
            this.tooltipLines = tooltipLines;
		}

		public boolean isCompleted() {
            return completed;
        }

        public String getName() {
            return name;
        }

        public List<String> getTooltipLines() {
            return tooltipLines;
        }
    }

    // User settings read through getContext(). Margins are clamped again by getMaxMarginX and
    // getMaxMarginY, and the two colours tint completed and unfinished entry names.
    public static class WindowState extends ModuleConfig {
        @SettingInfo(key = "marginX", translationKey = "feather.modules.customadvancementsscreen.marginX", defaultValue = "30", order = @Order(11))
        @Range(min = 1, max = 300)
        public int marginX;
        @SettingInfo(key = "marginY", translationKey = "feather.modules.customadvancementsscreen.marginY", defaultValue = "30", order = @Order(12))
        @Range(min = 1, max = 300)
        public int marginY;
        @SettingInfo(key = "hasColor", translationKey = "feather.modules.customadvancementsscreen.hasColor", defaultValue = "0/255/0", order = @Order(13))
        public Color completedColor;
        @SettingInfo(key = "doesntHaveColor", translationKey = "feather.modules.customadvancementsscreen.doesntHaveColor", defaultValue = "255/0/0", order = @Order(14))
        public Color incompleteColor;
        /**
         * Both the pane width and the text trimming widths in drawEntryList depend on this value.
         */
        @SettingInfo(key = "infoWidth", translationKey = "feather.modules.customadvancementsscreen.infoWidth", defaultValue = "100", order = @Order(15))
        @Range(min = 80, max = 300)
        public int infoWidth;
    }
}
