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

import net.selvotro.feather.cm;
import net.selvotro.feather.cv;
import net.selvotro.feather.gdh;
import net.selvotro.feather.gom;
import net.selvotro.feather.gp;
import net.selvotro.feather.gym;
import net.selvotro.feather.hh;
import net.selvotro.feather.no;
import net.selvotro.feather.ul;
import net.selvotro.feather.vg;
import net.selvotro.feather.wh;
import net.selvotro.feather.xc;
import net.selvotro.feather.yi;
import net.selvotro.feather.ys;
import net.selvotro.feather.ysw;
import net.selvotro.feather.ytr;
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

@Mixin(targets = "net.selvotro.feather.ai")
public class PacksSwitchMixin {

    @Shadow(remap = false) private List<xc.qs> val;
    @Shadow(remap = false) private gdh zep;
    @Shadow(remap = false) private boolean slj;
    @Shadow(remap = false) private int tiu;
    @Shadow(remap = false) private no yzk;

    @Shadow(remap = false) private yi el(xc.qs p, boolean isNoResults) { return null; }
    @Shadow(remap = false) private no tg(String text) { return null; }
    @Shadow(remap = false) private no yx(String text) { return null; }
    @Shadow(remap = false) private no ky(no box) { return null; }
    @Shadow(remap = false) private static void el(gp widget, Runnable action) {}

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
    private final Map<Object, xc.qs> wish$thirdPackCol = new IdentityHashMap<>();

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
    @Unique
    private int wish$modrinthOffset = 100;
    @Unique
    private boolean wish$loadingMoreMods = false;
    @Unique
    private boolean wish$hasMoreMods = true;

    @Unique
    private ytr wish$packsBtn;
    @Unique
    private ytr wish$modsBtn;
    @Unique
    private yi wish$checkUpdatesBtn;
    @Unique
    private yi wish$packsFilterSections;
    @Unique
    private no wish$modsFilterSections;
    @Unique
    private yi wish$packsList;
    @Unique
    private yi wish$modsList;
    @Unique
    private no wish$modsGrid;
    @Unique
    private yi wish$noResults;
    @Unique
    private vg wish$searchInput;

    @Unique
    private final List<no> wish$filterItems = new ArrayList<>();
    @Unique
    private final List<String> wish$filterKeys = new ArrayList<>();

