/*
 * Adds a Mods / Resource Packs switch to the feather packs page and widens its pack rows from two
 * tiles to three. After the page binds its controls, onBindPacksDom looks up nodes by id, wires
 * the two switch buttons to wish$setModsMode, builds the category filters, loads the cached mod
 * list and starts an async refresh. wish$setModsMode moves the "packs-hidden" and "active" style
 * names between the two panels and, in mods mode, redraws the grid. The search box, category
 * buttons and load-more button all update shared filter state (category, query, offset, has-more
 * flag) and then call wish$renderModsGrid. Pack rows are rebuilt through reflection on the page's
 * TileRow class, and the third pack of each row is kept in an identity map that onBuildPackRow
 * reads when it draws that row.
 */
package wish.client.mixin;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.selvotro.feather.Box;
import net.selvotro.feather.Button;
import net.selvotro.feather.KeyPressedEvent;
import net.selvotro.feather.MarkupTemplate;
import net.selvotro.feather.ModrinthModels;
import net.selvotro.feather.ObservableNameSet;
import net.selvotro.feather.PressableWidget;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.VirtualList;
import net.selvotro.feather.ImageElement;
import net.selvotro.feather.InputEventNode;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.ui.WishNavigation;
import wish.client.ui.page.WishModBrowserPage;
import wish.client.ui.page.WishPageHelper;

@Mixin(targets = "net.selvotro.feather.PacksPage")
public class PacksSwitchMixin {

    /**
     * Shadowed with remap = false, so each name must match the target's private field exactly;
     * onRebuildPackRows and onBuildPackRow read these fields instead of keeping their own copies.
     */
    @Shadow(remap = false) private List<ModrinthModels.Project> projects;
    @Shadow(remap = false) private VirtualList<Object> packList;
    @Shadow(remap = false) private boolean loadingMore;
    @Shadow(remap = false) private int totalCount;
    @Shadow(remap = false) private Box noResultsSlot;

    /**
     * The bodies are placeholders, since Mixin routes these calls to the target's own methods at
     * runtime, so the null returns are never what callers receive.
     */
    @Shadow(remap = false) private SceneNode buildCell(ModrinthModels.Project p, boolean isNoResults) { return null; }
    @Shadow(remap = false) private Box buildFilterTitle(String text) { return null; }
    @Shadow(remap = false) private Box buildGradientBlock(String text) { return null; }
    @Shadow(remap = false) private Box getLastChild(Box box) { return null; }
    @Shadow(remap = false) private static void bindClick(InputEventNode widget, Runnable action) {}

    /**
     * The reflected constructor and fields of PacksPage$TileRow are filled once by
     * wish$initRowReflection and shared by all page instances; a null constructor means the lookup
     * has not succeeded, and both row hooks then leave the original behaviour alone.
     */
    @Unique
    private static Constructor<?> wish$rowCtor = null;
    @Unique
    private static Field wish$rowFzb = null;    // left
    @Unique
    private static Field wish$rowFqq = null;    // right
    @Unique
    private static Field wish$rowQbs = null;    // ghost
    // Third column of each row, keyed by row instance
    @Unique
    private final Map<Object, ModrinthModels.Project> wish$thirdPackCol = new IdentityHashMap<>();

    /**
     * Each entry is {key, label}. The keys "all" and "installed" are handled specially in
     * wish$renderModsGrid, and every other key is compared case-insensitively with a mod's
     * category.
     */
    @Unique
    private static final String[][] WISH_MOD_CATEGORIES = {
            {"all", "All Mods"},
            {"installed", "Installed"},
            {"performance", "Performance"},
            {"hud", "HUD & UI"},
            {"graphics", "Graphics"},
            {"utility", "Utility"}
    };

