/*
 * Filters, counts and lists mod modules for ModsRedesignPage, and rebuilds its sidebar, reaching
 * private page members through reflection handles bound once in the static block. The static
 * fields activeCategory and activeKey hold the sidebar selection shared by every page. A sidebar
 * click writes both fields, clears the page's own selection state, redraws the page, and then
 * calls updateSidebarSelection. That method marks the row whose key equals activeKey and refreshes
 * each row's count through getSidebarCount and isModInCategory. isModAllowed combines the page
 * search, the page's own category and activeCategory to decide whether a module is shown. It uses
 * PRECOMPUTED_CATEGORIES, which the static block derives from WishModCategories.
 */
package wish.client.mods;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvotro.feather.Box;
import net.selvotro.feather.FlowFont;
import net.selvotro.feather.UiFactory;
import net.selvotro.feather.ModsRedesignPage;
import net.selvotro.feather.Module;
import net.selvotro.feather.ModuleType;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.ScrollView;
import net.selvotro.feather.SidebarSettings2;
import net.selvotro.feather.TextElement;
import net.selvotro.feather.TextSequence;

/**
 * Wish Client Mods Helper
 * Helper class for ModsRedesignPage customizations
 */
public class WishModsHelper {

    /**
     * Sentinel key for the "All Mods" row. It is also the value that both selection fields are
     * reset to.
     */
    public static final String ALL_MODS_KEY = "ALL_MODS";
    /**
     * The display label of the chosen sidebar category, which isModAllowed passes to
     * isModInCategory. It is static, so every page instance shares the same choice.
     */
    public static String activeCategory = ALL_MODS_KEY;
    /**
     * Compared with each sidebar row key using equals. It holds the sentinel, a bare category
     * name, or the value a tab returns from getSlug().
     */
    public static Object activeKey = ALL_MODS_KEY;

    // Module category sets from WishModCategories
    private static final Set<String> PERFORMANCE_MODS = WishModCategories.PERFORMANCE_MODS;
    /**
     * These are the same set objects as in WishModCategories, assigned by reference.
     */
    private static final Set<String> COSMETIC_MODS = WishModCategories.COSMETIC_MODS;
    private static final Set<String> GRAPHICS_MODS = WishModCategories.GRAPHICS_MODS;
    private static final Set<String> SOCIAL_MODS = WishModCategories.SOCIAL_MODS;
    private static final Set<String> NEW_MODS = WishModCategories.NEW_MODS;
    private static final Set<String> HUD_MODS = WishModCategories.HUD_MODS;
    private static final Set<String> HYPIXEL_MODS = WishModCategories.HYPIXEL_MODS;
    private static final Set<String> PVP_MODS = WishModCategories.PVP_MODS;

    /**
     * Handles to private ModsRedesignPage members, resolved in the static block. If a lookup
     * fails, the handle stays null and later uses throw inside each caller's catch.
     */
    private static Field sidebarScrollField;
    private static Field navEntriesField;
    private static Field settingsTabsField;
    private static Field selectedTabField;
    private static Field selectedModField;
    private static Field profilesShownField;
    private static Method showHomeMethod;
    private static Method buildFooterMethod;
    private static Method addNavItemMethod;

    /**
     * Fields of the sidebar row class, which is reachable only through navEntries, so they are
     * resolved lazily from the first row seen. They are volatile so that a handle set on one
     * thread is visible on others.
     */
    private static volatile Field rowKeyField;
    private static volatile Field rowBoxField;
    private static volatile Field rowLabelField;

    /**
     * Maps each module type to the lowercase category words that isModInCategory may test for it.
     */
    private static final Map<ModuleType, Set<String>> PRECOMPUTED_CATEGORIES = new EnumMap<>(ModuleType.class);