    @Unique
    private static void wish$initRowReflection() {
        // Runs the lookups once. Callers treat a null wish$rowCtor as "three-column rows
        // unavailable".
        if (wish$rowCtor != null) return;
        try {
            Class<?> rowClass = Class.forName("net.selvotro.feather.ai$la");
            // The constructor takes (left, right, ghost), the same order used by both newInstance
            // calls below.
            wish$rowCtor = rowClass.getDeclaredConstructor(xc.qs.class, xc.qs.class, boolean.class);
            wish$rowCtor.setAccessible(true);
            wish$rowFzb = rowClass.getDeclaredField("fzb");
            wish$rowFzb.setAccessible(true);
            wish$rowFqq = rowClass.getDeclaredField("fqq");
            wish$rowFqq.setAccessible(true);
            wish$rowQbs = rowClass.getDeclaredField("qbs");
            wish$rowQbs.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private static void wish$setHidden(yi el, boolean hidden) {
        if (el == null) return;
        ysw se = el.ecv();
        if (se == null) return;
        if (hidden) se.kj("packs-hidden");
        else se.fn("packs-hidden");
    }

    @Unique
    private static void wish$setActive(yi el, boolean active) {
        if (el == null) return;
        ysw se = el.ecv();
        if (se == null) return;
        if (active) se.kj("active");
        else se.fn("active");
    }

    @Unique
    private static <T extends yi> T wish$findOpt(wh root, String id, Class<T> type) {
        // Any failure from the lookup, including a missing id or a wrong type, becomes null.
        try {
            return root.yp(id, type);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Inject(method = "el(Lnet/selvotro/feather/wh;)V", at = @At("TAIL"), remap = false)
    private void onBindPacksDom(wh root, CallbackInfo ci) {
        if (root == null) return;

        // Every element is optional. A missing id leaves its field null, and every later user
        // checks for that.
        wish$packsBtn = wish$findOpt(root, "switchToPacks", ytr.class);
        wish$modsBtn = wish$findOpt(root, "switchToMods", ytr.class);
        wish$checkUpdatesBtn = wish$findOpt(root, "checkUpdates", yi.class);
        wish$packsFilterSections = wish$findOpt(root, "filterSections", yi.class);
        wish$modsFilterSections = wish$findOpt(root, "modsFilterSections", no.class);
        wish$packsList = wish$findOpt(root, "list", yi.class);
        wish$modsList = wish$findOpt(root, "modsList", yi.class);
        wish$modsGrid = wish$findOpt(root, "modsGrid", no.class);
        wish$noResults = wish$findOpt(root, "noResults", yi.class);
        wish$searchInput = wish$findOpt(root, "search", vg.class);

        wish$selectedCategory = "all";
        wish$searchQuery = "";

        if (wish$packsBtn != null) {
            if (wish$packsBtn.ltd() != null) {
                wish$packsBtn.ltd().ba(false);
            }
            wish$packsBtn.cd(hh.kx("Resource Packs"));
            wish$packsBtn.aq(() -> wish$setModsMode(false));
        }
        if (wish$modsBtn != null) {
            if (wish$modsBtn.ltd() != null) {
                wish$modsBtn.ltd().ba(false);
            }
            wish$modsBtn.cd(hh.kx("Mods"));
            wish$modsBtn.aq(() -> wish$setModsMode(true));
        }

        if (wish$searchInput != null) {
            try {
                wish$searchInput.rqi().subscribe(this::onSearchKeyInput);
            } catch (Throwable ignored) {
            }
        }

        wish$buildModsFilters();

        class_310 mc = class_310.method_1551();
        File modsDir = WishModBrowserPage.getModsDir(mc);
        wish$allMods = WishModBrowserPage.loadCachedAndDefaultMods(modsDir);

        // The flag is read and then cleared, so a request to open in mods mode applies to a single
        // open of this page only.
        boolean openInMods = WishNavigation.openPacksInModsMode;
        WishNavigation.openPacksInModsMode = false;
        // Registered before the first switch so outside code can flip the mode of this page
        // instance.
        WishNavigation.packsModeSwitcher = this::wish$setModsMode;
        wish$setModsMode(openInMods);

        // The cached list is shown first. The refreshed list replaces it, and the grid is redrawn
        // only if mods mode is still active at that point.
        WishModBrowserPage.refreshModsAsync(mc, modsDir, list -> {
            wish$allMods = list;
            if (wish$modsMode) wish$renderModsGrid();
        });
    }

    @Unique
    private void wish$setModsMode(boolean mods) {
        wish$modsMode = mods;

        wish$setActive(wish$packsBtn, !mods);
        wish$setActive(wish$modsBtn, mods);

        wish$setHidden(wish$packsFilterSections, mods);
        wish$setHidden(wish$packsList, mods);
        wish$setHidden(wish$checkUpdatesBtn, mods);

        // The mods filters and list are shown exactly when the packs filters, list and update
        // button are hidden.
        wish$setHidden(wish$modsFilterSections, !mods);
        wish$setHidden(wish$modsList, !mods);

        if (mods) {
            String raw = WishPageHelper.getInputValue(wish$searchInput);
            wish$searchQuery = (raw != null) ? raw.trim().toLowerCase() : "";
            wish$renderModsGrid();
        } else {
            // noResults is shared with the mods grid, so it is hidden when returning to packs.
            wish$setHidden(wish$noResults, true);
        }
    }

    @Unique
    @SuppressWarnings("unchecked")
    private void onSearchKeyInput(cm e) {
        String raw = WishPageHelper.getInputValue(wish$searchInput);
        String query = (raw != null) ? raw.trim().toLowerCase() : "";
        // An unchanged query does nothing, so keys that leave the trimmed, lowercased text the
        // same trigger no re-render or network search.
        if (query.equals(wish$searchQuery)) return;
        wish$searchQuery = query;
        // The query is still stored outside mods mode. wish$setModsMode re-reads the input when
        // switching anyway.
        if (!wish$modsMode) return;

        // Local results are drawn right away. The Modrinth search below only runs from two
        // characters on.
        wish$renderModsGrid();
        if (query.length() >= 2) {
            WishModBrowserPage.searchModrinthAsync(class_310.method_1551(), query, list -> {
                // Results for a query that has since been replaced are dropped, so a slow older
                // response cannot overwrite newer results.
                if (!query.equals(wish$searchQuery)) return;
                WishModBrowserPage.mergeUniqueMods(wish$allMods, list);
                wish$renderModsGrid();
            });
        }
    }

    // Replaces the two-column pack rows with three-column rows; unchanged rows are reused
    @SuppressWarnings("unchecked")
    @Inject(method = "ak(Z)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRebuildPackRows(boolean full, CallbackInfo ci) {
        wish$initRowReflection();
        // A failed reflection lookup or a null pack list or zep leaves the original rebuild
        // untouched.
        if (wish$rowCtor == null || val == null || zep == null) return;
        try {
            List<Object> old = (List<Object>) (List<?>) zep.jq();
            List<Object> updated = new ArrayList<>();
            int size = val.size();
            // Packs are grouped three per row, and row index is i / 3. For example, 7 packs give
            // rows at i = 0, 3 and 6; the last row holds only the seventh pack, with col2 and col3
            // null.
            for (int i = 0; i < size; i += 3) {
                xc.qs col1 = val.get(i);
                xc.qs col2 = (i + 1) < size ? val.get(i + 1) : null;
                xc.qs col3 = (i + 2) < size ? val.get(i + 2) : null;
                int index = i / 3;
                // Existing rows are reused only on a partial rebuild (full is false) and only when
                // a row already exists at the same index.
                Object reusedRow = (!full && old != null && index < old.size()) ? old.get(index) : null;
                Object currentRow = null;
                if (reusedRow != null) {
                    boolean isGhost = wish$rowQbs.getBoolean(reusedRow);
                    Object rL = wish$rowFzb.get(reusedRow);
                    Object rR = wish$rowFqq.get(reusedRow);
                    // A reused row must not be a ghost and must hold the very same pack objects
                    // (compared with ==) in all three columns. This includes col3, which has to
                    // match the identity-map entry; a missing entry reads as null.
                    if (!isGhost && rL == col1 && rR == col2 && wish$thirdPackCol.get(reusedRow) == col3) {
                        currentRow = reusedRow;
                    }
                }
                if (currentRow == null) {
                    // The row constructor only takes two columns, so the third one is stored in
                    // wish$thirdPackCol, keyed by the new row instance.
                    currentRow = wish$rowCtor.newInstance(col1, col2, false);
                    if (col3 != null) {
                        wish$thirdPackCol.put(currentRow, col3);
                    }
                }
                updated.add(currentRow);
            }
            // When slj is set, four ghost rows are appended after the real rows.
            if (slj) {
                for (int i = 0; i < 4; i++) {
                    updated.add(wish$rowCtor.newInstance(null, null, true));
                }
            }
            zep.ph(updated);
            if (yzk != null) {
                yzk.ba(!slj && tiu == 0);
            }
            // The original method is cancelled only after the whole new row list has been handed
            // to zep. If anything throws before this point, the original method runs instead.
            ci.cancel();
        } catch (Throwable ignored) {
        }
    }

    // Appends the third cell (or spacers) to each built pack row
    @Inject(method = "el(Lnet/selvotro/feather/ai$la;)Lnet/selvotro/feather/yi;", at = @At("RETURN"), remap = false)
    private void onBuildPackRow(@Coerce Object row, CallbackInfoReturnable<yi> cir) {
        wish$initRowReflection();
        yi result = cir.getReturnValue();
        // Only results that are a no container get extra cells. Anything else is returned as
        // built.
        if (row == null || !(result instanceof no)) return;
        no container = (no) result;
        if (wish$rowQbs == null) return;
        try {
            // Ghost rows get one extra cell from el(null, true) instead of a third pack.
            if (wish$rowQbs.getBoolean(row)) {
                yi loadingCell = el(null, true);
                if (loadingCell != null) container.ew(loadingCell);
                return;
            }

            Object rawRight = wish$rowFqq.get(row);
            xc.qs col3 = wish$thirdPackCol.get(row);

            if (col3 != null) {
                yi cell3 = el(col3, false);
                if (cell3 != null) container.ew(cell3);
            } else {
                // Spacers keep every row at three cells. A row with only a left pack gets
                // PackSpacer2 and PackSpacer3; a row with two packs gets PackSpacer3 only.
                if (rawRight == null) {
                    no holder = new no("PackSpacer2");
                    holder.ecv().kj("tile-cell");
                    container.ew(holder);
                }
                no holder = new no("PackSpacer3");
                holder.ecv().kj("tile-cell");
                container.ew(holder);
            }
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private void wish$buildModsFilters() {
        if (wish$modsFilterSections == null) return;
        try {
            wish$modsFilterSections.utc();
        } catch (Throwable ignored) {
        }
        // wish$filterItems and wish$filterKeys are index-aligned: entry i of each describes the
        // same button. They are cleared together and filled together.
        wish$filterItems.clear();
        wish$filterKeys.clear();

        no catTitle = tg("CATEGORIES");
        if (catTitle != null) wish$modsFilterSections.ew(catTitle);

        no catSection = yx("Filter Section");
        if (catSection == null) catSection = new no("Filter Section");
        catSection.ecv().kj("filter-section");

        no catList = new no("Filter List");
        catList.ecv().kj("filter-list");

        // If ky returns null, the list goes straight into the section.
        no catLast = ky(catSection);
        if (catLast != null) catLast.ew(catList);
        else catSection.ew(catList);

        wish$modsFilterSections.ew(catSection);

        // If the loader lookup or any template fails, the section keeps only the buttons added so
        // far.
        try {
            Class<?> loaderClass = Class.forName("net.selvotro.feather.jx");
            Method loadUiMethod = loaderClass.getDeclaredMethod("ma", String.class);
            loadUiMethod.setAccessible(true);

            for (String[] cat : WISH_MOD_CATEGORIES) {
                String catKey = cat[0];
                String catName = cat[1];
                String template = "wish:ui/editors/pack-filter-button.xml";
                wh uiRoot = (wh) loadUiMethod.invoke(null, template);
                no filterBox = (no) uiRoot.aei();

                if (catKey.equals(wish$selectedCategory)) {
                    filterBox.ecv().kj("selected");
                }
                no iconSlot = wish$findOpt(uiRoot, "iconSlot", no.class);
                if (iconSlot != null) iconSlot.ba(false);

                cv nameLabel = wish$findOpt(uiRoot, "name", cv.class);
                if (nameLabel != null) nameLabel.ky(hh.kx(catName));

                // Each button captures its own category key.
                el(filterBox, () -> {
                    wish$selectedCategory = catKey;
                    wish$updateFilterSelection();
                    wish$renderModsGrid();
                });

                wish$filterItems.add(filterBox);
                wish$filterKeys.add(catKey);
                catList.ew(filterBox);
            }
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private void wish$updateFilterSelection() {
        for (int i = 0; i < wish$filterItems.size(); i++) {
            no w = wish$filterItems.get(i);
            if (wish$filterKeys.get(i).equals(wish$selectedCategory)) {
                w.ecv().kj("selected");
            } else {
                w.ecv().fn("selected");
            }
        }
    }

    @Unique
    private void wish$renderModsGrid() {
        if (wish$modsGrid == null) return;
        try {
            wish$modsGrid.utc();
        } catch (Throwable ignored) {
        }

        List<WishModBrowserPage.ModEntry> filtered = new ArrayList<>();
        for (WishModBrowserPage.ModEntry mod : wish$allMods) {
            // "installed" filters on the installed flag, "all" skips category filtering, and any
            // other key must match the mod category ignoring case.
            if ("installed".equals(wish$selectedCategory)) {
                if (!mod.isInstalled) continue;
            } else if (!"all".equals(wish$selectedCategory)) {
                if (mod.category == null || !mod.category.equalsIgnoreCase(wish$selectedCategory)) continue;
            }
            // The query is already trimmed and lowercased, so only the searchable text needs
            // lowercasing here.
            if (!wish$searchQuery.isEmpty()) {
                String searchable = (mod.name + " " + mod.author + " " + mod.description).toLowerCase();
                if (!searchable.contains(wish$searchQuery)) continue;
            }
            filtered.add(mod);
        }

        wish$setHidden(wish$noResults, !filtered.isEmpty());
        // The grid was cleared above, so with no matches only the no-results element remains
        // visible.
        if (filtered.isEmpty()) return;

        ys template = null;
        try {
            template = ul.hv("wish:ui/editors/pack-tile.xml");
        } catch (Throwable ignored) {
        }

        class_310 mc = class_310.method_1551();
        File modsDir = WishModBrowserPage.getModsDir(mc);
        no rowBox = null;

        for (int i = 0; i < filtered.size(); i++) {
            // Three cells per row. For example, 7 mods give rows 0 to 2; rem is 1, so the last row
            // gets spacers 1 and 2.
            if (i % 3 == 0) {
                rowBox = new no("ModsTileRow_" + (i / 3));
                rowBox.ecv().kj("tile-row");
                wish$modsGrid.ew(rowBox);
            }
            WishModBrowserPage.ModEntry mod = filtered.get(i);
            gym cell = new gym("ModsTileCell_" + mod.id);
            cell.ecv().kj("tile-cell");

            // If the tile template could not be loaded, empty cells are still placed so the row
            // layout holds.
            if (template != null) {
                try {
                    wh bound = template.qs(cell);
                    wish$bindModTile(bound, cell, mod, mc, modsDir);
                } catch (Throwable ignored) {
                }
            }
            rowBox.ew(cell);
        }

        int rem = filtered.size() % 3;
        if (rowBox != null && rem != 0) {
            for (int i = rem; i < 3; i++) {
                no spacer = new no("ModsTileSpacer_" + i);
                spacer.ecv().kj("tile-cell");
                rowBox.ew(spacer);
            }
        }

        // Paging is not offered in the installed view, and it stops once a page came back short or
        // empty.
        if (!"installed".equals(wish$selectedCategory) && wish$hasMoreMods) {
            no loadMoreRow = new no("ModsLoadMoreRow");
            loadMoreRow.ecv().kj("mod-load-more-row");
            no loadMoreBtn = new no("ModsLoadMoreBtn");
            loadMoreBtn.ecv().kj("mod-load-more-btn");
            cv loadMoreText = new cv(hh.kx(wish$loadingMoreMods ? "Loading more mods..." : "Load More Mods"));
            loadMoreText.ecv().kj("mod-load-more-text");
            loadMoreBtn.ew(loadMoreText);

            el(loadMoreBtn, () -> {
                // Clicks are ignored while a page is loading or after the last page.
                if (wish$loadingMoreMods || !wish$hasMoreMods) return;
                wish$loadingMoreMods = true;
                loadMoreText.ky(hh.kx("Loading more mods..."));

                // Values are captured before the async call. The next offset is computed from this
                // captured value plus the number of entries returned. For example, offset 100 with
                // 60 returned gives 160.
                int offset = wish$modrinthOffset;
                int limit = 60;
                WishModBrowserPage.fetchModrinthPageAsync(mc, wish$selectedCategory, wish$searchQuery, offset, limit, list -> {
                    wish$loadingMoreMods = false;
                    if (list == null || list.isEmpty()) {
                        wish$hasMoreMods = false;
                    } else {
                        wish$modrinthOffset = offset + list.size();
                        // A page shorter than the limit is taken as the last one.
                        if (list.size() < limit) {
                            wish$hasMoreMods = false;
                        }
                        WishModBrowserPage.mergeUniqueMods(wish$allMods, list);
                    }
                    if (wish$modsMode) {
                        wish$renderModsGrid();
                    }
                });
            });

            loadMoreRow.ew(loadMoreBtn);
            wish$modsGrid.ew(loadMoreRow);
        }
    }

    @Unique
    private void wish$bindModTile(wh root, gym cell, WishModBrowserPage.ModEntry mod, class_310 mc, File modsDir) {
        if (root == null) return;

        boolean hasIcon = (mod.iconUrl != null && !mod.iconUrl.isEmpty());
        String iconPath = hasIcon
                ? mod.iconUrl
                : "resource:/assets/wishclient/textures/gui/icon/editworld/cube.svg";

        boolean hasBanner = (mod.bannerUrl != null && !mod.bannerUrl.isEmpty());
        no bannerSlot = wish$findOpt(root, "imageSlot", no.class);
        if (bannerSlot != null && hasBanner) {
            try {
                gom bannerImg = new gom(mod.bannerUrl);
                bannerImg.ecv().kj("mod-banner-img");
                bannerSlot.ew(bannerImg);
            } catch (Throwable ignored) {
            }
        }

        no iconSlot = wish$findOpt(root, "iconSlot", no.class);
        if (iconSlot != null) {
            try {
                gom imgIcon = new gom(iconPath);
                // Only the bundled fallback icon gets the fallback class.
                if (!hasIcon) {
                    imgIcon.ecv().kj("mod-fallback-svg");
                }
                iconSlot.ew(imgIcon);
            } catch (Throwable ignored) {
            }
        }

        cv installLabel = wish$findOpt(root, "installed", cv.class);
        if (installLabel != null) {
            installLabel.ecv().kj("mod-install-badge");
            if (mod.isInstalled) {
                installLabel.ecv().kj("is-installed");
                installLabel.ky(hh.kx("✓ Installed"));
            } else {
                installLabel.ecv().fn("is-installed");
                installLabel.ky(hh.kx("+ Install"));
            }
        }

        cv title = wish$findOpt(root, "title", cv.class);
        if (title != null) {
            String name = (mod.name != null) ? mod.name : "";
            // Long names are cut to 22 characters: the first 19 plus "...".
            if (name.length() > 22) name = name.substring(0, 19) + "...";
            title.ky(hh.kx(name));
        }

        cv author = wish$findOpt(root, "author", cv.class);
        if (author != null) {
            String a = (mod.author != null) ? mod.author : "Modrinth";
            author.ky(hh.kx("by " + a));
        }

        cv downloads = wish$findOpt(root, "downloads", cv.class);
        if (downloads != null) {
            String dlStr = "Fabric";
            // Locale.US keeps "." as the decimal mark. For example, 1234567 shows as "1.2M", 15300
            // as "15.3K" and 999 as "999". Zero or a negative count shows "Fabric".
            if (mod.downloads >= 1_000_000L) {
                dlStr = String.format(Locale.US, "%.1fM", mod.downloads / 1_000_000.0);
            } else if (mod.downloads >= 1_000L) {
                dlStr = String.format(Locale.US, "%.1fK", mod.downloads / 1_000.0);
            } else if (mod.downloads > 0L) {
                dlStr = String.valueOf(mod.downloads);
            }
            downloads.ky(hh.kx(dlStr));
        }

        cv desc = wish$findOpt(root, "description", cv.class);
        if (desc != null) {
            String d = (mod.description != null) ? mod.description : "";
            // Descriptions are capped at 80 characters: the first 77 plus "...".
            if (d.length() > 80) d = d.substring(0, 77) + "...";
            desc.ky(hh.kx(d));
        }

        no catSlot = wish$findOpt(root, "categories", no.class);
        if (catSlot != null && mod.category != null && !mod.category.isEmpty()) {
            no catItem = new no("ModCat_" + mod.category);
            catItem.ecv().kj("tile-category");
            cv catText = new cv(hh.kx(mod.category));
            catText.ecv().kj("tile-category-text");
            catItem.ew(catText);
            catSlot.ew(catItem);
        }

        // Clicks on installed mods do nothing. Otherwise the label shows "Installing..." and
        // wish$renderModsGrid is passed to the install call.
        cell.aq(() -> {
            if (!mod.isInstalled) {
                if (installLabel != null) installLabel.ky(hh.kx("Installing..."));
                WishModBrowserPage.installModStatic(mc, modsDir, mod, this::wish$renderModsGrid);
            }
        });
    }
}