    @Unique
    private boolean wish$modsMode = false;
    @Unique
    private String wish$selectedCategory = "all";
    @Unique
    private String wish$searchQuery = "";
    @Unique
    private List<WishModBrowserPage.ModEntry> wish$allMods = new ArrayList<>();
    /**
     * This is the Modrinth offset for the next load-more request. A new search or category resets
     * it to 100, and each page that arrives advances it by the number of results, e.g. 100 plus 60
     * results gives 160.
     */
    @Unique
    private int wish$modrinthOffset = 100;
    /**
     * Set while a load-more request is in flight, so repeated clicks cannot start overlapping
     * fetches.
     */
    @Unique
    private boolean wish$loadingMoreMods = false;
    /**
     * Cleared when a page comes back empty or shorter than the 60-entry limit; while false, no
     * load-more button is drawn.
     */
    @Unique
    private boolean wish$hasMoreMods = true;

    @Unique
    private Button wish$packsBtn;
    @Unique
    private Button wish$modsBtn;
    @Unique
    private SceneNode wish$checkUpdatesBtn;
    @Unique
    private SceneNode wish$packsFilterSections;
    @Unique
    private Box wish$modsFilterSections;
    @Unique
    private SceneNode wish$packsList;
    @Unique
    private SceneNode wish$modsList;
    @Unique
    private Box wish$modsGrid;
    @Unique
    private SceneNode wish$noResults;
    @Unique
    private TextInput wish$searchInput;

    /**
     * The two lists run in parallel: index i of wish$filterItems is the button for the key at
     * index i of wish$filterKeys. Both are cleared and refilled together in wish$buildModsFilters.
     */
    @Unique
    private final List<Box> wish$filterItems = new ArrayList<>();
    @Unique
    private final List<String> wish$filterKeys = new ArrayList<>();

