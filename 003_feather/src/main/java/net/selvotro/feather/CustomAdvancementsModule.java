/*
 * Draws a frame and a side info pane for the advancements screen, and handles input for that pane.
 * Screen hooks pass a PaneState (scroll offset, pane width, search box) into the draw and input
 * methods, and most of those return at once when the module is disabled. A click on the tree
 * copies hoveredWidget into selectedWidget and rebuilds the static currentEntries and entryCount
 * from that widget's progress. Pressing key code 257 in the search box instead fills them with
 * matching advancements. drawTitleAndFrame renders the entries, scrolled by handleMouseScroll,
 * while drawFrame tiles a 252 by 140 texture region around the configured margins.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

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
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Singleton
@ModuleDescriptor(
        type = ModuleType.CUSTOM_ADVANCEMENTS_SCREEN,
        metadata = @ModuleMetadata(
                nameKey = "feather.modulename.customadvancementsscreen",
                iconUrl = "https://assets.modcdn.example/game/mods/customadvancementsscreen.svg",
                descriptionKey = "feather.moduledescription.customadvancementsscreen",
                categories = {}
        )
)
public class CustomAdvancementsModule
        extends Module<CustomAdvancementsModule.CustomAdvancementsSettings> {

    // Translation key for the heading drawn at the top of the info pane.
    public static String titleKey = "feather.modules.customadvancementsscreen.infopane";
    // Set from outside this class. A tree click copies it into selectedWidget, and
    // searchAdvancements clears it so the pane falls through to the search results.
    public class_456 hoveredWidget;
    public class_456 selectedWidget;
    // Static, so it is shared by every pane. Null means there is nothing to list. handleMouseClick
    // and searchAdvancements always write it together with entryCount.
    @Nullable
    public static List<AdvancementEntry> currentEntries = null;
    // Number of scrollable rows. After a click it equals the entry count, but after a search it is
    // three per hit: the title plus its two description lines.
    public static int entryCount = 0;
    public boolean searchEnabled = false;
    private final DarkModeModule darkMode;
    private final Renderer renderer;

    @Inject
    CustomAdvancementsModule(DarkModeModule darkMode, Renderer renderer) {
        this.darkMode = darkMode;
        this.renderer = renderer;
    }

    // Returns null when the accessor yields no progress. Otherwise criteria from method_731 come
    // first with obtained false, then those from method_734 with obtained true, each group sorted
    // separately by collectEntries.
    @Nullable
    public List<AdvancementEntry> buildEntries(AdvancementProgressAccess progressAccess) {
        class_167 progress = progressAccess.feather$getProgress();
        if (progress == null) return null;
        List<AdvancementEntry> entries = new ArrayList<>();
        collectEntries(entries, progress, progress.method_731(), false);
        collectEntries(entries, progress, progress.method_734(), true);
        return entries;
    }

    // Removes the margin from both sides: width 400 with marginX 30 gives 340.
    public int subtractHorizontalMargins(int width) {
        return width - settings.marginX * 2;
    }

    // Removes marginY from the top and bottom. handleMouseScroll uses this to find how many rows
    // fit.
    public int subtractVerticalMargins(int height) {
        return height - settings.marginY * 2;
    }

    // Builds the frame from the 252x140 texture region: four corners, then tiled edges, then a
    // separate frame for the info pane. When the inner area is narrower than the texture, the
    // overflow is split into a floor half and a ceil half that are trimmed from the corners so
    // they meet. For an inner width of 241, the overflow is 11, so the floor half is 5 and the
    // ceil half is 6. The left corner is then 126 - 5 = 121 wide and the right one 126 - 6 = 120,
    // together exactly 241.
    public void drawFrame(
            PaneState paneState, class_2960 texture, int screenLeft, int screenTop, int screenWidth,
            int screenHeight
    ) {
        if (!this.isEnabled()) return;
        int infoWidth = paneState.currentInfoWidth;
        int originalTextureWidth = 252;
        int originalTextureHeight = 140;
        // Inner size is measured from screenLeft and screenTop to the info pane's left edge and
        // the bottom margin.
        int screenInnerWidth = screenWidth - settings.marginX - infoWidth - screenLeft;
        int screenInnerHeight = screenHeight - settings.marginY - screenTop;
        int halfTextureW = originalTextureWidth / 2;
        int halfTextureH = originalTextureHeight / 2;
        // Overflow halves are zero when the texture fits. Because the overflow is never negative,
        // the plain cast floors it, and adding 0.5 first rounds odd overflows up for the ceil
        // half.
        int screenInnerWidthHalfCeil = (int) ((double) Math.max(
                0, originalTextureWidth - screenInnerWidth) / 2.0 + 0.5);
        int screenInnerWidthHalfFloor = (int) ((double) Math.max(
                0, originalTextureWidth - screenInnerWidth) / 2.0);
        int screenInnerHeightHalfCeil = (int) ((double) Math.max(
                0, originalTextureHeight - screenInnerHeight) / 2.0 + 0.5);
        int screenInnerHeightHalfFloor = (int) ((double) Math.max(
                0, originalTextureHeight - screenInnerHeight) / 2.0);
        // Right and bottom corners are anchored to the far edges and shifted in by the ceil half.
        // They therefore start exactly where the left and top corners end: screenLeft + 241 - 126
        // + 6 = screenLeft + 121 in the example above.
        int rightXStart = screenWidth
                - settings.marginX
                - halfTextureW
                - infoWidth
                + screenInnerWidthHalfCeil;
        int rightYStart = screenHeight
                - settings.marginY
                - halfTextureH
                + screenInnerHeightHalfCeil;
        //draw top left corner
        this.drawTexture(
                texture,
                screenLeft,
                screenTop,
                0,
                0,
                halfTextureW - screenInnerWidthHalfFloor,
                halfTextureH - screenInnerHeightHalfFloor
        );
        //draw top right corner
        this.drawTexture(
                texture,
                rightXStart,
                screenTop,
                halfTextureW + screenInnerWidthHalfCeil,
                0,
                halfTextureW - screenInnerWidthHalfCeil,
                halfTextureH - screenInnerHeightHalfFloor
        );
        //draw bottom left corner
        this.drawTexture(
                texture,
                screenLeft,
                rightYStart,
                0,
                halfTextureH + screenInnerHeightHalfCeil,
                halfTextureW - screenInnerWidthHalfFloor,
                halfTextureH - screenInnerHeightHalfCeil
        );
        //draw bottom right corner
        this.drawTexture(
                texture,
                rightXStart,
                rightYStart,
                halfTextureW + screenInnerWidthHalfCeil,
                halfTextureH + screenInnerHeightHalfCeil,
                halfTextureW - screenInnerWidthHalfCeil,
                halfTextureH - screenInnerHeightHalfCeil
        );
        //draw top and bottom edges
        this.forEachSegment(screenLeft + halfTextureW - screenInnerWidthHalfFloor, rightXStart, 200, (x, width) -> {
            // Top and bottom edges are tiled from u = 15 in chunks of at most 200 pixels between
            // the corners, so the source stays inside the 252-wide region. The bottom strip takes
            // v from the same ceil offset as the bottom corners.
            this.drawTexture(texture, x, screenTop, 15, 0, width, halfTextureH);
            this.drawTexture(
                    texture,
                    x,
                    rightYStart,
                    15,
                    halfTextureH + screenInnerHeightHalfCeil,
                    width,
                    halfTextureH - screenInnerHeightHalfCeil
            );
        });
        //draw left and right edges
        this.forEachSegment(screenTop + halfTextureH - screenInnerHeightHalfFloor, rightYStart, 100, (y, height) -> {
            // Left and right edges tile from v = 25 in chunks of up to 100, so source rows 25 to
            // 125 stay within the 140-high region.
            this.drawTexture(texture, screenLeft, y, 0, 25, halfTextureW, height);
            this.drawTexture(texture, rightXStart, y, halfTextureW + screenInnerWidthHalfCeil, 25, halfTextureW - screenInnerWidthHalfCeil, height);
        });
        // With a pane width of 0, only the main frame is drawn.
        if (paneState.currentInfoWidth == 0) return;
        //draw info pane frame
        int infoWidthHalfFloor = (int) ((double) infoWidth / 2.0);
        int infoWidthHalfCeil = (int) ((double) infoWidth / 2.0 + 0.5);
        this.drawTexture(
                texture,
                screenWidth - settings.marginX - infoWidth,
                screenTop,
                0,
                0,
                infoWidthHalfCeil,
                halfTextureH
        );
        this.drawTexture(
                texture,
                screenWidth - settings.marginX - infoWidthHalfFloor,
                screenTop,
                originalTextureWidth - infoWidthHalfFloor,
                0,
                infoWidthHalfFloor,
                halfTextureH
        );
        this.drawTexture(
                texture,
                screenWidth - settings.marginX - infoWidth,
                rightYStart,
                0,
                halfTextureH,
                infoWidthHalfCeil,
                halfTextureH
        );
        this.drawTexture(
                texture,
                screenWidth - settings.marginX - infoWidthHalfFloor,
                rightYStart,
                originalTextureWidth - infoWidthHalfFloor,
                halfTextureH,
                infoWidthHalfFloor,
                halfTextureH
        );
        // Pane sides start at marginY + 70 rather than at screenTop, and each side uses half the
        // pane width with integer division.
        this.forEachSegment(halfTextureH + settings.marginY, rightYStart, 100, (y, height) -> {
            this.drawTexture(
                    texture,
                    screenWidth - settings.marginX - infoWidth,
                    y,
                    0,
                    25,
                    paneState.currentInfoWidth / 2,
                    height
            );
            this.drawTexture(
                    texture,
                    screenWidth - settings.marginX - paneState.currentInfoWidth / 2,
                    y,
                    originalTextureWidth - paneState.currentInfoWidth / 2,
                    25,
                    paneState.currentInfoWidth / 2,
                    height
            );
        });
    }

    // Fills the pane, inset by 4 pixels, with a fixed color, or with the dark-mode shade made
    // brighter when dark mode and its enabled2 flag are both on. The third and fourth arguments
    // work out to infoWidth - 8 and screenHeight - 2 * marginY - 4, so a pane 100 wide gives 92.
    public void drawInfoPaneBackground(PaneState paneState, int screenWidth, int screenHeight) {
        if (!this.isEnabled()) return;
        if (paneState.currentInfoWidth == 0) return;
        int color = -4144960;
        if (this.darkMode.isEnabled() && ((DarkModeModule.DarkModeSettings) this.darkMode.getSettings()).enabled2) {
            color = ((DarkModeModule.DarkModeSettings) this.darkMode.getSettings()).shadeColor.brighter().getRGB();
        }
        GuiDraw.drawAltRectColored(
                screenWidth - settings.marginX - paneState.currentInfoWidth + 4,
                settings.marginY + 4,
                screenWidth - settings.marginX - 4 - (screenWidth - settings.marginX
                        - paneState.currentInfoWidth + 4),
                screenHeight - settings.marginY - 8 - settings.marginY + 4,
                color,
                color
        );
    }

    // Draws the pane heading, the search box and then the entry list. Here screenHeight serves as
    // the right-edge x coordinate for the text and search box, while screenWidth is passed on to
    // drawEntryList as the bottom limit.
    public void drawTitleAndFrame(
            PaneState paneState, int screenHeight, int screenWidth, int windowX, int windowY
    ) {
        if (!this.isEnabled()) return;
        if (paneState.currentInfoWidth == 0) return;
        RenderState state = TextureFactory.fromColor(4210752);
        this.renderer.renderText(new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                screenHeight - this.getSettings().marginX - paneState.currentInfoWidth + 8,
                windowY + 6,
                FormattedText.of(TextUtil.translate(titleKey)),
                state
        ));
        // method_46421 receives the same pane-relative value, inset by 9, that PaneState gave the
        // search box when it was built, so the box follows the current pane width.
        paneState.searchBox.method_46421(
                screenHeight - this.getSettings().marginX - paneState.currentInfoWidth + 9);
        paneState.searchBox.method_48579(
                RenderMatrices.getDrawContext(),
                windowX,
                windowY,
                0.0f
        );
        // A selected widget takes priority. Otherwise the list is drawn when something is hovered
        // or search results exist; if hoveredWidget is then null, it equals the null
        // selectedWidget inside drawEntryList, so currentEntries is shown.
        if (this.selectedWidget != null) {
            this.drawEntryList(paneState, this.selectedWidget, screenHeight, screenWidth);
        } else if (this.hoveredWidget != null || currentEntries != null) {
            this.drawEntryList(paneState, this.hoveredWidget, screenHeight, screenWidth);
        }
    }

    // When the search box accepts the click, the returnable is cancelled with true and the box
    // gets method_25365(true). Any other click gets method_25365(false).
    public void handleMouseClick(
            PaneState paneState,
            int screenHeight,
            double mouseX,
            double mouseY,
            int button,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!this.isEnabled()) return;
        class_11909 mouseButtonEvent = new class_11909(
                mouseX,
                mouseY,
                new class_11910(button, 0)
        );
        if (paneState.searchBox.method_25402(mouseButtonEvent, false)) {
            paneState.searchBox.method_25365(true);
            cir.setReturnValue(true);
            cir.cancel();
        } else {
            paneState.searchBox.method_25365(false);
        }
        // Clicks at or to the right of the pane's left edge stop here, leaving the selection
        // alone. Clicks to the left copy the hovered widget into selectedWidget, reset scrolling
        // and pass an empty string to method_1852. If nothing is hovered, the selection becomes
        // null and the list is cleared.
        if (mouseX >= (double) (screenHeight
                - this.getSettings().marginX
                - paneState.currentInfoWidth)) {
            return;
        }
        this.selectedWidget = this.hoveredWidget;
        paneState.scrollOffset = 0;
        paneState.searchBox.method_1852("");
        if (this.selectedWidget != null) {
            // buildEntries returns null when the widget has no progress, and entryCount then falls
            // back to 0.
            currentEntries = this.buildEntries((AdvancementProgressAccess) this.selectedWidget);
            entryCount = currentEntries != null ? currentEntries.size() : 0;
        } else {
            currentEntries = null;
            entryCount = 0;
        }
    }

    // Moves scrollOffset by one row per event, and never below 0. Scrolling down continues while
    // the offset is below entryCount - ((inner height - 45) / line height - 1), using screenWidth
    // as the value trimmed by marginY. With screenWidth 400, marginY 30 and line height 9, that is
    // 50 - 31.8 = 18.2 for 50 rows, so the offset can reach 19.
    public void handleMouseScroll(
            PaneState paneState,
            int screenWidth,
            double mouseX,
            double scrollY,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!this.isEnabled()) return;
        if (currentEntries == null) {
            paneState.scrollOffset = 0;
            return;
        }
        if (scrollY > 0.0 && paneState.scrollOffset > 0) {
            --paneState.scrollOffset;
            cir.setReturnValue(true);
        } else if (scrollY < 0.0
                && paneState.scrollOffset < (float) entryCount
                        - (((float) this.subtractVerticalMargins(screenWidth) - 45.0f)
                                / TextRenderHelper.getLineHeight() - 1.0F)) {
            ++paneState.scrollOffset;
            cir.setReturnValue(true);
        }
    }

    // Acts only while method_37303 is true for the search box. Key code 257 runs a search with the
    // current text before the key is passed to the box. Every key except 256 is then cancelled
    // with true, so 256 is the only key left uncancelled.
    public void handleKeyPress(
            PaneState paneState,
            class_457 screen,
            int keyCode,
            int scanCode,
            int modifiers,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!this.isEnabled()) return;
        if (!paneState.searchBox.method_37303()) return;
        if (keyCode == 257) {
            this.searchAdvancements(screen, paneState.searchBox.method_1882());
        }
        class_11908 keyEvent = new class_11908(keyCode, scanCode, modifiers);
        paneState.searchBox.method_25404(keyEvent);
        if (keyCode != 256) {
            cir.setReturnValue(true);
            cir.cancel();
        }
    }

    // Forwards typed characters to the search box under the same method_37303 check and returns
    // its result. Returns false when the module is disabled or that check fails.
    public boolean handleCharTyped(PaneState paneState, char chr, int keyCode) {
        if (!this.isEnabled()) return false;
        if (paneState.searchBox.method_37303()) {
            class_11905 keyEvent = new class_11905(chr, keyCode);
            return paneState.searchBox.method_25400(keyEvent);
        }
        return false;
    }

    // Splits [start, end) into chunks of segmentSize and shortens the last one to fit. Start 10,
    // end 450 and size 200 produce calls (10, 200), (210, 200) and (410, 40). Nothing runs when
    // start >= end. segmentSize must be positive for the loop to advance, and the callers here
    // pass 100 or 200.
    private void forEachSegment(int start, int end, int segmentSize, SegmentConsumer action) {
        if (start >= end) return;
        for (int offset = start; offset < end; offset += segmentSize) {
            int actualSize = segmentSize;
            if (offset + actualSize > end) {
                actualSize = end - offset;
                if (actualSize <= 0) break;
            }
            action.accept(offset, actualSize);
        }
    }

    // Draws the width x height region at (u, v) of a 256x256 texture, placed at i, j. The tint is
    // -1 unless dark mode and its enabled2 flag are on, in which case the shade color is used, so
    // every frame piece follows the dark-mode setting.
    public void drawTexture(
            class_2960 imageId,
            int i,
            int j,
            int u,
            int v,
            int width,
            int height
    ) {
        int tint = -1;
        if (this.darkMode.isEnabled() && ((DarkModeModule.DarkModeSettings) this.darkMode.getSettings()).enabled2) {
            tint = ((DarkModeModule.DarkModeSettings) this.darkMode.getSettings()).shadeColor.getRGB();
        }
        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new TextureRegion(
                        imageId,
                        u,
                        v,
                        width,
                        height,
                        256,
                        256,
                        tint
                ))
                .build();
        this.renderer.renderElement(new TexturedQuad(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                i,
                j,
                0.0f,
                width,
                height,
                style
        ));
    }

    // Draws names and description lines downward from 4 pixels below the search box. It stops once
    // a row passes screenWidth - marginY - 2 line heights. For the selected widget it uses the
    // cached currentEntries and scrollOffset; for a widget that is only hovered it rebuilds the
    // entries on every call and starts at offset 0. The offset is decremented per name and per
    // description line, so it skips rows, not entries.
    private void drawEntryList(PaneState paneState, class_456 advancementWidget, int screenHeight, int screenWidth) {
        int entryY = paneState.searchBox.method_46427() + paneState.searchBox.method_25364() + 4;
        List<AdvancementEntry> entries;
        int scrollOffset;
        if (advancementWidget == this.selectedWidget) {
            entries = currentEntries;
            scrollOffset = paneState.scrollOffset;
        } else {
            entries = this.buildEntries((AdvancementProgressAccess) advancementWidget);
            scrollOffset = 0;
        }
        if (entries == null) return;
        for (AdvancementEntry entry : entries) {
            // Entries without a name are skipped entirely and use up no scroll rows.
            if (entry.getName() == null) continue;
            if (scrollOffset-- <= 0) {
                // With a non-empty search text, entries whose name does not contain it (ignoring
                // case) are dropped together with their descriptions. The offset is consumed
                // before this check, so rows that are scrolled past count whether or not they
                // match.
                if (!paneState.searchBox.method_1882().isEmpty() && !entry
                        .getName().toLowerCase()
                        .contains(paneState.searchBox.method_1882().toLowerCase())) continue;
                // Name color is hasColor or doesntHaveColor depending on the obtained flag. Names
                // get pane width minus 24 for method_27523, and descriptions, indented 10 further,
                // get pane width minus 34.
                RenderState textState = TextureFactory.fromColor(entry
                        .isObtained() ? ((CustomAdvancementsSettings) this.getSettings()).hasColor.getRGB() : ((CustomAdvancementsSettings) this.getSettings()).doesntHaveColor.getRGB());
                this.renderer.renderText(new Placement(
                        ValueKey.DEFAULT_PRIMARY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        screenHeight - this.getSettings().marginX - paneState.currentInfoWidth + 12,
                        entryY,
                        FormattedText
                                .of(class_310.method_1551().field_1772
                                        .method_27523(entry.getName() == null ? "???" : entry.getName(), paneState.currentInfoWidth - 24)),
                        textState
                ));
                entryY = (int) ((float) entryY + TextRenderHelper.getLineHeight());
                if ((float) entryY > (float) screenWidth
                        - this.getSettings().marginY
                        - TextRenderHelper.getLineHeight() * 2.0f) return;
            }
            // Entries from collectEntries carry a null description list, so only search results
            // reach the inner loop.
            if (entry.getDescriptionLines() == null) continue;
            for (String description : entry.getDescriptionLines()) {
                if (scrollOffset-- > 0) continue;
                RenderState descState = TextureFactory.fromColor(0);
                this.renderer.renderText(new Placement(
                        ValueKey.DEFAULT_PRIMARY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        screenHeight - this.getSettings().marginX - paneState.currentInfoWidth + 22,
                        entryY,
                        FormattedText
                                .of(class_310.method_1551().field_1772
                                        .method_27523(description, paneState.currentInfoWidth - 34)),
                        descState
                ));
                entryY += (int) TextRenderHelper.getLineHeight();
                if ((float) entryY > (float) screenWidth
                        - this.getSettings().marginY
                        - TextRenderHelper.getLineHeight() * 2.0f) return;
            }
        }
    }

    // Turns criterion keys into readable names, after copying and sorting them alphabetically. It
    // strips a leading minecraft: and then armor_trimmed_minecraft:. For textures/entity/ paths it
    // keeps the rest up to the first dot, so textures/entity/cat/black.png gives cat/black. Any
    // other key is tried under each prefix, with the first translation that differs from the
    // looked-up key winning, so stone is tried as item.minecraft.stone, then block.minecraft.stone
    // and so on. If no translation is found, the stripped key itself is used.
    private void collectEntries(
            List<AdvancementEntry> entryList,
            class_167 advancementProgress,
            Iterable<String> criteriaKeys,
            boolean obtained
    ) {
        String[] translationKeys = new String[] {
                "item.minecraft",
                "block.minecraft",
                "entity.minecraft",
                "container",
                "effect.minecraft",
                "biome.minecraft"};
        ArrayList<String> keyList = new ArrayList<>();
        for (String key : criteriaKeys) {
            keyList.add(key);
        }
        List descriptionLines = null;
        Collections.sort(keyList);
        for (String key : keyList) {
            String displayName;
            String rawKey = key;
            displayName = null;
            if (rawKey.startsWith("minecraft:")) {
                rawKey = rawKey.substring(10);
            }
            if (rawKey.startsWith("armor_trimmed_minecraft:")) {
                rawKey = rawKey.substring(24);
            }
            if (rawKey.startsWith("textures/entity/")) {
                String entityName = rawKey.substring(16);
                int firstDot;
                // The check is > 0 rather than >= 0, so a name that starts with a dot is kept
                // whole.
                if ((firstDot = entityName.indexOf(".")) > 0) {
                    entityName = entityName.substring(0, firstDot);
                }
                displayName = entityName;
            }
            if (displayName == null) {
                String[] prefixes = translationKeys;
                int length = translationKeys.length;
                int index = 0;
                while (index < length) {
                    String translationKey = prefixes[index] + "." + rawKey;
                    String translated = TextUtil.translate(translationKey);
                    if (!translationKey.equals(translated)) {
                        displayName = translated;
                        break;
                    }

                    index++;
                }
            }
            if (displayName == null) {
                displayName = rawKey;
            }
            entryList.add(new AdvancementEntry(displayName, obtained, descriptionLines));
        }
    }

    // Scans every advancement in the screen's handler. It skips ids under recipes/, entries
    // without display data, title or description, and entries whose title and description both
    // lack the query (ignoring case). An empty query matches all of them. Each hit lists its
    // description and its tab's title, with the obtained flag taken from method_740 of its
    // progress. Hits without a tab are dropped. Results replace currentEntries, entryCount adds 3
    // per hit, and hoveredWidget is cleared so the pane shows the results.
    public void searchAdvancements(class_457 advancementsScreen, String query) {
        List<AdvancementEntry> results = new ArrayList<>();
        Collection<class_8781> advancements = ((AdvancementHandlerAccess) advancementsScreen).feather$getAdvancementHandler().method_53814().method_53693();
        int totalLines = 0;
        String lowerQuery = query.toLowerCase();
        for (class_8781 advancement : advancements) {
            if (advancement.method_53649().comp_1919().method_12832().startsWith("recipes/")) continue;
            Optional<class_185> display = advancement.method_53647().comp_1913();
            if (display.isEmpty()) continue;
            if (display.get().method_811() == null) continue;
            if (display.get().method_817() == null) continue;
            String title = display.get().method_811().getString();
            String descLineOne = display.get().method_817().getString();
            if (!title.toLowerCase().contains(lowerQuery) && !descLineOne.toLowerCase().contains(lowerQuery)) continue;
            List<String> lines = new ArrayList<>();
            lines.add(descLineOne);
            class_454 tab = ((AdvancementHandlerAccess) advancementsScreen).feather$getTab(advancement);
            if (tab == null) continue;
                lines.add(tab.method_2309().getString());
                class_167 progress = ((AdvancementProgressAccess) advancementsScreen.method_2335(advancement)).feather$getProgress();
                boolean obtained = progress != null && progress.method_740();
                results.add(new AdvancementEntry(title, obtained, lines));
                totalLines += 3;

        }
        currentEntries = results;
        entryCount = totalLines;
        this.hoveredWidget = null;
    }
    // Lombok @Getter generates the getName, isObtained and getDescriptionLines accessors that
    // drawEntryList calls. As a non-static inner class, each instance is tied to a module
    // instance.
    @Getter
    public class AdvancementEntry {

        private String name;
        private boolean obtained;
        private List<String> descriptionLines;

        AdvancementEntry(
            String name,
            boolean hasCompleted,
            List<String> descriptionLines) {
            this.name = name;
            this.obtained = hasCompleted;
            this.descriptionLines = descriptionLines;
        }
    }

    // The margins and infoWidth feed every layout calculation above. PaneState copies infoWidth
    // when it is constructed rather than reading it on every frame.
    public static class CustomAdvancementsSettings extends ModuleConfig2 {

        @SettingInfo(key = "marginX",
                nameKey = "feather.modules.customadvancementsscreen.marginX",
                defaultValue = "30",
                order = @Order(index = 11)
        )
        @Range(min = 1, max = 300)
        public int marginX;
        @Range(min = 1, max = 300)
        @SettingInfo(key = "marginY",
                nameKey = "feather.modules.customadvancementsscreen.marginY",
                defaultValue = "30",
                order = @Order(index = 12)
        )
        public int marginY;
        @SettingInfo(key = "hasColor",
                nameKey = "feather.modules.customadvancementsscreen.hasColor",
                defaultValue = "0/255/0",
                order = @Order(index = 13)
        )
        public Color hasColor;
        @SettingInfo(key = "doesntHaveColor",
                nameKey = "feather.modules.customadvancementsscreen.doesntHaveColor",
                defaultValue = "255/0/0",
                order = @Order(index = 14)
        )
        public Color doesntHaveColor;
        @SettingInfo(key = "infoWidth",
                nameKey = "feather.modules.customadvancementsscreen.infoWidth",
                defaultValue = "100",
                order = @Order(index = 15)
        )
        @Range(min = 80, max = 300)
        public int infoWidth;
    }

    // Per-pane layout state shared by the draw and input methods. The search box is built at the
    // pane's left edge plus 9, marginY plus 18, pane width minus 18 and 17, matching the inset
    // that drawTitleAndFrame reapplies later.
    public static class PaneState {
        public int scrollOffset;
        public int currentInfoWidth;
        public class_342 searchBox;

        public PaneState(CustomAdvancementsModule module, int screenWidth) {
            this.currentInfoWidth = ((CustomAdvancementsModule.CustomAdvancementsSettings) module.getSettings()).infoWidth;
            this.searchBox = new class_342(class_310.method_1551().field_1772, screenWidth - ((CustomAdvancementsModule.CustomAdvancementsSettings) module.getSettings()).marginX - this.currentInfoWidth + 9, ((CustomAdvancementsModule.CustomAdvancementsSettings) module.getSettings()).marginY + 18, this.currentInfoWidth - 18, 17, TextUtil.emptyText());
        }
    }
}