    static {
        // All required lookups share one try block. A missing field skips the rest of the block,
        // including method binding and the category table, and the error is only printed.
        try {
            sidebarScrollField = ModsRedesignPage.class.getDeclaredField("sidebarScroll");
            sidebarScrollField.setAccessible(true);
            navEntriesField = ModsRedesignPage.class.getDeclaredField("navEntries");
            navEntriesField.setAccessible(true);
            settingsTabsField = ModsRedesignPage.class.getDeclaredField("settingsTabs");
            settingsTabsField.setAccessible(true);
            selectedTabField = ModsRedesignPage.class.getDeclaredField("selectedTab");
            selectedTabField.setAccessible(true);
            selectedModField = ModsRedesignPage.class.getDeclaredField("selectedMod");
            selectedModField.setAccessible(true);

            // profilesShown is optional. Its failure is swallowed so that binding continues, and
            // callers check it for null.
            try {
                profilesShownField = ModsRedesignPage.class.getDeclaredField("profilesShown");
                profilesShownField.setAccessible(true);
            } catch (Throwable ignored) {}

            // Methods are picked by name and parameter count, and for addNavItem also by return
            // type. A later match of the same name overwrites an earlier one.
            for (Method method : ModsRedesignPage.class.getDeclaredMethods()) {
                if ("showHome".equals(method.getName()) && method.getParameterCount() == 0) {
                    showHomeMethod = method;
                    showHomeMethod.setAccessible(true);
                } else if ("la".equals(method.getName()) && method.getParameterCount() == 1 && 
                          (method.getParameterTypes()[0].getName().contains("sdr$el") || method.getParameterTypes()[0] != UiRoot.class)) {
                    // Any one-argument "la" whose parameter is not UiRoot is bound here. If
                    // several qualify, the last one in getDeclaredMethods order wins.
                    buildFooterMethod = method;
                    buildFooterMethod.setAccessible(true);
                    System.out.println("[WishMods] Bound mLa method: " + method);
                } else if ("addNavItem".equals(method.getName()) && method.getParameterCount() == 6 && method.getReturnType() == Box.class) {
                    // Sidebar row factory: (section, key, label, icon char, icon path, click action)
                    addNavItemMethod = method;
                    addNavItemMethod.setAccessible(true);
                }
            }

            // Every type gets "all", "all mods" and "general", plus each of the four categories it
            // matches. The new, HUD, Hypixel and PvP categories are not stored here; isModAllowed
            // checks them directly.
            for (ModuleType type : ModuleType.values()) {
                Set<String> supported = new HashSet<>();
                supported.add("all");
                supported.add("all mods");
                supported.add("general");

                // Normalization lowercases the value and strips every character that is not a-z or
                // 0-9, so "Armor-Status" becomes "armorstatus", which equals a set entry.
                String typeSlug = type.getSlug() != null ? type.getSlug().toLowerCase().replaceAll("[^a-z0-9]", "") : "";
                String typeName = type.name().toLowerCase().replaceAll("[^a-z0-9]", "");

                if (matchesCategory(typeSlug, typeName, PERFORMANCE_MODS)) {
                    supported.add("performance");
                }
                if (matchesCategory(typeSlug, typeName, COSMETIC_MODS)) {
                    supported.add("cosmetic");
                }
                if (matchesCategory(typeSlug, typeName, GRAPHICS_MODS)) {
                    supported.add("graphics");
                }
                if (matchesCategory(typeSlug, typeName, SOCIAL_MODS)) {
                    supported.add("social");
                }

                PRECOMPUTED_CATEGORIES.put(type, supported);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns true when there is nothing to filter by: a null module or category, a null module
     * type, or a type missing from the table (for example when the static block failed).
     */
    public static boolean isModInCategory(Module module, String category) {
        if (module == null || category == null) return true;

        String catLower = category.trim().toLowerCase();
        // The aliases are compared on the trimmed, lowercased label, except that "ALL_MODS" is
        // matched ignoring case on the raw input.
        if ("ALL_MODS".equalsIgnoreCase(category) || "all mods".equals(catLower) || "all".equals(catLower) ||
                "wszystkie".equals(catLower) || "wszystkie mody".equals(catLower) || "general".equals(catLower) ||
                "ogólne".equals(catLower) || "ogolne".equals(catLower)) {
            return true;
        }

        ModuleType type = module.getModuleType();
        if (type == null) return true;

        Set<String> precomputed = PRECOMPUTED_CATEGORIES.get(type);
        if (precomputed == null) return true;

        // Keywords are tested in a fixed order (performance, cosmetic, graphics, social), and the
        // first hit decides. A label like "Performance & Graphics" therefore tests only the
        // performance word.
        if (catLower.contains("perf") || catLower.contains("wydajn")) {
            return precomputed.contains("performance");
        }
        if (catLower.contains("cosmetic") || catLower.contains("kosmet") || catLower.contains("wygl")) {
            return precomputed.contains("cosmetic");
        }
        if (catLower.contains("graphic") || catLower.contains("grafik") || catLower.contains("video")) {
            return precomputed.contains("graphics");
        }
        if (catLower.contains("social") || catLower.contains("społecz") || catLower.contains("spolecz")) {
            return precomputed.contains("social");
        }

        // Every word the table can hold is already caught above, so any label reaching this line,
        // such as "HUD" or "Motion", returns false.
        return precomputed.contains(catLower);
    }

    /**
     * Matches on equality, or when either name contains a set entry or is contained in one. For
     * example, slug "fpscounter" contains "fps" and so counts as performance, while slug "armor"
     * is inside "armorbar" and so counts as cosmetic.
     */
    private static boolean matchesCategory(String slug, String typeName, Set<String> category) {
        if (category.contains(slug) || category.contains(typeName)) return  true;
        for (String cat : category) {
            if (slug.contains(cat) || cat.contains(slug) || typeName.contains(cat) || cat.contains(typeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is the same two-way substring test as matchesCategory, applied to the slug alone. It is
     * used for the new, HUD, Hypixel and PvP sets.
     */
    private static boolean matchesSet(String slug, Set<String> set) {
        if (set.contains(slug)) return true;
        for (String entry : set) {
            if (slug.contains(entry) || entry.contains(slug)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a page, the search and page-category checks are skipped, so only the sidebar
     * category filter applies.
     */
    public static boolean isModAllowed(Module module) {
        return isModAllowed(null, module);
    }

    /**
     * Returns false only for a null module or a failed filter. A module whose type is null passes
     * every check. After the search and page-category checks, the last word goes to
     * isModInCategory with the shared activeCategory.
     */
    public static boolean isModAllowed(ModsRedesignPage page, Module module) {
        if (module == null) return false;
        ModuleType type = module.getModuleType();
        if (type == null) return true;

        String moduleSlug = type.getSlug() != null ? type.getSlug().toLowerCase().replaceAll("[^a-z0-9]", "") : "";

        // Check search query if page is present
        if (page != null) {
            // A failure while reading or comparing the search is ignored, and the module stays
            // visible.
            try {
                String searchQuery = page.searchQuery;
                if (searchQuery != null && !searchQuery.trim().isEmpty()) {
                    String searchLower = searchQuery.trim().toLowerCase();
                    String typeNameLower = type.name().toLowerCase();
                    // The query keeps its inner spaces, but the slug has none. The query "armor"
                    // matches slug "armorstatus", while "armor status" can only match through the
                    // lowercased enum name.
                    if (!moduleSlug.contains(searchLower) && !typeNameLower.contains(searchLower)) {
                        return false;
                    }
                }
            } catch (Throwable t) {
                // Ignore
            }
        }

        // Check categories if page is present
        if (page != null && page.selectedCategory != null) {
            // Only NEW, HUD, HYPIXEL and PVP add a filter here. Any other page category lets the
            // module through to the sidebar check.
            String catName = page.selectedCategory.name();
            if ("NEW".equalsIgnoreCase(catName)) {
                if (!matchesSet(moduleSlug, NEW_MODS)) return false;
            } else if ("HUD".equalsIgnoreCase(catName)) {
                // HUD also admits any slug containing "hud", "bar" or "indicator", so a slug like
                // "healthbar" passes even though it is not listed in the set.
                if (!matchesSet(moduleSlug, HUD_MODS) && !moduleSlug.contains("hud") && !moduleSlug.contains("bar") && !moduleSlug.contains("indicator")) {
                    return false;
                }
            } else if ("HYPIXEL".equalsIgnoreCase(catName)) {
                if (!matchesSet(moduleSlug, HYPIXEL_MODS) && !moduleSlug.contains("hypixel")) {
                    return false;
                }
            } else if ("PVP".equalsIgnoreCase(catName)) {
                if (!matchesSet(moduleSlug, PVP_MODS)) return false;
            }
        }

        // Check sidebar category filters
        return isModInCategory(module, activeCategory);
    }

    /**
     * Selects the first module, in getModels order, whose type is the same enum constant. Nothing
     * happens when no module matches or modService is null, and errors are swallowed.
     */
    public static void openMod(ModsRedesignPage instance, ModuleType type) {
        if (type == null || instance == null) return;
        try {
            if (instance.modService != null) {
                for (Module mod : instance.modService.getModels()) {
                    if (mod != null && mod.getModuleType() == type) {
                        instance.selectMod(mod);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Sets the shared selection from a name, then resets the page and redraws it. "All Mods",
     * "All" and "ALL_MODS" (ignoring case) map to the sentinel.
     */
    public static void selectCategoryByName(Object instance, String categoryName) {
        if (instance == null || categoryName == null) return;
        try {
            if ("All Mods".equalsIgnoreCase(categoryName) || "All".equalsIgnoreCase(categoryName) || "ALL_MODS".equalsIgnoreCase(categoryName)) {
                activeCategory = ALL_MODS_KEY;
                activeKey = ALL_MODS_KEY;
            } else {
                activeCategory = categoryName;
                activeKey = categoryName;
                // activeKey starts as the plain name. It is replaced by the tab's getSlug() value
                // when a tab name matches ignoring case, so that the equals check in
                // updateSidebarSelection can highlight that tab's row.
                List<?> tabs = (List<?>) settingsTabsField.get(instance);
                if (tabs != null) {
                    for (Object tab : tabs) {
                        // If calling getName or getSlug on a tab throws, control jumps to the
                        // catch. activeCategory is already set, but the page resets and the redraw
                        // below are skipped.
                        String name = (String) tab.getClass().getMethod("getName").invoke(tab);
                        if (categoryName.equalsIgnoreCase(name)) {
                            activeKey = tab.getClass().getMethod("getSlug").invoke(tab);
                            break;
                        }
                    }
                }
            }
            // Tab, mod, profiles flag, page category and search are all cleared before showHome,
            // so it runs with no earlier choice left over.
            selectedTabField.set(instance, null);
            selectedModField.set(instance, null);
            if (profilesShownField != null) {
                profilesShownField.setBoolean(instance, false);
            }
            if (instance instanceof ModsRedesignPage) {
                ((ModsRedesignPage) instance).selectedCategory = null;
                ((ModsRedesignPage) instance).searchQuery = "";
            }
            showHomeMethod.invoke(instance);
            // An instance that is not a ModsRedesignPage fails this cast after showHome has
            // already run. The exception is printed by the catch below.
            updateSidebarSelection((ModsRedesignPage) instance);
            System.out.println("[WishMods] Successfully selected category: " + categoryName + ", activeKey=" + activeKey);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // --- Core UI Helper Methods ---

    private static TextElement createIcon(char iconChar, String customClass) {
        // Builds a one-character label drawn in the solid icon font at weight 900. It carries the
        // "fa-icon" style name and an optional extra name.
        TextElement icon = new TextElement(TextSequence.of(String.valueOf(iconChar)));
        icon.setValue(TextElement.FONT_FAMILY, FlowFont.FontFamily.ICONS_SOLID);
        icon.setValue(TextElement.FONT_WEIGHT, 900);
        icon.getStyleSet().addName("fa-icon");
        if (customClass != null && !customClass.isEmpty()) {
            icon.getStyleSet().addName(customClass);
        }
        return icon;
    }

    /**
     * Adds or removes one style name on the box, and does nothing for a null box.
     */
    private static void setClass(Box box, String className, boolean add) {
        if (box == null) return;
        if (add) box.getStyleSet().addName(className);
        else box.getStyleSet().removeName(className);
    }

    /**
     * Rebuilds the sidebar from scratch: a "MODS" section with the All Mods row first, then one
     * row per settings tab, and finally a selection and count refresh.
     */
    public static void populateSidebar(ModsRedesignPage page) {
        if (page == null) return;
        try {
            // Clearing both the visible content and navEntries keeps repeated calls from stacking
            // rows, and keeps navEntries in step with the rows on screen.
            ScrollView sidebarScroll = (ScrollView) sidebarScrollField.get(page);
            if (sidebarScroll != null && sidebarScroll.getScrollContent() != null) {
                sidebarScroll.getScrollContent().clearChildren();
            }

            java.util.List<Object> navEntries = (java.util.List<Object>) navEntriesField.get(page);
            if (navEntries != null) {
                navEntries.clear();
            }

            // Create section container
            Box section = new Box("section-mods");
            section.getStyleSet().addName("redesign-nav-section");

            // Create section header
            Box header = new Box("header-mods");
            header.getStyleSet().addName("redesign-nav-section-header");
            TextElement headerLabel = new TextElement(TextSequence.of("MODS"));
            headerLabel.getStyleSet().addName("redesign-nav-label");
            header.addChild(headerLabel);
            section.addChild(header);

            if (sidebarScroll != null && sidebarScroll.getScrollContent() != null) {
                sidebarScroll.getScrollContent().addChild(section);
            }

            // 1. Add "All Mods" row
            try {
                // The All Mods click resets the shared and page state, then calls showHome and
                // refreshes the highlight. These are the same steps as the "all" branch of
                // selectCategoryByName.
                Runnable onAllModsClick = () -> {
                    try {
                        activeCategory = ALL_MODS_KEY;
                        activeKey = ALL_MODS_KEY;
                        page.selectedCategory = null;
                        selectedTabField.set(page, null);
                        selectedModField.set(page, null);
                        if (profilesShownField != null) {
                            profilesShownField.setBoolean(page, false);
                        }
                        page.searchQuery = "";
                        showHomeMethod.invoke(page);
                        updateSidebarSelection(page);
                        System.out.println("[WishMods] Clicked All Mods row.");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                };
                
                String topFirstIconPath = "resource:/assets/wishclient/textures/gui/icon/homepageicons/modmenu.svg";
                // The icon character (char)0 is passed so the row relies on the icon path instead.
                // The key ALL_MODS_KEY is what lets updateSidebarSelection recognise this row.
                addNavItemMethod.invoke(page, section, ALL_MODS_KEY, "All Mods", (char)0, topFirstIconPath, onAllModsClick);
                
                // The last entry of navEntries is taken to be the row addNavItem just added. The
                // same click action is then bound directly on that row's root box.
                if (navEntries != null && !navEntries.isEmpty()) {
                    bindRowClick(navEntries.get(navEntries.size() - 1), onAllModsClick);
                }
                System.out.println("[WishMods] Added All Mods row to sidebar.");
            } catch (Throwable t) {
                System.err.println("[WishMods] Error adding All Mods row: " + t);
                t.printStackTrace();
            }

            // 2. Add tabs
            java.util.List<?> tabs = (java.util.List<?>) settingsTabsField.get(page);
            if (tabs != null) {
                System.out.println("[WishMods] Adding " + tabs.size() + " categories to sidebar...");
                for (Object tab : tabs) {
                    try {
                        Method mFld = tab.getClass().getMethod("getSlug");
                        Method mName = tab.getClass().getMethod("getName");
                        Object key = mFld.invoke(tab);
                        String label = (String) mName.invoke(tab);

                        String iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/modmenu.svg";
                        // The first keyword in the chain that matches picks the icon. For example,
                        // "General Performance" gets the settings icon because "general" is tested
                        // first, and a null label keeps the default icon.
                        String l = label != null ? label.toLowerCase() : "";
                        if (l.contains("general")) iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/settings.svg";
                        else if (l.contains("perf")) iconStr = "resource:/assets/wishclient/textures/gui/icon/settings/performance.svg";
                        else if (l.contains("cosmetic") || l.contains("wardrobe") || l.contains("cape")) iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/cosmetics.svg";
                        else if (l.contains("graphic") || l.contains("video") || l.contains("render") || l.contains("shader")) iconStr = "resource:/assets/wishclient/textures/gui/icon/settings/video.svg";
                        else if (l.contains("social") || l.contains("chat") || l.contains("friend")) iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/chat.svg";
                        else if (l.contains("motion") || l.contains("move") || l.contains("control")) iconStr = "resource:/assets/wishclient/textures/gui/icon/settings/controls.svg";
                        else if (l.contains("hud") || l.contains("interface")) iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/realms.svg";
                        else if (l.contains("pvp") || l.contains("combat")) iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg";
                        else if (l.contains("hypixel")) iconStr = "resource:/assets/wishclient/textures/gui/icon/mods/hypixel.svg";
                        else if (l.contains("util") || l.contains("misc")) iconStr = "resource:/assets/wishclient/textures/gui/icon/homepageicons/settings.svg";

                        final Object finalKey = key;
                        final String finalLabel = label;
                        // Unlike All Mods, a tab click calls selectSettingsTab with the tab
                        // instead of showHome. activeCategory receives the label used for
                        // filtering, and activeKey receives the slug used for highlighting.
                        Runnable onCategoryClick = () -> {
                            try {
                                activeCategory = finalLabel;
                                activeKey = finalKey;
                                page.selectedCategory = null;
                                selectedTabField.set(page, null);
                                selectedModField.set(page, null);
                                if (profilesShownField != null) {
                                    profilesShownField.setBoolean(page, false);
                                }
                                page.searchQuery = "";
                                page.selectSettingsTab((SidebarSettings2.SidebarTab) tab);
                                updateSidebarSelection(page);
                                System.out.println("[WishMods] Clicked category: " + finalLabel);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        };
                        
                        // The tab's slug object is the row key, so after a click the row is
                        // matched by equals against activeKey.
                        addNavItemMethod.invoke(page, section, key, label, (char) 0, iconStr, onCategoryClick);
                        if (navEntries != null && !navEntries.isEmpty()) {
                            bindRowClick(navEntries.get(navEntries.size() - 1), onCategoryClick);
                        }
                        System.out.println("[WishMods] Added category: " + label);
                    } catch (Throwable tCat) {
                        // Each tab has its own catch, so a failing tab drops only its own row.
                        System.err.println("[WishMods] Error adding category row: " + tCat);
                        tCat.printStackTrace();
                    }
                }
            }

            // One refresh after all rows exist sets the active style and the counts.
            updateSidebarSelection(page);
        } catch (Throwable tReflect) {
            tReflect.printStackTrace();
        }
    }

    /**
     * Resolves the row's "root" Box field once, caches it, and shares it with
     * updateSidebarSelection. Any failure is ignored, leaving only the handler that addNavItem
     * set.
     */
    private static void bindRowClick(Object row, Runnable action) {
        if (row == null || action == null) return;
        try {
            if (rowBoxField == null) {
                rowBoxField = row.getClass().getDeclaredField("root");
                rowBoxField.setAccessible(true);
            }
            Box rowBox = (Box) rowBoxField.get(row);
            if (rowBox != null) {
                UiFactory.bindAction(rowBox, action);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * For each row, toggles the "active" style by comparing the row key to activeKey, and rewrites
     * the row's count label.
     */
    public static void updateSidebarSelection(ModsRedesignPage page) {
        if (page == null) return;
        try {
            // The module list is fetched once and passed to every getSidebarCount call.
            List<Module> mods = (page.modService != null) ? page.modService.getModels() : Collections.emptyList();
            Object currentActive = (activeKey != null) ? activeKey : ALL_MODS_KEY;

            java.util.List<Object> navEntries = (java.util.List<Object>) navEntriesField.get(page);
            if (navEntries != null) {
                for (Object row : navEntries) {
                    if (row == null) continue;
                    // The first non-null row resolves the key, root and count fields. If the key
                    // lookup fails, that row is skipped and the lookup is retried on the next row.
                    if (rowKeyField == null) {
                        try {
                            rowKeyField = row.getClass().getDeclaredField("key");
                            rowKeyField.setAccessible(true);
                            rowBoxField = row.getClass().getDeclaredField("root");
                            rowBoxField.setAccessible(true);
                            rowLabelField = row.getClass().getDeclaredField("count");
                            rowLabelField.setAccessible(true);
                        } catch (Throwable tReflect) {}
                    }
                    if (rowKeyField == null) continue;

                    Object key = rowKeyField.get(row);
                    Box rowBox = (Box) rowBoxField.get(row);
                    TextElement rowLabel = (TextElement) rowLabelField.get(row);

                    // A row is active when its key equals activeKey. A null activeKey falls back
                    // to the sentinel, which highlights the All Mods row.
                    boolean isActive = (currentActive != null && currentActive.equals(key)) ||
                            (ALL_MODS_KEY.equals(currentActive) && ALL_MODS_KEY.equals(key));

                    setClass(rowBox, "active", isActive);

                    // An empty count string hides the row's label instead of showing an empty
                    // badge.
                    String countStr = getSidebarCount(page, key, mods);
                    if (rowLabel != null) {
                        rowLabel.setContent(TextSequence.of(countStr));
                        rowLabel.setShown(!countStr.isEmpty());
                    }
                }
            }
        } catch (Throwable tUpdate) {
            tUpdate.printStackTrace();
        }
    }

    /**
     * Turns a row key into a category name, then counts the modules that isModInCategory accepts.
     * For example, with 60 modules, the All Mods row resolves to "General" and shows "60".
     */
    public static String getSidebarCount(ModsRedesignPage page, Object key, List<Module> mods) {
        String categoryName;
        if (ALL_MODS_KEY.equals(key)) {
            categoryName = "General";
        } else {
            categoryName = getCategoryName(page, key);
        }
        if (categoryName == null || categoryName.isEmpty()) {
            return "";
        }
        if ("General".equalsIgnoreCase(categoryName)) {
            // The General row shows the full list size, or the fixed 55 when the list is null or
            // empty.
            return String.valueOf((mods != null && !mods.isEmpty()) ? mods.size() : 55);
        }
        if (mods != null && !mods.isEmpty()) {
            int count = 0;
            for (Module mod : mods) {
                if (isModInCategory(mod, categoryName)) {
                    count++;
                }
            }
            // The real count is shown, even when it is zero. Only a null or empty module list
            // falls through to the fixed numbers below, where names not listed get an empty
            // string, so their label is hidden.
            return String.valueOf(count);
        }
        
        // Fallback counts: sizes of the matching category sets
        if ("Performance".equalsIgnoreCase(categoryName)) return "4";
        if ("Cosmetic".equalsIgnoreCase(categoryName)) return "16";
        if ("Graphics".equalsIgnoreCase(categoryName)) return "28";
        if ("Social".equalsIgnoreCase(categoryName)) return "10";
        
        // With no modules, category names other than the four listed get an empty string, which
        // hides their count.
        return "";
    }

    /**
     * String keys are returned as they are. Other keys are looked up among the tabs by getSlug(), and
     * if no tab matches, key.toString() is used.
     */
    private static String getCategoryName(ModsRedesignPage page, Object key) {
        if (key == null) return null;
        if (key instanceof String) return (String) key;
        try {
            java.util.List<?> tabs = (java.util.List<?>) settingsTabsField.get(page);
            if (tabs != null) {
                for (Object t : tabs) {
                    // The slug is compared with equals, so the key must be the same kind of value
                    // that getSlug returns.
                    if (key.equals(t.getClass().getMethod("getSlug").invoke(t))) {
                        return (String) t.getClass().getMethod("getName").invoke(t);
                    }
                }
            }
        } catch (Throwable ignored) {}
        // The key's toString becomes the category name passed to isModInCategory, which then
        // applies its keyword checks to it.
        return key.toString();
    }
}