    @Unique
    private static void wish$initRowReflection() {
        // Returns at once after the constructor has been found, so the call made on every rebuild
        // and every row build costs only a null check.
        if (wish$rowCtor != null) return;
        try {
            Class<?> rowClass = Class.forName("net.selvotro.feather.PacksPage$TileRow");
            wish$rowCtor = rowClass.getDeclaredConstructor(ModrinthModels.Project.class, ModrinthModels.Project.class, boolean.class);
            wish$rowCtor.setAccessible(true);
            wish$rowFzb = rowClass.getDeclaredField("left");
            wish$rowFzb.setAccessible(true);
            wish$rowFqq = rowClass.getDeclaredField("right");
            wish$rowFqq.setAccessible(true);
            wish$rowQbs = rowClass.getDeclaredField("ghost");
            wish$rowQbs.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private static void wish$setHidden(SceneNode el, boolean hidden) {
        // A null node or a node with no style set is ignored, so ids missing from the loaded UI
        // simply leave nothing to hide or show.
        if (el == null) return;
        ObservableNameSet se = el.getStyleSet();
        if (se == null) return;
        if (hidden) se.addName("packs-hidden");
        else se.removeName("packs-hidden");
    }

    @Unique
    private static void wish$setActive(SceneNode el, boolean active) {
        // Like wish$setHidden, this does nothing for a null node or style set.
        if (el == null) return;
        ObservableNameSet se = el.getStyleSet();
        if (se == null) return;
        if (active) se.addName("active");
        else se.removeName("active");
    }

    @Unique
    private static <T extends SceneNode> T wish$findOpt(UiRoot root, String id, Class<T> type) {
        // Any exception from the lookup, for example when the id is missing or the type does not
        // match, becomes a null result, so callers only need null checks.
        try {
            return root.getNode(id, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Injected at the tail of bindControls, so the page's own bindings are already in place before
     * these nodes are looked up and rewired.
     */
    @SuppressWarnings("unchecked")
    @Inject(method = "bindControls(Lnet/selvotro/feather/UiRoot;)V", at = @At("TAIL"), remap = false)
    private void onBindPacksDom(UiRoot root, CallbackInfo ci) {
        if (root == null) return;

        wish$packsBtn = wish$findOpt(root, "switchToPacks", Button.class);
        wish$modsBtn = wish$findOpt(root, "switchToMods", Button.class);
        wish$checkUpdatesBtn = wish$findOpt(root, "checkUpdates", SceneNode.class);
        wish$packsFilterSections = wish$findOpt(root, "filterSections", SceneNode.class);
        wish$modsFilterSections = wish$findOpt(root, "modsFilterSections", Box.class);
        wish$packsList = wish$findOpt(root, "list", SceneNode.class);
        wish$modsList = wish$findOpt(root, "modsList", SceneNode.class);
        wish$modsGrid = wish$findOpt(root, "modsGrid", Box.class);
        wish$noResults = wish$findOpt(root, "noResults", SceneNode.class);
        wish$searchInput = wish$findOpt(root, "search", TextInput.class);

        // The filter state is reset on every bind, so each opening of the page starts at "all"
        // with no query. This must happen before wish$buildModsFilters, which marks the selected
        // button from this value.
        wish$selectedCategory = "all";
        wish$searchQuery = "";

        if (wish$packsBtn != null) {
            // The button's own label is hidden and plain text is set in its place.
            if (wish$packsBtn.getLabel() != null) {
                wish$packsBtn.getLabel().setShown(false);
            }
            wish$packsBtn.setText(TextSequence.of("Resource Packs"));
            wish$packsBtn.setAction(() -> wish$setModsMode(false));
        }
        if (wish$modsBtn != null) {
            if (wish$modsBtn.getLabel() != null) {
                wish$modsBtn.getLabel().setShown(false);
            }
            wish$modsBtn.setText(TextSequence.of("Mods"));
            wish$modsBtn.setAction(() -> wish$setModsMode(true));
        }

        if (wish$searchInput != null) {
            try {
                // Each key event goes to onSearchKeyInput. If subscribing throws, searching still
                // takes effect on the next mode switch, because wish$setModsMode reads the box
                // directly.
                wish$searchInput.observeKey().subscribe(this::onSearchKeyInput);
            } catch (Throwable ignored) {
            }
        }

        wish$buildModsFilters();

        class_310 mc = class_310.method_1551();
        File modsDir = WishModBrowserPage.getModsDir(mc);
        // The cached and default mods are loaded before wish$setModsMode, so the first grid render
        // already has entries to show.
        wish$allMods = WishModBrowserPage.loadCachedAndDefaultMods(modsDir);

        // The navigation flag is read and then cleared, so only the next opening of the page
        // starts in mods mode. The switcher lets outside code flip this page's mode later.
        boolean openInMods = WishNavigation.openPacksInModsMode;
        WishNavigation.openPacksInModsMode = false;
        WishNavigation.packsModeSwitcher = this::wish$setModsMode;
        wish$setModsMode(openInMods);

        // The refresh replaces the whole list. It redraws only while mods mode is showing;
        // otherwise the next switch to mods renders the new list.
        WishModBrowserPage.refreshModsAsync(mc, modsDir, list -> {
            wish$allMods = list;
            if (wish$modsMode) wish$renderModsGrid();
        });
    }

    @Unique
    private void wish$setModsMode(boolean mods) {
        wish$modsMode = mods;

        // Exactly one switch button is active, and each panel is hidden in the mode it does not
        // belong to.
        wish$setActive(wish$packsBtn, !mods);
        wish$setActive(wish$modsBtn, mods);

        wish$setHidden(wish$packsFilterSections, mods);
        wish$setHidden(wish$packsList, mods);
        wish$setHidden(wish$checkUpdatesBtn, mods);

        wish$setHidden(wish$modsFilterSections, !mods);
        wish$setHidden(wish$modsList, !mods);

        if (mods) {
            // The query is re-read from the box on entering mods mode, so the grid matches the
            // visible text even if key events were missed.
            String raw = WishPageHelper.getInputValue(wish$searchInput);
            wish$searchQuery = (raw != null) ? raw.trim().toLowerCase() : "";
            wish$renderModsGrid();
        } else {
            // The no-results node is hidden only when leaving mods mode; inside mods mode,
            // wish$renderModsGrid decides its visibility.
            wish$setHidden(wish$noResults, true);
        }
    }

    @Unique
    @SuppressWarnings("unchecked")
    private void onSearchKeyInput(KeyPressedEvent e) {
        String raw = WishPageHelper.getInputValue(wish$searchInput);
        String query = (raw != null) ? raw.trim().toLowerCase() : "";
        // Keys that leave the trimmed, lower-cased text unchanged, such as arrows or Shift, return
        // here without resetting paging.
        if (query.equals(wish$searchQuery)) return;
        wish$searchQuery = query;
        // Paging resets even in packs mode, so a later load-more starts again at offset 100 for
        // the new query.
        wish$modrinthOffset = 100;
        wish$hasMoreMods = true;
        if (!wish$modsMode) return;

        wish$renderModsGrid();
        // Only queries of two or more characters go to Modrinth. If "so" is sent and the user then
        // types "sod", the reply for "so" no longer matches wish$searchQuery and is dropped before
        // merging.
        if (query.length() >= 2) {
            WishModBrowserPage.searchModrinthAsync(class_310.method_1551(), query, list -> {
                if (!query.equals(wish$searchQuery)) return;
                WishModBrowserPage.mergeUniqueMods(wish$allMods, list);
                wish$renderModsGrid();
            });
        }
    }

    // Replaces the two-column pack rows with three-column rows; unchanged rows are reused
    @SuppressWarnings("unchecked")
    @Inject(method = "rebuildRows(Z)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRebuildPackRows(boolean full, CallbackInfo ci) {
        wish$initRowReflection();
        // A failed reflection lookup or a null pack list or packList leaves the original rebuild
        // untouched.
        if (wish$rowCtor == null || projects == null || packList == null) return;
        try {
            List<Object> old = (List<Object>) (List<?>) packList.getItems();
            List<Object> updated = new ArrayList<>();
            int size = projects.size();
            // Projects are grouped three at a time into row i / 3; for example, 7 projects give
            // rows (0,1,2), (3,4,5) and (6,null,null).
            for (int i = 0; i < size; i += 3) {
                ModrinthModels.Project col1 = projects.get(i);
                ModrinthModels.Project col2 = (i + 1) < size ? projects.get(i + 1) : null;
                ModrinthModels.Project col3 = (i + 2) < size ? projects.get(i + 2) : null;
                int index = i / 3;
                // An old row at the same index is reused only on a partial rebuild (full is
                // false).
                Object reusedRow = (!full && old != null && index < old.size()) ? old.get(index) : null;
                Object currentRow = null;
                if (reusedRow != null) {
                    boolean isGhost = wish$rowQbs.getBoolean(reusedRow);
                    Object rL = wish$rowFzb.get(reusedRow);
                    Object rR = wish$rowFqq.get(reusedRow);
                    // The checks use reference equality, so a project replaced by an equal but
                    // distinct object still forces a new row. Ghost rows are never reused.
                    if (!isGhost && rL == col1 && rR == col2 && wish$thirdPackCol.get(reusedRow) == col3) {
                        currentRow = reusedRow;
                    }
                }
                if (currentRow == null) {
                    // New rows are built as non-ghost. A third pack is stored only when present,
                    // so rows with fewer than three projects have no map entry and get() returns
                    // null for them.
                    currentRow = wish$rowCtor.newInstance(col1, col2, false);
                    if (col3 != null) {
                        wish$thirdPackCol.put(currentRow, col3);
                    }
                }
                updated.add(currentRow);
            }
            // When loadingMore is set, four ghost rows are appended after the real rows.
            if (loadingMore) {
                for (int i = 0; i < 4; i++) {
                    updated.add(wish$rowCtor.newInstance(null, null, true));
                }
            }
            packList.setItems(updated);
            if (noResultsSlot != null) {
                // The no-results slot is shown only when nothing is loading and the total count is
                // zero.
                noResultsSlot.setShown(!loadingMore && totalCount == 0);
            }
            // The original method is cancelled only after the whole new row list has been handed
            // to packList. If anything throws before this point, the original method runs instead.
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    // Appends the third cell (or spacers) to each built pack row
    @Inject(method = "buildRow(Lnet/selvotro/feather/PacksPage$TileRow;)Lnet/selvotro/feather/SceneNode;", at = @At("RETURN"), remap = false)
    private void onBuildPackRow(@Coerce Object row, CallbackInfoReturnable<SceneNode> cir) {
        wish$initRowReflection();
        // The hook runs at RETURN, so the container already holds the cells the original buildRow
        // built for the left and right projects.
        SceneNode result = cir.getReturnValue();
        // Only results that are a Box container get extra cells. Anything else is returned as
        // built.
        if (row == null || !(result instanceof Box)) return;
        Box container = (Box) result;
        // A null ghost field means the reflection lookup failed, and the row is left as built.
        if (wish$rowQbs == null) return;
        try {
            // Ghost rows get one extra cell from buildCell(null, true) instead of a third pack.
            if (wish$rowQbs.getBoolean(row)) {
                SceneNode loadingCell = buildCell(null, true);
                if (loadingCell != null) container.addChild(loadingCell);
                return;
            }

            // When there is no third pack, spacer cells are added instead. A row whose right
            // project is also null gets both PackSpacer2 and PackSpacer3, while a row with a right
            // project gets only PackSpacer3; e.g. the (6,null,null) row gets both.
            Object rawRight = wish$rowFqq.get(row);
            ModrinthModels.Project col3 = wish$thirdPackCol.get(row);

            if (col3 != null) {
                SceneNode cell3 = buildCell(col3, false);
                if (cell3 != null) container.addChild(cell3);
            } else {
                if (rawRight == null) {
                    Box holder = new Box("PackSpacer2");
                    holder.getStyleSet().addName("tile-cell");
                    container.addChild(holder);
                }
                Box holder = new Box("PackSpacer3");
                holder.getStyleSet().addName("tile-cell");
                container.addChild(holder);
            }
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private void wish$buildModsFilters() {
        // Without the container there is nowhere to place filters. Clearing both the children and
        // the two lists first lets a repeat call rebuild without duplicates.
        if (wish$modsFilterSections == null) return;
        try {
            wish$modsFilterSections.clearChildren();
        } catch (Throwable ignored) {
        }
        wish$filterItems.clear();
        wish$filterKeys.clear();

        Box catTitle = buildFilterTitle("CATEGORIES");
        if (catTitle != null) wish$modsFilterSections.addChild(catTitle);

        Box catSection = buildGradientBlock("Filter Section");
        // If buildGradientBlock gives nothing, a plain Box is used so the list still has a parent.
        if (catSection == null) catSection = new Box("Filter Section");
        catSection.getStyleSet().addName("filter-section");

        Box catList = new Box("Filter List");
        catList.getStyleSet().addName("filter-list");

        // The category list goes into the section's last child when it has one, otherwise into the
        // section itself.
        Box catLast = getLastChild(catSection);
        if (catLast != null) catLast.addChild(catList);
        else catSection.addChild(catList);

        wish$modsFilterSections.addChild(catSection);

        try {
            // The template loader is reached by reflection on IconSetter. If any step throws, the
            // remaining categories get no button, and buttons added before the failure stay in
            // place.
            Class<?> loaderClass = Class.forName("net.selvotro.feather.IconSetter");
            Method loadUiMethod = loaderClass.getDeclaredMethod("loadTemplate", String.class);
            loadUiMethod.setAccessible(true);

            for (String[] cat : WISH_MOD_CATEGORIES) {
                String catKey = cat[0];
                String catName = cat[1];
                String template = "wish:ui/editors/pack-filter-button.xml";
                UiRoot uiRoot = (UiRoot) loadUiMethod.invoke(null, template);
                Box filterBox = (Box) uiRoot.getRoot();

                // Only the initial selection is marked here; later clicks move the mark through
                // wish$updateFilterSelection.
                if (catKey.equals(wish$selectedCategory)) {
                    filterBox.getStyleSet().addName("selected");
                }
                Box iconSlot = wish$findOpt(uiRoot, "iconSlot", Box.class);
                if (iconSlot != null) iconSlot.setShown(false);

                TextElement nameLabel = wish$findOpt(uiRoot, "name", TextElement.class);
                if (nameLabel != null) nameLabel.setContent(TextSequence.of(catName));

                // Each handler keeps its own catKey. A click resets paging, moves the "selected"
                // mark and redraws the grid.
                bindClick(filterBox, () -> {
                    wish$selectedCategory = catKey;
                    wish$modrinthOffset = 100;
                    wish$hasMoreMods = true;
                    wish$updateFilterSelection();
                    wish$renderModsGrid();
                });

                wish$filterItems.add(filterBox);
                wish$filterKeys.add(catKey);
                catList.addChild(filterBox);
            }
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private void wish$updateFilterSelection() {
        // Walks the parallel lists and leaves "selected" only on the button whose key equals the
        // current category.
        for (int i = 0; i < wish$filterItems.size(); i++) {
            Box w = wish$filterItems.get(i);
            if (wish$filterKeys.get(i).equals(wish$selectedCategory)) {
                w.getStyleSet().addName("selected");
            } else {
                w.getStyleSet().removeName("selected");
            }
        }
    }

    @Unique
    private void wish$renderModsGrid() {
        // Without the grid node nothing is drawn. Otherwise it is emptied and filled again from
        // wish$allMods.
        if (wish$modsGrid == null) return;
        try {
            wish$modsGrid.clearChildren();
        } catch (Throwable ignored) {
        }

        List<WishModBrowserPage.ModEntry> filtered = new ArrayList<>();
        for (WishModBrowserPage.ModEntry mod : wish$allMods) {
            // "installed" keeps only installed mods, "all" keeps everything, and any other key
            // needs a matching category. A non-empty query must also appear in the lower-cased
            // name, author and description joined together.
            if ("installed".equals(wish$selectedCategory)) {
                if (!mod.isInstalled) continue;
            } else if (!"all".equals(wish$selectedCategory)) {
                if (mod.category == null || !mod.category.equalsIgnoreCase(wish$selectedCategory)) continue;
            }
            if (!wish$searchQuery.isEmpty()) {
                String searchable = (mod.name + " " + mod.author + " " + mod.description).toLowerCase();
                if (!searchable.contains(wish$searchQuery)) continue;
            }
            filtered.add(mod);
        }

        // The no-results node is shown only when the filter leaves nothing, and the method then
        // returns before drawing any load-more button.
        wish$setHidden(wish$noResults, !filtered.isEmpty());
        if (filtered.isEmpty()) return;

        MarkupTemplate template = null;
        try {
            // The tile template is loaded once per render. If loading fails, cells are still added
            // but stay empty.
            template = UiLoader.loadTemplate("wish:ui/editors/pack-tile.xml");
        } catch (Throwable ignored) {
        }

        class_310 mc = class_310.method_1551();
        File modsDir = WishModBrowserPage.getModsDir(mc);
        Box rowBox = null;

        for (int i = 0; i < filtered.size(); i++) {
            // A new row starts at every third mod; for example, 7 mods give rows 0, 1 and 2, with
            // one cell in the last row.
            if (i % 3 == 0) {
                rowBox = new Box("ModsTileRow_" + (i / 3));
                rowBox.getStyleSet().addName("tile-row");
                wish$modsGrid.addChild(rowBox);
            }
            WishModBrowserPage.ModEntry mod = filtered.get(i);
            PressableWidget cell = new PressableWidget("ModsTileCell_" + mod.id);
            cell.getStyleSet().addName("tile-cell");

            if (template != null) {
                try {
                    UiRoot bound = template.instantiate(cell);
                    wish$bindModTile(bound, cell, mod, mc, modsDir);
                } catch (Throwable ignored) {
                }
            }
            rowBox.addChild(cell);
        }

        // The last row is padded to three cells; for 7 mods, rem is 1, so spacers ModsTileSpacer_1
        // and ModsTileSpacer_2 are added.
        int rem = filtered.size() % 3;
        if (rowBox != null && rem != 0) {
            for (int i = rem; i < 3; i++) {
                Box spacer = new Box("ModsTileSpacer_" + i);
                spacer.getStyleSet().addName("tile-cell");
                rowBox.addChild(spacer);
            }
        }

        // The "installed" view never pages from Modrinth. The button text reflects the loading
        // flag at the time the grid was drawn.
        if (!"installed".equals(wish$selectedCategory) && wish$hasMoreMods) {
            Box loadMoreRow = new Box("ModsLoadMoreRow");
            loadMoreRow.getStyleSet().addName("mod-load-more-row");
            Box loadMoreBtn = new Box("ModsLoadMoreBtn");
            loadMoreBtn.getStyleSet().addName("mod-load-more-btn");
            TextElement loadMoreText = new TextElement(TextSequence.of(wish$loadingMoreMods ? "Loading more mods..." : "Load More Mods"));
            loadMoreText.getStyleSet().addName("mod-load-more-text");
            loadMoreBtn.addChild(loadMoreText);

            bindClick(loadMoreBtn, () -> {
                if (wish$loadingMoreMods || !wish$hasMoreMods) return;
                wish$loadingMoreMods = true;
                loadMoreText.setContent(TextSequence.of("Loading more mods..."));

                // The offset is captured before the request, so the reply computes the next offset
                // from the request that produced it. From 100, a reply of 60 gives 160 and keeps
                // paging on; a reply of 45 gives 145 and stops it.
                int offset = wish$modrinthOffset;
                int limit = 60;
                WishModBrowserPage.fetchModrinthPageAsync(mc, wish$selectedCategory, wish$searchQuery, offset, limit, list -> {
                    wish$loadingMoreMods = false;
                    if (list == null || list.isEmpty()) {
                        wish$hasMoreMods = false;
                    } else {
                        wish$modrinthOffset = offset + list.size();
                        if (list.size() < limit) {
                            wish$hasMoreMods = false;
                        }
                        WishModBrowserPage.mergeUniqueMods(wish$allMods, list);
                    }
                    // The redraw also rebuilds the load-more button, which replaces the "Loading
                    // more mods..." text set at the click.
                    if (wish$modsMode) {
                        wish$renderModsGrid();
                    }
                });
            });

            loadMoreRow.addChild(loadMoreBtn);
            wish$modsGrid.addChild(loadMoreRow);
        }
    }

    @Unique
    private void wish$bindModTile(UiRoot root, PressableWidget cell, WishModBrowserPage.ModEntry mod, class_310 mc, File modsDir) {
        // Each tile node is looked up by id, and any missing node is skipped.
        if (root == null) return;

        boolean hasIcon = (mod.iconUrl != null && !mod.iconUrl.isEmpty());
        // Without an icon URL, a bundled SVG is used and marked with "mod-fallback-svg".
        String iconPath = hasIcon
                ? mod.iconUrl
                : "resource:/assets/wishclient/textures/gui/icon/editworld/cube.svg";

        boolean hasBanner = (mod.bannerUrl != null && !mod.bannerUrl.isEmpty());
        Box bannerSlot = wish$findOpt(root, "imageSlot", Box.class);
        if (bannerSlot != null && hasBanner) {
            try {
                ImageElement bannerImg = new ImageElement(mod.bannerUrl);
                bannerImg.getStyleSet().addName("mod-banner-img");
                bannerSlot.addChild(bannerImg);
            } catch (Throwable ignored) {
            }
        }

        Box iconSlot = wish$findOpt(root, "iconSlot", Box.class);
        if (iconSlot != null) {
            try {
                ImageElement imgIcon = new ImageElement(iconPath);
                if (!hasIcon) {
                    imgIcon.getStyleSet().addName("mod-fallback-svg");
                }
                iconSlot.addChild(imgIcon);
            } catch (Throwable ignored) {
            }
        }

        TextElement installLabel = wish$findOpt(root, "installed", TextElement.class);
        if (installLabel != null) {
            installLabel.getStyleSet().addName("mod-install-badge");
            if (mod.isInstalled) {
                installLabel.getStyleSet().addName("is-installed");
                installLabel.setContent(TextSequence.of("✓ Installed"));
            } else {
                installLabel.getStyleSet().removeName("is-installed");
                installLabel.setContent(TextSequence.of("+ Install"));
            }
        }

        TextElement title = wish$findOpt(root, "title", TextElement.class);
        if (title != null) {
            String name = (mod.name != null) ? mod.name : "";
            // Names longer than 22 characters are cut to 19 characters plus "...", so the shown
            // title is at most 22 characters.
            if (name.length() > 22) name = name.substring(0, 19) + "...";
            title.setContent(TextSequence.of(name));
        }

        TextElement author = wish$findOpt(root, "author", TextElement.class);
        if (author != null) {
            String a = (mod.author != null) ? mod.author : "Modrinth";
            author.setContent(TextSequence.of("by " + a));
        }

        TextElement downloads = wish$findOpt(root, "downloads", TextElement.class);
        if (downloads != null) {
            String dlStr = "Fabric";
            // 1,234,567 shows as "1.2M", 1,500 as "1.5K" and 999 as "999"; zero or a negative
            // count shows "Fabric". Locale.US keeps the decimal point a period.
            if (mod.downloads >= 1_000_000L) {
                dlStr = String.format(Locale.US, "%.1fM", mod.downloads / 1_000_000.0);
            } else if (mod.downloads >= 1_000L) {
                dlStr = String.format(Locale.US, "%.1fK", mod.downloads / 1_000.0);
            } else if (mod.downloads > 0L) {
                dlStr = String.valueOf(mod.downloads);
            }
            downloads.setContent(TextSequence.of(dlStr));
        }

        TextElement desc = wish$findOpt(root, "description", TextElement.class);
        if (desc != null) {
            String d = (mod.description != null) ? mod.description : "";
            // Descriptions longer than 80 characters are cut to 77 characters plus "...", giving
            // 80 in all.
            if (d.length() > 80) d = d.substring(0, 77) + "...";
            desc.setContent(TextSequence.of(d));
        }

        Box catSlot = wish$findOpt(root, "categories", Box.class);
        if (catSlot != null && mod.category != null && !mod.category.isEmpty()) {
            Box catItem = new Box("ModCat_" + mod.category);
            catItem.getStyleSet().addName("tile-category");
            TextElement catText = new TextElement(TextSequence.of(mod.category));
            catText.getStyleSet().addName("tile-category-text");
            catItem.addChild(catText);
            catSlot.addChild(catItem);
        }

        // Clicking an installed mod does nothing. Otherwise the badge shows "Installing..." and
        // wish$renderModsGrid is passed as the completion callback, which redraws every tile.
        cell.setAction(() -> {
            if (!mod.isInstalled) {
                if (installLabel != null) installLabel.setContent(TextSequence.of("Installing..."));
                WishModBrowserPage.installModStatic(mc, modsDir, mod, this::wish$renderModsGrid);
            }
        });
    }
}
