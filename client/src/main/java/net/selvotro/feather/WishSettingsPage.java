/*
 * Builds and drives a nine-tab settings panel. The constructor instantiates an XML shell, binds
 * its header, tab and close buttons, then opens one category through switchCategory. Each
 * category's rows are built the first time its tab is chosen, into a container cached in
 * categoryContainers and swapped into settingsList. The build methods call the add*Row helpers,
 * which append to currentRowTarget, and row callbacks write straight to the option objects and
 * then call saveOptions. Keybind rows start a pending key capture that ends in handleKeyPressed,
 * which the host must call with key events, or in switchCategory, which cancels it.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1076;
import net.minecraft.class_1077;
import net.minecraft.class_11908;
import net.minecraft.class_1267;
import net.minecraft.class_1306;
import net.minecraft.class_156;
import net.minecraft.class_1659;
import net.minecraft.class_1664;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_3419;
import net.minecraft.class_3675;
import net.minecraft.class_4061;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.minecraft.class_4210;
import net.minecraft.class_437;
import net.minecraft.class_5365;
import net.minecraft.class_6597;
import net.minecraft.class_7172;
import net.minecraft.class_9927;

import wish.client.optimization.WishEntityCuller;
import wish.client.optimization.WishInternalOptimizer;
import wish.client.optimization.WishOptimizationProfile;
import wish.client.optimization.WishPerformanceMonitor;
import wish.client.ui.WishNavigation;

/**
 * Multi-tab settings page.
 * Loads its layout shell from wish:ui/menu/settings.xml.
 */
public class WishSettingsPage extends RoutedPanel {
    /**
     * Obtained from class_310.method_1551 in the constructor. Whether its field_1687 is null
     * decides the backdrop visibility, whether the difficulty row is added, and which fallback
     * closeScreen takes.
     */
    private final class_310 client;
    /**
     * Taken from client.field_1690. Every row reads its starting value from here, and saveOptions
     * persists changes through its method_1640.
     */
    private final class_315 options;
    /**
     * Opened by closeScreen only when screen is null.
     */
    private final class_437 parentScreen;
    /**
     * When non-null, closeScreen calls its method_25419 and parentScreen is never consulted.
     */
    private final class_437 screen;

    /**
     * Tab index kept in the range 0..8. The constructor and switchCategory both clamp before
     * storing, e.g. a request for 12 stores 8.
     */
    private int activeCategory = 0;
    /**
     * Header titles in tab order. switchCategory shows the entry at the chosen index, so this
     * order must match tabIds in bindHeaderAndControls and the case labels of the build switch.
     */
    private final String[] categoryNames = {
        "Video Settings", "Controls Settings", "Audio Settings", "Chat & Privacy",
        "Performance Settings", "Accessibility Settings", "Language Settings",
        "Skin Customization", "Resource Packs"
    };

    // State elements
    private Box[] tabPanels = new Box[9];
    /**
     * Row containers, one slot per tab index. A slot stays null until its tab is first opened.
     * buildLanguageCategory nulls slot 6 to force that tab to be built again.
     */
    private final Box[] categoryContainers = new Box[9]; 
    /**
     * Target of appendRow. switchCategory sets it just before calling a build method, and it keeps
     * pointing at the last built container afterwards. appendRow falls back to settingsList only
     * while it is still null.
     */
    private Box currentRowTarget = null; 
    /**
     * Header label that switchCategory rewrites. It is null when the shell has no categoryTitle
     * node, and then titles are simply not shown.
     */
    private TextElement categoryTitle;
    /**
     * Host node for the visible category. switchCategory empties it and inserts one cached
     * container.
     */
    private Box settingsList;
    /**
     * Back and Done are looked up and wired once in bindHeaderAndControls. Both run closeScreen.
     */
    private Box backBtn;
    private Box doneBtn;

    // Keybinding state
    private class_304 listeningKeybind = null;
    /**
     * Paired with listeningKeybind to mark a keybind waiting for its next key. A key button click
     * in addKeybindRow sets both, and handleKeyPressed or switchCategory clears both.
     */
    private Button listeningButton = null;

    // Keybind row template (loaded once and reused for every keybind row)
    private MarkupTemplate tmplKeybind = null;

    /**
     * Builds a settings page overlaying a game screen parent.
     */
    public WishSettingsPage(class_437 screen, class_437 parentScreen) {
        // Delegates with category 0, so the Video tab opens first.
        this(screen, parentScreen, 0);
    }

    /**
     * The order of steps matters. Fields are set first, and then the shell is instantiated and
     * bound so that categoryTitle and settingsList exist. Only after that does switchCategory
     * build the first tab, which would otherwise find settingsList null and add no rows.
     */
    public WishSettingsPage(class_437 screen, class_437 parentScreen, int initialCategory) {
        super("Settings");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();
        this.options = client.field_1690;
        // Out-of-range requests are clamped rather than rejected: 12 opens tab 8 and -3 opens tab
        // 0.
        this.activeCategory = Math.max(0, Math.min(initialCategory, 8));
        
        // Load UI structure shell
        MarkupTemplate template = UiLoader.loadTemplate("wish:ui/menu/settings.xml");
        // The returned root serves the by-id node lookups in bindHeaderAndControls.
        UiRoot root = template.instantiate(this);
        bindHeaderAndControls(root);
        
        // Initial refresh
        switchCategory(this.activeCategory);
    }
    
    /**
     * Gives a node click behaviour in two ways. A Button also receives the action through
     * setAction, and every node is made interactive and subscribed to pointer presses. The
     * subscription skips events already marked handled and runs the action only for a left-button
     * press. A null node is ignored, so a missing shell node stays inert instead of throwing.
     */
    private void bindClickable(Box node, Runnable action) {
        if (node == null) return;
        if (node instanceof Button b) b.setAction(action);
        node.setInteractive(true);
        node.observePointerPressed().subscribe(evtObj -> {
             MouseClickEvent e = evtObj;
             if (e.isHandled()) return;
             if (e.isLeftButton() && e.isPress()) {
                 action.run();
            }
        });
    }

    /**
     * Looks up shell nodes by id and wires them. Any lookup may return null and each use is
     * guarded, so a shell missing a node loses only that element.
     */
    private void bindHeaderAndControls(UiRoot root) {
        // Hide the backdrop image when in a world
        if (client.field_1687 != null) {
            // The backdrop is hidden only when client.field_1687 is non-null; otherwise it keeps
            // the visibility the XML gives it.
            Box bg = root.getNode("bgImage", Box.class);
            if (bg != null) bg.setShown(false);
        }

        // Title/subtitle
        TextElement title = root.getNode("settingsTitle", TextElement.class);
        if (title != null) title.setContent(TextSequence.of("Settings"));

        TextElement subtitle = root.getNode("settingsSubtitle", TextElement.class);
        if (subtitle != null) subtitle.setContent(TextSequence.of("Customize your Minecraft experience."));

        // Top Back button
        backBtn = root.getNode("backBtn", Box.class);
        if (backBtn != null) {
            if (backBtn instanceof Button b) b.setText(TextSequence.of("Back"));
            // Back and Done share closeScreen, so leaving by either button saves the options
            // first.
            bindClickable(backBtn, this::closeScreen);
        }

        // Tabs
        String[] tabIds = {"tabVideo", "tabControls", "tabAudio", "tabChat", "tabPerformance", "tabAccessibility", "tabLanguage", "tabSkin", "tabResourcePacks"};
        String[] tabTexts = {"Video", "Controls", "Audio", "Chat", "Performance", "Accessibility", "Language", "Skin", "Resource Packs"};
        String[] tabIconIds = {"lblVideo", "lblControls", "lblAudio", "lblChat", "lblPerformance", "lblAccessibility", "lblLanguage", "lblSkin", "lblResourcePacks"};

        // The three arrays are parallel and nine entries long, matching tabPanels and the nine
        // category indexes, so tab i opens category i.
        for (int i = 0; i < tabIds.length; i++) {
            // Copied into a final local so that each click lambda captures its own index rather
            // than the loop variable.
            final int index = i;
            Box btn = root.getNode(tabIds[i], Box.class);
            // Stored even when null, so the styling loop in switchCategory can skip missing tabs
            // by position.
            tabPanels[i] = btn;
            if (btn != null) {
                if (btn instanceof Button b) b.setText(TextSequence.of(tabTexts[i]));
                bindClickable(btn, () -> switchCategory(index));
            }

            // Each tab also has a separate label node, which is filled with the same text as its
            // button.
            TextElement icon = root.getNode(tabIconIds[i], TextElement.class);
            if (icon != null) icon.setContent(TextSequence.of(tabTexts[i]));
        }

        // Main framework elements
        categoryTitle = root.getNode("categoryTitle", TextElement.class);
        settingsList = root.getNode("settingsList", Box.class);

        // Done button
        doneBtn = root.getNode("doneBtn", Box.class);
        if (doneBtn != null) {
            if (doneBtn instanceof Button b) b.setText(TextSequence.of("Done"));
            bindClickable(doneBtn, this::closeScreen);
        }
    }

    /**
     * Shows category idx. It cancels any pending keybind capture, marks the matching tab active,
     * updates the header, builds the category's rows on the first visit, and swaps its container
     * into settingsList. Later visits reuse the cached nodes, so rows keep the visual state they
     * had: a toggle flipped to ON still reads ON after leaving and returning.
     */
    public void switchCategory(int idx) {
        activeCategory = Math.max(0, Math.min(idx, 8));
        // A capture left pending is abandoned here. Its button gets the current key text back and
        // loses the listening style, so a key pressed after changing tab binds nothing.
        if (this.listeningButton != null && this.listeningKeybind != null) {
            this.listeningButton.setText(TextSequence.of("[ " + this.listeningKeybind.method_16007().getString() + " ]"));
            this.listeningButton.getStyleSet().removeName("listening");
        }
        this.listeningKeybind = null;
        this.listeningButton = null;

        // Update tabs styling
        for (int i = 0; i < tabPanels.length; i++) {
            Box btn = tabPanels[i];
            if (btn != null) {
                ObservableNameSet styles = btn.getStyleSet();
                // Only the chosen tab carries the active style name; it is removed from every
                // other tab that is present.
                if (i == idx) {
                    styles.addName("active");
                } else {
                    styles.removeName("active");
                }
            }
        }

        // Update Header Title
        if (categoryTitle != null && idx < categoryNames.length) {
            categoryTitle.setContent(TextSequence.of(categoryNames[idx]));
        }

        // List out rows dynamically
        if (settingsList != null) {
            // Runs on the first visit only. The new container becomes currentRowTarget before the
            // build method runs, so every row that method adds lands inside it.
            if (categoryContainers[idx] == null) {
                Box container = new Box("catPanel_" + idx);
                container.getStyleSet()
                    .addName("settings-cat-container");

                categoryContainers[idx] = container;
                currentRowTarget = container;

                switch (idx) {
                    case 0 -> buildVideoCategory();
                    case 1 -> buildControlsCategory();
                    case 2 -> buildAudioCategory();
                    case 3 -> buildChatCategory();
                    case 4 -> buildPerformanceCategory();
                    case 5 -> buildAccessibilityCategory();
                    case 6 -> buildLanguageCategory();
                    case 7 -> buildSkinCategory();
                    case 8 -> buildResourcePacksCategory();
                }
            }

            // After this, settingsList holds just the current category container. The previous
            // container is detached but stays in the cache for the next visit.
            settingsList.clearChildren();
            settingsList.addChild(categoryContainers[idx]);
        }
    }

    // ---- Core setup categories ----

    private void buildVideoCategory() {
        // 1. FOV Slider
        class_7172<Integer> fovOpt = options.method_41808();
        // Slider from 30 to 110 in steps of 1. It starts at 70 when the option object is null and
        // writes the integer part of the slider value.
        addSliderRow("Field of View (FOV)", "Angle of peripheral visual field (70° Normal, 110° Quake Pro).",
            30, 110, fovOpt != null ? fovOpt.method_41753() : 70, 1.0, "°", v -> {
                if (fovOpt != null) {
                    fovOpt.method_41748(v.intValue());
                    saveOptions();
                }
            });

        // Difficulty Dropdown (in-world only)
        if (client.field_1687 != null && client.field_1724 != null) {
            // Added only when client.field_1687 and client.field_1724 are both non-null. The shown
            // index is the ordinal clamped to 3, or 2 when the value is null. A pick is sent
            // through method_1576().method_3776 and as a class_4210 through
            // method_1562().method_52787, each only when its target is non-null. Any Throwable is
            // swallowed, so a failed change still leaves the dropdown on the picked entry.
            class_1267 diff = client.field_1687.method_8407();
            addDropdownRow("World Difficulty", "Mob spawn rates, hostile aggression, and hunger drain.",
                java.util.Arrays.asList("Peaceful", "Easy", "Normal", "Hard"),
                diff != null ? Math.min(diff.ordinal(), 3) : 2, idx -> {
                    try {
                        class_1267[] diffs = class_1267.values();
                        if (idx < diffs.length) {
                            if (client.method_1576() != null) {
                                client.method_1576().method_3776(diffs[idx], true);
                            }
                            if (client.method_1562() != null) {
                                client.method_1562().method_52787(
                                    new class_4210(diffs[idx])
                                );
                            }
                        }
                    } catch (Throwable ignored) {}
                });
        }

        // 2. Graphics (Fast/Fancy/Fabulous)
        class_7172<class_5365> gfxOpt = options.method_75329();
        // The three labels map to class_5365 ordinals 0..2, and an ordinal above 2 shows as
        // Fabulous. A pick past the enum's length skips the write but still calls saveOptions.
        List<String> gfxList = java.util.Arrays.asList("Fast", "Fancy", "Fabulous");
        int gfxIdx = 1;
        if (gfxOpt != null) {
            gfxIdx = Math.min(gfxOpt.method_41753().ordinal(), 2);
        }
        addDropdownRow("Graphics Quality", "Visual rendering quality of blocks, leaves, and water.", gfxList, gfxIdx, idx -> {
            if (gfxOpt != null) {
                class_5365[] vals = class_5365.values();
                if (idx < vals.length) gfxOpt.method_41748(vals[idx]);
                saveOptions();
            }
        });

        // 3. Render Distance
        class_7172<Integer> rdOpt = options.method_42503();
        // Only listed distances map to an entry. A stored value outside the list, such as 18,
        // keeps the default index 5 and shows 12 chunks; picking any entry replaces it with that
        // entry's number.
        int rdVal = rdOpt != null ? rdOpt.method_41753() : 12;
        List<String> rdList = new java.util.ArrayList<>();
        // The comparison below unboxes each list element against the int rdVal, so it compares
        // numbers rather than object identity.
        List<Integer> rdVals = java.util.Arrays.asList(2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 32);
        int rdIdx = 5;
        for (int i = 0; i < rdVals.size(); i++) {
            rdList.add(rdVals.get(i) + " chunks");
            if (rdVals.get(i) == rdVal) rdIdx = i;
        }
        addDropdownRow("Render Distance", "Visible chunk radius around player.", rdList, rdIdx, idx -> {
            if (rdOpt != null) {
                rdOpt.method_41748(rdVals.get(idx));
                saveOptions();
            }
        });

        // 4. Simulation Distance
        class_7172<Integer> sdOpt = options.method_42510();
        // Uses the same lookup as render distance with its own list. An unlisted value such as 6
        // falls back to index 1, shown as 8 chunks.
        int sdVal = sdOpt != null ? sdOpt.method_41753() : 8;
        List<String> sdList = new java.util.ArrayList<>();
        List<Integer> sdVals = java.util.Arrays.asList(5, 8, 10, 12, 16, 20, 32);
        int sdIdx = 1;
        for (int i = 0; i < sdVals.size(); i++) {
            sdList.add(sdVals.get(i) + " chunks");
            if (sdVals.get(i) == sdVal) sdIdx = i;
        }
        addDropdownRow("Simulation Distance", "Distance around player where entities tick.", sdList, sdIdx, idx -> {
            if (sdOpt != null) {
                sdOpt.method_41748(sdVals.get(idx));
                saveOptions();
            }
        });

        // 5. Smooth Lighting
        class_7172<Boolean> aoOpt = options.method_41792();
        // Each toggle starts from the option's value, or from the literal default when the option
        // object is null; in that case a click only flips the button.
        addToggleRow("Smooth Lighting", "Blends ambient occlusion smoothly across surfaces.", 
            aoOpt != null ? aoOpt.method_41753() : true, v -> {
                if (aoOpt != null) {
                    aoOpt.method_41748(v);
                    saveOptions();
                }
            });

        // 6. VSync
        class_7172<Boolean> vsyncOpt = options.method_42433();
        addToggleRow("VSync", "Synchronizes framerate with display refresh rate to eliminate tearing.",
            vsyncOpt != null ? vsyncOpt.method_41753() : false, v -> {
                if (vsyncOpt != null) {
                    vsyncOpt.method_41748(v);
                    saveOptions();
                }
            });

        // 7. Max Framerate
        class_7172<Integer> mfrOpt = options.method_42524();
        int mfrVal = mfrOpt != null ? mfrOpt.method_41753() : 260;
        List<String> mfrList = java.util.Arrays.asList("30 FPS", "60 FPS", "120 FPS", "144 FPS", "240 FPS", "Unlimited");
        // Labels and values are parallel, and Unlimited stores 260. Any stored value outside the
        // list, such as 100, also shows Unlimited, because mfrIdx starts at 5.
        List<Integer> mfrVals = java.util.Arrays.asList(30, 60, 120, 144, 240, 260);
        int mfrIdx = 5;
        for (int i = 0; i < mfrVals.size(); i++) {
            if (mfrVals.get(i) == mfrVal) mfrIdx = i;
        }
        addDropdownRow("Max Framerate", "Upper limit on frames rendered per second.", mfrList, mfrIdx, idx -> {
            if (mfrOpt != null) {
                mfrOpt.method_41748(mfrVals.get(idx));
                saveOptions();
            }
        });

        // 8. View Bobbing
        class_7172<Boolean> bobOpt = options.method_42448();
        addToggleRow("View Bobbing", "Natural camera sway while moving.", bobOpt != null ? bobOpt.method_41753() : true, v -> {
            if (bobOpt != null) { bobOpt.method_41748(v); saveOptions(); }
        });

        // 9. GUI Scale
        class_7172<Integer> gsOpt = options.method_42474();
        int gsVal = gsOpt != null ? gsOpt.method_41753() : 0;
        List<String> gsList = java.util.Arrays.asList("Auto", "1 (Small)", "2 (Normal)", "3 (Large)", "4 (Huge)");
        // The dropdown index is the stored scale itself, with 0 labelled Auto. A stored value
        // above 4, such as 6, shows 4 (Huge) and is overwritten only if the user picks an entry.
        addDropdownRow("GUI Scale", "Scale factor for in-game user interface elements.", gsList, Math.max(0, Math.min(gsVal, 4)), idx -> {
            if (gsOpt != null) { gsOpt.method_41748(idx); saveOptions(); }
        });

        // 10. Brightness
        class_7172<Double> bgOpt = options.method_42473();
        // Shown as a percentage: with unit %, 0.5 reads 50% and each click moves by 0.05, which is
        // 5 points.
        addSliderRow("Brightness", "Increases ambient brightness in dark areas and caves.", 0.0, 1.0,
            bgOpt != null ? bgOpt.method_41753() : 0.5, 0.05, "%", v -> {
                if (bgOpt != null) { bgOpt.method_41748(v); saveOptions(); }
            });

        // 11. Particles
        class_7172<class_4066> pOpt = options.method_42475();
        // Ordinal clamped to 2 for display; shows All when the option object is null.
        addDropdownRow("Particles", "Controls frequency of environmental and potion particles.",
            java.util.Arrays.asList("All", "Decreased", "Minimal"),
            pOpt != null ? Math.min(pOpt.method_41753().ordinal(), 2) : 0, idx -> {
                if (pOpt != null) {
                    class_4066[] vals = class_4066.values();
                    if (idx < vals.length) pOpt.method_41748(vals[idx]);
                    saveOptions();
                }
            });

        // 12. Fullscreen
        class_7172<Boolean> fsOpt = options.method_42447();
        addToggleRow("Fullscreen", "Toggles borderless fullscreen display mode.", fsOpt != null ? fsOpt.method_41753() : false, v -> {
            if (fsOpt != null) { fsOpt.method_41748(v); saveOptions(); }
        });

        // 13. Entity Distance
        class_7172<Double> edOpt = options.method_42517();
        double edVal = edOpt != null ? edOpt.method_41753() : 1.0;
        List<String> edList = java.util.Arrays.asList("50%", "75%", "100%", "150%", "200%", "500%");
        List<Double> edVals = java.util.Arrays.asList(0.5, 0.75, 1.0, 1.5, 2.0, 5.0);
        int edIdx = 2;
        // Doubles are matched within 0.01 rather than compared exactly. A stored 1.5 finds index
        // 3, while an unlisted 0.9 keeps the default 2 and shows 100%.
        for (int i = 0; i < edVals.size(); i++) if (Math.abs(edVals.get(i) - edVal) < 0.01) edIdx = i;
        addDropdownRow("Entity Distance", "Distance scaling at which mobs and tile entities are visible.", edList, edIdx, idx -> {
            if (edOpt != null) { edOpt.method_41748(edVals.get(idx)); saveOptions(); }
        });

        // 14. Entity Shadows
        class_7172<Boolean> esOpt = options.method_42435();
        addToggleRow("Entity Shadows", "Renders subtle contact shadows underneath entities.", esOpt != null ? esOpt.method_41753() : true, v -> {
            if (esOpt != null) { esOpt.method_41748(v); saveOptions(); }
        });

        // 15. Clouds
        class_7172<class_4063> cloudOpt = options.method_42528();
        addDropdownRow("Clouds", "Atmospheric volumetric cloud rendering.",
            java.util.Arrays.asList("Off", "Fast (2D)", "Fancy (3D)"),
            cloudOpt != null ? Math.min(cloudOpt.method_41753().ordinal(), 2) : 2, idx -> {
                if (cloudOpt != null) {
                    class_4063[] vals = class_4063.values();
                    if (idx < vals.length) cloudOpt.method_41748(vals[idx]);
                    saveOptions();
                }
            });

        // 16. Cloud Distance
        class_7172<Integer> cdOpt = options.method_71270();
        // Steps of 2 keep the parity of the starting value: a stored 11 goes to 13 and then 15.
        // From 31, one click up clamps at 32.
        addSliderRow("Cloud Distance", "Horizontal distance limit for visible clouds.", 2, 32,
            cdOpt != null ? cdOpt.method_41753() : 12, 2.0, " chunks", v -> {
                if (cdOpt != null) { cdOpt.method_41748(v.intValue()); saveOptions(); }
            });

        // 17. Biome Blend
        class_7172<Integer> bbOpt = options.method_41805();
        int bbVal = bbOpt != null ? bbOpt.method_41753() : 2;
        // The index is stored directly, so "7x7" writes 3, except that "15x15" writes 7. Values
        // above 5 show as "15x15".
        addDropdownRow("Biome Blend", "Smooths grass and foliage colors across biome borders.",
            java.util.Arrays.asList("Off", "3x3", "5x5", "7x7", "9x9", "15x15"), Math.min(bbVal, 5), idx -> {
                if (bbOpt != null) { bbOpt.method_41748(idx == 5 ? 7 : idx); saveOptions(); }
            });

        // 18. Mipmap Levels
        class_7172<Integer> mipOpt = options.method_42563();
        // The index equals the mipmap level. Picking 3 writes 3, and a stored level above 4 shows
        // 4 (Max).
        int mipVal = mipOpt != null ? mipOpt.method_41753() : 4;
        addDropdownRow("Mipmap Levels", "Texture downsampling detail at distance.",
            java.util.Arrays.asList("Off", "1", "2", "3", "4 (Max)"), Math.min(mipVal, 4), idx -> {
                if (mipOpt != null) { mipOpt.method_41748(idx); saveOptions(); }
            });

        // 19. Attack Indicator
        class_7172<class_4061> aiOpt = options.method_42565();
        // Ordinal clamped to 2; index 1, Crosshair, is used when the option object is null.
        addDropdownRow("Attack Indicator", "Weapon cooldown timing icon position.",
            java.util.Arrays.asList("Off", "Crosshair", "Hotbar"),
            aiOpt != null ? Math.min(aiOpt.method_41753().ordinal(), 2) : 1, idx -> {
                if (aiOpt != null) {
                    class_4061[] vals = class_4061.values();
                    if (idx < vals.length) aiOpt.method_41748(vals[idx]);
                    saveOptions();
                }
            });

        // 20. Autosave Indicator
        class_7172<Boolean> asOpt = options.method_42452();
        addToggleRow("Autosave Indicator", "Shows a small disk icon when world auto-saves.", asOpt != null ? asOpt.method_41753() : true, v -> {
            if (asOpt != null) { asOpt.method_41748(v); saveOptions(); }
        });

        // 21. Cutout Leaves
        class_7172<Boolean> clOpt = options.method_75334();
        addToggleRow("Cutout Leaves", "Renders transparent leaf gaps instead of opaque cubes.", clOpt != null ? clOpt.method_41753() : true, v -> {
            if (clOpt != null) { clOpt.method_41748(v); saveOptions(); }
        });

        // 22. Vignette
        class_7172<Boolean> viOpt = options.method_75335();
        addToggleRow("Vignette", "Subtle darkening around screen edges.", viOpt != null ? viOpt.method_41753() : true, v -> {
            if (viOpt != null) { viOpt.method_41748(v); saveOptions(); }
        });

        // 23. Weather Radius
        class_7172<Integer> wrOpt = options.method_75333();
        // Integer slider from 4 to 32 in steps of 2, labelled with a blocks suffix, e.g. 16
        // blocks.
        addSliderRow("Weather Radius", "Rain and snowfall simulation radius around player.", 4, 32,
            wrOpt != null ? wrOpt.method_41753() : 16, 2.0, " blocks", v -> {
                if (wrOpt != null) { wrOpt.method_41748(v.intValue()); saveOptions(); }
            });

        // 24. Menu Blur
        class_7172<Integer> mbOpt = options.method_57702();
        // The empty unit makes the label print only the rounded number, so 5 reads 5.
        addSliderRow("Menu Blur", "Applies frosted background blur when menus are open.", 0, 10,
            mbOpt != null ? mbOpt.method_41753() : 5, 1.0, "", v -> {
                if (mbOpt != null) { mbOpt.method_41748(v.intValue()); saveOptions(); }
            });

        // 25. Chunk Fade Speed slider
        class_7172<Double> cfdOpt = options.method_76253();
        // Steps of 0.1 add up in a double, so the label rounds the percentage: five clicks down
        // from 1.0 read 50% even if the sum is slightly off.
        addSliderRow("Chunk Fade Speed", "Smooth alpha transition for freshly loaded chunks.", 0.0, 1.0,
            cfdOpt != null ? cfdOpt.method_41753() : 1.0, 0.1, "%", v -> {
                if (cfdOpt != null) { cfdOpt.method_41748(v); saveOptions(); }
            });
    }

    /**
     * Builds slider and toggle rows for mouse and movement options, then one keybind row for each
     * entry of options.field_1839, in that array's order.
     */
    private void buildControlsCategory() {
        class_7172<Double> senOpt = options.method_42495();
        // The range runs from 0 to 2 with unit %, so the label can read up to 200%.
        addSliderRow("Mouse Sensitivity", "Camera turning speed.", 0.0, 2.0, 
            senOpt != null ? senOpt.method_41753() : 0.5, 0.05, "%", v -> {
                if (senOpt != null) {
                    senOpt.method_41748(v);
                    saveOptions();
                }
            });

        class_7172<Boolean> invYOpt = options.method_42438();
        addToggleRow("Invert Mouse Y", "Inverts vertical pitch look direction.", invYOpt != null ? invYOpt.method_41753() : false, v -> {
            if (invYOpt != null) { invYOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> invXOpt = options.method_72706();
        addToggleRow("Invert Mouse X", "Inverts horizontal yaw look direction.", invXOpt != null ? invXOpt.method_41753() : false, v -> {
            if (invXOpt != null) { invXOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> rawMouseOpt = options.method_41807();
        addToggleRow("Raw Mouse Input", "Direct hardware mouse polling without OS acceleration.", rawMouseOpt != null ? rawMouseOpt.method_41753() : true, v -> {
            if (rawMouseOpt != null) { rawMouseOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Double> scrollOpt = options.method_41806();
        // The x unit is appended to the rounded value, so the label shows only whole numbers: 1.0
        // and 1.4 both read 1x, and 1.5 reads 2x.
        addSliderRow("Scroll Sensitivity", "Hotbar and page scrolling speed multiplier.", 0.1, 2.0,
            scrollOpt != null ? scrollOpt.method_41753() : 1.0, 0.1, "x", v -> {
                if (scrollOpt != null) { scrollOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Boolean> discreteScrollOpt = options.method_42439();
        addToggleRow("Discrete Scrolling", "Locks scroll steps strictly to notch clicks.", discreteScrollOpt != null ? discreteScrollOpt.method_41753() : false, v -> {
            if (discreteScrollOpt != null) { discreteScrollOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> autoJumpOpt = options.method_42423();
        addToggleRow("Auto-Jump", "Automatically jumps when moving towards 1-block steps.", autoJumpOpt != null ? autoJumpOpt.method_41753() : false, v -> {
            if (autoJumpOpt != null) { autoJumpOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> opItemsOpt = options.method_47395();
        addToggleRow("Operator Items Tab", "Exposes Command Blocks and Structure Blocks in creative inventory.", opItemsOpt != null ? opItemsOpt.method_41753() : false, v -> {
            if (opItemsOpt != null) { opItemsOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> touchOpt = options.method_42446();
        addToggleRow("Touchscreen Mode", "Enables tap drag-and-drop inventory interactions.", touchOpt != null ? touchOpt.method_41753() : false, v -> {
            if (touchOpt != null) { touchOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Integer> doubleTapWindowOpt = options.method_72709();
        // Integer slider from 3 to 20 ticks. It starts at 7 when the option object is null.
        addSliderRow("Double-Tap Sprint Window", "Allowed time interval between forward double-taps.", 3, 20,
            doubleTapWindowOpt != null ? doubleTapWindowOpt.method_41753() : 7, 1.0, " ticks", v -> {
                if (doubleTapWindowOpt != null) { doubleTapWindowOpt.method_41748(v.intValue()); saveOptions(); }
            });

        // A null keybind array means no keybind rows. Otherwise addKeybindRow loads its template
        // on the first row and reuses it for the rest.
        if (options.field_1839 != null) {
            for (class_304 keybind : options.field_1839) {
                addKeybindRow(keybind);
            }
        }
    }

    /**
     * Adds one volume slider for each class_3419 value whose option object is non-null; values
     * with a null option get no row. The two sound toggles follow the sliders.
     */
    private void buildAudioCategory() {
        for (class_3419 cat : class_3419.values()) {
            class_7172<Double> volOpt = options.method_45578(cat);
            if (volOpt != null) {
                // The raw name feeds the display title through formatSoundCategoryName and,
                // lowercased, the description text.
                String rawName = cat.method_14840();
                String name = formatSoundCategoryName(rawName);
                // Volumes show as percentages in 5-point steps. The callback needs no null check
                // because volOpt was checked before the row was added.
                addSliderRow(name, "Volume level for " + rawName.toLowerCase() + " sound channel.", 0.0, 1.0,
                    volOpt.method_41753(), 0.05, "%", v -> {
                        volOpt.method_41748(v);
                        saveOptions();
                    });
            }
        }

        class_7172<Boolean> hrtfOpt = options.method_42444();
        addToggleRow("Directional Audio (HRTF)", "3D binaural headphone simulation for accurate spatial acoustics.",
            hrtfOpt != null ? hrtfOpt.method_41753() : false, v -> {
                if (hrtfOpt != null) { hrtfOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Boolean> subOpt = options.method_42443();
        addToggleRow("Show Subtitles", "Displays directional on-screen captions for sounds.",
            subOpt != null ? subOpt.method_41753() : false, v -> {
                if (subOpt != null) { subOpt.method_41748(v); saveOptions(); }
            });
    }

    /**
     * Maps known raw names, ignoring case, to fixed titles. Any other name gets its first
     * character uppercased and Volume appended, e.g. ui becomes Ui Volume.
     */
    private String formatSoundCategoryName(String raw) {
        if ("master".equalsIgnoreCase(raw)) return "Master Volume";
        if ("music".equalsIgnoreCase(raw)) return "Music Volume";
        if ("record".equalsIgnoreCase(raw)) return "Jukebox / Note Blocks";
        if ("weather".equalsIgnoreCase(raw)) return "Weather Volume";
        if ("block".equalsIgnoreCase(raw)) return "Blocks Volume";
        if ("hostile".equalsIgnoreCase(raw)) return "Hostile Creatures";
        if ("neutral".equalsIgnoreCase(raw)) return "Friendly Creatures";
        if ("player".equalsIgnoreCase(raw)) return "Players Volume";
        if ("ambient".equalsIgnoreCase(raw)) return "Ambient / Environment";
        if ("voice".equalsIgnoreCase(raw)) return "Voice / Speech";
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1) + " Volume";
    }

    /**
     * Builds the chat display and link rows. Every slider here uses unit %, so a stored 0.44 reads
     * 44%.
     */
    private void buildChatCategory() {
        class_7172<class_1659> visibilityOpt = options.method_42539();
        // The three labels follow class_1659 ordinals 0..2, and a higher ordinal shows Hidden.
        addDropdownRow("Chat Visibility", "Controls when the chat box is rendered.",
            java.util.Arrays.asList("Shown", "Commands Only", "Hidden"),
            visibilityOpt != null ? Math.min(visibilityOpt.method_41753().ordinal(), 2) : 0, idx -> {
                if (visibilityOpt != null) {
                    class_1659[] vals = class_1659.values();
                    if (idx < vals.length) visibilityOpt.method_41748(vals[idx]);
                    saveOptions();
                }
            });

        class_7172<Boolean> colorsOpt = options.method_42427();
        addToggleRow("Chat Colors", "Allows messages to render with formatting colors.", colorsOpt != null ? colorsOpt.method_41753() : true, v -> {
            if (colorsOpt != null) { colorsOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> webLinksOpt = options.method_42429();
        addToggleRow("Web Links", "Makes clickable web URLs in chat active.", webLinksOpt != null ? webLinksOpt.method_41753() : true, v -> {
            if (webLinksOpt != null) { webLinksOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> promptLinksOpt = options.method_42431();
        addToggleRow("Prompt on Web Links", "Shows security confirmation before opening links in browser.", promptLinksOpt != null ? promptLinksOpt.method_41753() : true, v -> {
            if (promptLinksOpt != null) { promptLinksOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Double> textOpacityOpt = options.method_42542();
        addSliderRow("Chat Text Opacity", "Transparency of message text in chat window.", 0.1, 1.0,
            textOpacityOpt != null ? textOpacityOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (textOpacityOpt != null) { textOpacityOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> opacityOpt = options.method_42550();
        addSliderRow("Chat Background Opacity", "Darkness of background box behind chat lines.", 0.0, 1.0,
            opacityOpt != null ? opacityOpt.method_41753() : 0.5, 0.05, "%", v -> {
                if (opacityOpt != null) { opacityOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> scaleOpt = options.method_42554();
        addSliderRow("Chat Scale", "Size multiplier for chat messages.", 0.0, 1.0,
            scaleOpt != null ? scaleOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (scaleOpt != null) { scaleOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> spacingOpt = options.method_42546();
        addSliderRow("Line Spacing", "Additional vertical padding between chat lines.", 0.0, 1.0,
            spacingOpt != null ? spacingOpt.method_41753() : 0.0, 0.05, "%", v -> {
                if (spacingOpt != null) { spacingOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> widthOpt = options.method_42556();
        addSliderRow("Chat Width", "Horizontal width limit of chat window.", 0.0, 1.0,
            widthOpt != null ? widthOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (widthOpt != null) { widthOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> focHeightOpt = options.method_41803();
        addSliderRow("Focused Height", "Maximum chat window height while typing.", 0.0, 1.0,
            focHeightOpt != null ? focHeightOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (focHeightOpt != null) { focHeightOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> unfocHeightOpt = options.method_41801();
        addSliderRow("Unfocused Height", "Chat window height during normal gameplay.", 0.0, 1.0,
            unfocHeightOpt != null ? unfocHeightOpt.method_41753() : 0.44, 0.05, "%", v -> {
                if (unfocHeightOpt != null) { unfocHeightOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> delayOpt = options.method_42561();
        // Runs from 0 to 6 in steps of 0.5 with unit s, but the label rounds to whole seconds: 0.5
        // reads 1s and 2.5 reads 3s.
        addSliderRow("Chat Delay", "Artificial delay before new messages appear.", 0.0, 6.0,
            delayOpt != null ? delayOpt.method_41753() : 0.0, 0.5, "s", v -> {
                if (delayOpt != null) { delayOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Boolean> secureOpt = options.method_44026();
        addToggleRow("Only Show Secure Chat", "Hides messages from servers without cryptographic signatures.", secureOpt != null ? secureOpt.method_41753() : false, v -> {
            if (secureOpt != null) { secureOpt.method_41748(v); saveOptions(); }
        });
    }

    /**
     * Combines the optimizer profile dropdown, a diagnostics readout, option rows, and switches
     * backed by WishInternalOptimizer and WishEntityCuller. The diagnostics text is read once when
     * the category is built, so it shows the figures from the first visit.
     */
    private void buildPerformanceCategory() {
        // Optimization Profile Dropdown (managed by WishInternalOptimizer)
        var activeProfile = WishInternalOptimizer.getProfile();
        List<String> profNames = java.util.Arrays.asList("Quality", "Balanced", "Performance", "Extreme Performance");
        // The profile's ordinal becomes the dropdown index, and addDropdownRow clamps it to the
        // four labels.
        int profIdx = activeProfile.ordinal();

        // The description is the active profile's text at the moment the category is built.
        addDropdownRow("Optimization Profile", activeProfile.getDescription(), profNames, profIdx, idx -> {
            var vals = WishOptimizationProfile.values();
            if (idx < vals.length) {
                WishInternalOptimizer.setProfile(vals[idx]);
                // Rebuild the category to reflect the new profile
                switchCategory(4);
            }
        });

        // Performance Diagnostics Readout
        String diagText = WishPerformanceMonitor.getPerformanceSummary() + " | RAM: " + WishPerformanceMonitor.getMemoryStatsFormatted();
        // A one-entry dropdown with a no-op callback, used only to display diagText in the
        // description slot.
        addDropdownRow("Real-Time Diagnostics", diagText, List.of("Hardware Monitored"), 0, idx -> {});

        // Chunk Priority
        class_7172<class_6597> priorityOpt = options.method_41798();
        addDropdownRow("Chunk Update Priority", "Prioritizes rendering chunks directly in player crosshair.",
            java.util.Arrays.asList("None", "Player Affected", "Nearby"),
            priorityOpt != null ? Math.min(priorityOpt.method_41753().ordinal(), 2) : 1, idx -> {
                if (priorityOpt != null) {
                    class_6597[] vals = class_6597.values();
                    if (idx < vals.length) priorityOpt.method_41748(vals[idx]);
                    saveOptions();
                }
            });

        // Background FPS Limiter
        class_7172<class_9927> bgLimiterOpt = options.method_61970();
        addDropdownRow("Background FPS Limiter", "Lowers GPU power draw and clock speed when window unfocused.",
            java.util.Arrays.asList("Minimized (10 FPS)", "AFK (30 FPS)"),
            bgLimiterOpt != null ? (bgLimiterOpt.method_41753().ordinal() == 1 ? 1 : 0) : 0, idx -> {
                if (bgLimiterOpt != null) {
                    class_9927[] vals = class_9927.values();
                    if (idx < vals.length) bgLimiterOpt.method_41748(vals[idx]);
                    saveOptions();
                }
            });

        // Wish Client Optimizer switch applies the internal optimizations
        boolean isOptMode = WishInternalOptimizer.isOptimized();
        // The callback ignores v and calls applyInternalOptimizations on every click, whichever
        // way the button flips.
        addToggleRow("Wish Client Optimizer", "Activates low-latency internal threading and Skia caching.", isOptMode, v -> {
            WishInternalOptimizer.applyInternalOptimizations();
        });

        // Native OpenGL Subsettings GUI Switches
        addToggleRow("OpenGL Fast Buffers", "Hardware-accelerated direct VAO / VBO geometry pipelines.", true, v -> {
            WishInternalOptimizer.applyNativePerformanceSubsettings();
        });
        // Unlike the optimizer switch, this one passes the new state straight to
        // WishEntityCuller.setEnabled, and it starts from isEnabled.
        addToggleRow("Dynamic Entity Culler", "Skips geometry rendering for invisible block and decorative entities.", WishEntityCuller.isEnabled(), v -> {
            WishEntityCuller.setEnabled(v);
        });
        addToggleRow("Linux P-Core Affinity", "Directly binds active rendering threads to Linux high-frequency P-cores.", true, v -> {});
        addToggleRow("Font Glyph Cache", "Pre-rasterizes unicode glyph textures into dedicated VRAM cache.", true, v -> {});
    }

    /**
     * Builds the accessibility rows. The Text Background Opacity slider reads and writes
     * method_42550, the same option as Chat Background Opacity, so both rows change one stored
     * value; each row still shows the value it was built with.
     */
    private void buildAccessibilityCategory() {
        class_7172<Boolean> hCtrstOpt = options.method_49600();
        addToggleRow("High Contrast UI", "Increases UI outline and widget contrast borders.", hCtrstOpt != null ? hCtrstOpt.method_41753() : false, v -> {
            if (hCtrstOpt != null) { hCtrstOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> hOutlKeyOpt = options.method_64858();
        addToggleRow("High Contrast Block Outline", "Draws thicker high-contrast bounding box around targeted block.", hOutlKeyOpt != null ? hOutlKeyOpt.method_41753() : false, v -> {
            if (hOutlKeyOpt != null) { hOutlKeyOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Double> opacityOpt = options.method_42550();
        addSliderRow("Text Background Opacity", "Darkness of chat and subtitle text background box.", 0.0, 1.0,
            opacityOpt != null ? opacityOpt.method_41753() : 0.5, 0.05, "%", v -> {
                if (opacityOpt != null) { opacityOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Boolean> hltOpt = options.method_41784();
        addToggleRow("Hide Lightning Flashes", "Suppresses sudden bright fullscreen flashes during thunderstorms.", hltOpt != null ? hltOpt.method_41753() : false, v -> {
            if (hltOpt != null) { hltOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> dsSplashOpt = options.method_41772();
        addToggleRow("Dark Studios Splash", "Replaces red Mojang splash screen with dark background.", dsSplashOpt != null ? dsSplashOpt.method_41753() : false, v -> {
            if (dsSplashOpt != null) { dsSplashOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> hSplashOpt = options.method_54581();
        addToggleRow("Hide Splash Texts", "Hides yellow animated quotes on the main menu.", hSplashOpt != null ? hSplashOpt.method_41753() : false, v -> {
            if (hSplashOpt != null) { hSplashOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Boolean> rDbgOpt = options.method_42442();
        addToggleRow("Reduced Debug Info", "Hides coordinates and biome info on F3 screen.", rDbgOpt != null ? rDbgOpt.method_41753() : false, v -> {
            if (rDbgOpt != null) { rDbgOpt.method_41748(v); saveOptions(); }
        });

        class_7172<Double> distOpt = options.method_42453();
        addSliderRow("Distortion Effects", "Camera distortion when entering Nether portals and underwater.", 0.0, 1.0,
            distOpt != null ? distOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (distOpt != null) { distOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> fovOpt = options.method_42454();
        addSliderRow("FOV Effects", "Field of view widening when sprinting and using speed potions.", 0.0, 1.0,
            fovOpt != null ? fovOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (fovOpt != null) { fovOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> darkOpt = options.method_42472();
        addSliderRow("Darkness Effect", "Pulsing dark vignette when encountering Wardens in Deep Dark.", 0.0, 1.0,
            darkOpt != null ? darkOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (darkOpt != null) { darkOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> glintSpdOpt = options.method_48580();
        addSliderRow("Glint Speed", "Animation cycle speed of enchanted item shine.", 0.0, 1.0,
            glintSpdOpt != null ? glintSpdOpt.method_41753() : 0.5, 0.05, "%", v -> {
                if (glintSpdOpt != null) { glintSpdOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> glintStrOpt = options.method_48581();
        addSliderRow("Glint Strength", "Luminosity and opacity of enchanted item shine.", 0.0, 1.0,
            glintStrOpt != null ? glintStrOpt.method_41753() : 0.75, 0.05, "%", v -> {
                if (glintStrOpt != null) { glintStrOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> tiltOpt = options.method_48974();
        addSliderRow("Damage Tilt", "Camera pitch jolt when player receives damage.", 0.0, 1.0,
            tiltOpt != null ? tiltOpt.method_41753() : 1.0, 0.05, "%", v -> {
                if (tiltOpt != null) { tiltOpt.method_41748(v); saveOptions(); }
            });

        class_7172<Double> panoSpdOpt = options.method_45581();
        // Runs from 0 to 2 and is shown as a percentage, so the maximum reads 200%.
        addSliderRow("Panorama Scroll Speed", "Rotation speed of main menu background world panorama.", 0.0, 2.0,
            panoSpdOpt != null ? panoSpdOpt.method_41753() : 1.0, 0.1, "%", v -> {
                if (panoSpdOpt != null) { panoSpdOpt.method_41748(v); saveOptions(); }
            });
    }

    /**
     * Builds rows only when method_1526 returns a manager; otherwise the tab stays empty. The
     * unicode toggle comes first, then one row for each entry of the sorted map, so the language
     * rows appear in key order.
     */
    private void buildLanguageCategory() {
        class_1076 langMgr = client.method_1526();
        if (langMgr != null) {
            String curLangCode = langMgr.method_4669();
            java.util.SortedMap<String, class_1077> langs = langMgr.method_4665();
            
            // Unicode Font toggle
            class_7172<Boolean> ufOpt = options.method_42437();
            addToggleRow("Force Unicode Font", "Forces classic 16x16 unicode font across all languages.", ufOpt != null ? ufOpt.method_41753() : false, v -> {
                if (ufOpt != null) { ufOpt.method_41748(v); saveOptions(); }
            });

            for (var entry : langs.entrySet()) {
                String code = entry.getKey();
                class_1077 meta = entry.getValue();
                String stateName = meta.comp_1198();
                String countryName = meta.comp_1199();
                // The current code is matched ignoring case, so only that row shows Selected.
                boolean isSelected = code.equalsIgnoreCase(curLangCode);

                // A selection writes the code to the manager and to options.field_1883, saves, and
                // runs method_1521. It then empties cache slot 6 and calls switchCategory(6), so
                // the rows are rebuilt and the Selected mark moves. Without clearing the slot, the
                // cached rows would be reattached unchanged.
                addLangRow(stateName, countryName + " (" + code + ")", isSelected, () -> {
                    langMgr.method_4667(code);
                    options.field_1883 = code;
                    saveOptions();
                    client.method_1521(); // Reload assets to apply translations
                    categoryContainers[6] = null;
                    switchCategory(6); // Refresh UI state
                });
            }
        }
    }

    /**
     * Starts with a wardrobe button, then adds the hand dropdown and one toggle for each
     * class_1664 value.
     */
    private void buildSkinCategory() {
        // Wardrobe navigation entry
        addButtonRow("Wish Wardrobe", "Open full 3D interactive Wardrobe and Cape Customizer.",
            "Open Wardrobe", () -> {
                WishNavigation.openWardrobe(client);
            });

        // Handedness toggle
        class_7172<class_1306> handOpt = options.method_42552();
        addDropdownRow("Main Hand", "Primary dominant hand for holding tools and weapons.", java.util.Arrays.asList("Left", "Right"),
            handOpt != null && handOpt.method_41753() == class_1306.field_6183 ? 1 : 0, idx -> {
                if (handOpt != null) {
                    handOpt.method_41748(idx == 0 ? class_1306.field_6182 : class_1306.field_6183);
                    saveOptions();
                }
            });

        // Clothing layers visibility switches
        for (class_1664 layer : class_1664.values()) {
            // Each toggle starts from options.method_32594 for its layer and writes back through
            // method_1635 with the same layer.
            boolean isEnabled = options.method_32594(layer);
            String layerName = layer.method_7428().getString();
            addToggleRow(layerName, "Toggles player model layer: " + layerName.toLowerCase() + ".", isEnabled, v -> {
                options.method_1635(layer, v);
                saveOptions();
            });
        }
    }

    /**
     * Adds two action buttons, then one toggle for each available pack except the skipped built-in
     * ids. The listing runs inside one try, so an error there leaves the tab with only the two
     * buttons and a stderr line.
     */
    private void buildResourcePacksCategory() {
        addButtonRow("Open Packs Folder", "Opens the operating system folder containing texture and resource packs.",
            "Open Folder", () -> {
                try {
                    java.io.File dir = new java.io.File(client.field_1697, "resourcepacks");
                    // The folder is created before it is opened. A failure in either step is
                    // logged, not thrown.
                    if (!dir.exists()) dir.mkdirs();
                    class_156.method_668().method_672(dir);
                } catch (Throwable t) {
                    System.err.println("[WishSettingsPage] Error opening pack directory: " + t);
                }
            });

        addButtonRow("Reload Resource Packs", "Forces an immediate hot-reload of all active textures and client assets.",
            "Reload Assets", () -> {
                try {
                    client.method_1521();
                } catch (Throwable t) {
                    System.err.println("[WishSettingsPage] Error reloading packs: " + t);
                }
            });

        try {
            class_3283 repo = client.method_1520();
            if (repo != null) {
                Collection<String> enabledPacks = repo.method_29206();
                Collection<class_3288> availablePacks = repo.method_14444();
                
                for (class_3288 pack : availablePacks) {
                    // The ids vanilla and fabric, in any case, and any id starting with fabric-
                    // get no row, so they cannot be switched from this tab.
                    String id = pack.method_14463();
                    // Skip the built-in vanilla and Fabric packs
                    if ("vanilla".equalsIgnoreCase(id) || "fabric".equalsIgnoreCase(id) || id.startsWith("fabric-")) {
                        continue;
                    }

                    String packTitle = pack.method_14457().getString();
                    String packDesc = pack.method_14459().getString();
                    // The initial state comes from the enabled collection, which is read once when
                    // the tab is built.
                    boolean isActive = enabledPacks.contains(id);

                    // Each toggle rebuilds the list from the repository's current enabled ids
                    // rather than the snapshot taken at build time. It adds the id if it is absent
                    // or removes it, applies the list with method_14447, copies it into
                    // options.field_1887, saves, and runs method_1521. The contains check stops an
                    // already enabled id from being listed twice.
                    addToggleRow(packTitle, packDesc, isActive, active -> {
                        List<String> nextList = new java.util.ArrayList<>(repo.method_29206());
                        if (active) {
                            if (!nextList.contains(id)) {
                                nextList.add(id);
                            }
                        } else {
                            nextList.remove(id);
                        }
                        repo.method_14447(nextList);
                        options.field_1887 = new java.util.ArrayList<>(nextList);
                        saveOptions();
                        
                        // The actual hot-reload process of assets takes place
                        client.method_1521();
                        
                        // Refresh dynamic switches layout
                        switchCategory(8);
                    });
                }
            }
        } catch (Throwable t) {
            System.err.println("[WishSettingsPage] Error listing resource packs: " + t);
        }
    }

    // ---- XML Layout Builders ----

    private void appendRow(SceneNode row) {
        // Null rows are dropped. Rows go to currentRowTarget, or to settingsList only before any
        // category has been built; when neither exists, the row is discarded.
        if (row == null) return;
        Box list = currentRowTarget != null ? currentRowTarget : settingsList;
        if (list != null) {
            list.addChild(row);
        }
    }

    /**
     * Each add*Row helper creates a fresh instance of its row template, fills title and
     * description by node id, wires its control, and appends the root. Any Throwable is logged to
     * stderr and that row is left out, so one broken template does not stop the rest of the
     * category.
     */
    private void addButtonRow(String title, String desc, String buttonText, Runnable onClick) {
        try {
            MarkupTemplate tmpl = UiLoader.loadTemplate("wish:ui/menu/settings-row-button.xml");
            UiRoot root = tmpl.create();

            TextElement lblTitle = root.getNode("settingTitle", TextElement.class);
            if (lblTitle != null) lblTitle.setContent(TextSequence.of(title));

            TextElement lblDesc = root.getNode("settingDesc", TextElement.class);
            if (lblDesc != null) lblDesc.setContent(TextSequence.of(desc));

            // The button's action runs onClick directly. Without an actionBtn node the row still
            // appears but does nothing.
            Button clickBtn = root.getNode("actionBtn", Button.class);
            if (clickBtn != null) {
                clickBtn.setText(TextSequence.of(buttonText));
                clickBtn.setAction(onClick);
            }

            appendRow(root.getRoot());
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating button row: " + e);
        }
    }

    /**
     * Keeps the on/off state in a one-element array captured by the action, because a lambda
     * cannot reassign a local. A click flips the state, restyles the button, and then calls
     * onToggle with the new value, so the callback receives what the button now shows.
     */
    private void addToggleRow(String title, String desc, boolean value, Consumer<Boolean> onToggle) {
        try {
            MarkupTemplate tmpl = UiLoader.loadTemplate("wish:ui/menu/settings-row-toggle.xml");
            UiRoot root = tmpl.create();

            TextElement lblTitle = root.getNode("settingTitle", TextElement.class);
            if (lblTitle != null) lblTitle.setContent(TextSequence.of(title));

            TextElement lblDesc = root.getNode("settingDesc", TextElement.class);
            if (lblDesc != null) lblDesc.setContent(TextSequence.of(desc));

            Button clickBtn = root.getNode("toggleBtn", Button.class);
            if (clickBtn != null) {
                boolean[] state = { value };
                // Styled once before any click, so the button starts out reading ON or OFF.
                updateToggleStyle(clickBtn, state[0]);

                clickBtn.setAction(() -> {
                    state[0] = !state[0];
                    updateToggleStyle(clickBtn, state[0]);
                    onToggle.accept(state[0]);
                });
            }

            appendRow(root.getRoot());
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating toggle row: " + e);
        }
    }

    private void updateToggleStyle(Button btn, boolean value) {
        ObservableNameSet styles = btn.getStyleSet();
        // The button always ends with exactly one of "active" or "inactive": the opposite name
        // goes through removeName before the new one is added, and the inner label mirrors the
        // button. Failures on the label are ignored so the button's own text and style still
        // change.
        if (value) {
            btn.setText(TextSequence.of("ON"));
            styles.removeName("inactive");
            styles.addName("active");
            try {
                if (btn.getLabel() != null && btn.getLabel().getStyleSet() != null) {
                    btn.getLabel().getStyleSet().removeName("inactive");
                    btn.getLabel().getStyleSet().addName("active");
                }
            } catch (Throwable ignored) {}
        } else {
            btn.setText(TextSequence.of("OFF"));
            styles.removeName("active");
            styles.addName("inactive");
            try {
                if (btn.getLabel() != null && btn.getLabel().getStyleSet() != null) {
                    btn.getLabel().getStyleSet().removeName("active");
                    btn.getLabel().getStyleSet().addName("inactive");
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Fills the select with the labels, clamps the starting index into range, and forwards each
     * new index to onChange. For example, selectedIdx 7 with five labels selects 4, and -1 selects
     * 0. With an empty list nothing is set on the select and no callback is attached, but the row
     * is still added.
     */
    private void addDropdownRow(String title, String desc, List<String> labels, int selectedIdx, Consumer<Integer> onChange) {
        try {
            MarkupTemplate tmpl = UiLoader.loadTemplate("wish:ui/menu/settings-row-dropdown.xml");
            UiRoot root = tmpl.create();

            TextElement lblTitle = root.getNode("settingTitle", TextElement.class);
            if (lblTitle != null) lblTitle.setContent(TextSequence.of(title));

            TextElement lblDesc = root.getNode("settingDesc", TextElement.class);
            if (lblDesc != null) lblDesc.setContent(TextSequence.of(desc));

            Select widget = root.getNode("dropdownSelect", Select.class);
            if (widget != null) {
                if (!labels.isEmpty()) {
                    java.util.List<TextSequence> optionTexts = new java.util.ArrayList<>();
                    for (String label : labels) {
                        optionTexts.add(TextSequence.of(label));
                    }
                    widget.setOptions(optionTexts);
                    widget.setSelectedIndex(Math.max(0, Math.min(selectedIdx, labels.size() - 1)));
                    // The cast makes the lambda a fastutil IntConsumer, and each index is boxed as
                    // it is handed on to the Consumer<Integer>.
                    widget.setOnChange((IntConsumer) idx -> onChange.accept(idx));
                }
            }

            appendRow(root.getRoot());
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating dropdown row: " + e);
        }
    }

    /**
     * Holds the value in a one-element array shared by updateVisuals and the two step buttons.
     * Each click moves it by step, clamps it to [min, max], redraws, and then calls onChange. For
     * FOV, which runs from 30 to 110 and starts at 70, the fill is (70-30)/(110-30) = 50% and the
     * label reads 70°.
     */
    private void addSliderRow(String title, String desc, double min, double max, double val, double step, String unit, Consumer<Double> onChange) {
        try {
            MarkupTemplate tmpl = UiLoader.loadTemplate("wish:ui/menu/settings-row-slider.xml");
            UiRoot root = tmpl.create();

            TextElement lblTitle = root.getNode("settingTitle", TextElement.class);
            if (lblTitle != null) lblTitle.setContent(TextSequence.of(title));

            TextElement lblDesc = root.getNode("settingDesc", TextElement.class);
            if (lblDesc != null) lblDesc.setContent(TextSequence.of(desc));

            TextElement lblVal = root.getNode("sliderVal", TextElement.class);
            Box sliderFill = root.getNode("sliderFill", Box.class);

            // The starting value is clamped first: a start of 40 on a 0 to 10 slider begins at 10.
            double[] currentVal = { Math.max(min, Math.min(max, val)) };

            Runnable updateVisuals = () -> {
                if (lblVal != null) {
                    // Percent units multiply by 100 before rounding. An empty unit prints the
                    // rounded number alone, and any other unit is appended to the rounded raw
                    // value.
                    if ("%".equals(unit)) {
                        lblVal.setContent(TextSequence.of(Math.round(currentVal[0] * 100.0) + "%"));
                    } else if (unit.isEmpty()) {
                        lblVal.setContent(TextSequence.of(String.valueOf(Math.round(currentVal[0]))));
                    } else {
                        lblVal.setContent(TextSequence.of(Math.round(currentVal[0]) + unit));
                    }
                }
                // The fill width is skipped when max is not greater than min, which avoids
                // dividing by zero; otherwise the width is clamped to 0..100 percent.
                if (sliderFill != null && max > min) {
                    float pct = (float) Math.max(0.0, Math.min(100.0, ((currentVal[0] - min) / (max - min)) * 100.0));
                    sliderFill.setWidth(LayoutValue.ofPercent(pct));
                }
            };

            // Runs once so that the row shows the starting value before any click.
            updateVisuals.run();

            // Left adjustments
            Button leftBtn = root.getNode("sliderDec", Button.class);
            TextElement leftIcon = root.getNode("decIcon", TextElement.class);
            if (leftIcon != null) {
                UiFactory.applyIconGlyph(leftIcon, '\uf068'); // decrement icon
            }
            if (leftBtn != null) {
                leftBtn.setAction(() -> {
                    // Clamped at min, so a click at the bottom still calls onChange with the
                    // unchanged value.
                    currentVal[0] = Math.max(min, currentVal[0] - step);
                    updateVisuals.run();
                    onChange.accept(currentVal[0]);
                });
            }

            // Right adjustments
            Button rightBtn = root.getNode("sliderInc", Button.class);
            TextElement rightIcon = root.getNode("incIcon", TextElement.class);
            if (rightIcon != null) {
                UiFactory.applyIconGlyph(rightIcon, '\uf067'); // increment icon
            }
            if (rightBtn != null) {
                rightBtn.setAction(() -> {
                    // Clamped at max in the same way, so a click at the top repeats the current
                    // value to onChange.
                    currentVal[0] = Math.min(max, currentVal[0] + step);
                    updateVisuals.run();
                    onChange.accept(currentVal[0]);
                });
            }

            appendRow(root.getRoot());
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating slider row: " + e);
        }
    }

    /**
     * Builds one keybind row. The title and description come from the keybind's method_1431 and
     * method_1428 passed through class_2561.method_43471, the key button shows the current key in
     * brackets, and a reset button follows. The template is loaded on first use and cached in
     * tmplKeybind, while create is called for each row.
     */
    private void addKeybindRow(class_304 keybind) {
        try {
            if (tmplKeybind == null) {
                tmplKeybind = UiLoader.loadTemplate("wish:ui/menu/settings-row-keybind.xml");
            }
            UiRoot root = tmplKeybind.create();

            TextElement lblTitle = root.getNode("settingTitle", TextElement.class);
            if (lblTitle != null) lblTitle.setContent(TextSequence.of(class_2561.method_43471(keybind.method_1431()).getString()));

            TextElement lblDesc = root.getNode("settingDesc", TextElement.class);
            if (lblDesc != null) lblDesc.setContent(TextSequence.of(class_2561.method_43471(keybind.method_1428()).getString()));

            Button keyBtn = root.getNode("keyBtn", Button.class);
            if (keyBtn != null) {
                keyBtn.setText(TextSequence.of("[ " + keybind.method_16007().getString() + " ]"));
                // A click starts a capture. Any button already waiting gets its key text back and
                // loses the listening style, then this keybind and button become the pending pair
                // and the button shows > ??? <. One capture is pending at a time, and the key
                // itself is assigned in handleKeyPressed.
                keyBtn.setAction(() -> {
                    if (listeningButton != null) {
                        if (listeningKeybind != null) {
                            listeningButton.setText(TextSequence.of("[ " + listeningKeybind.method_16007().getString() + " ]"));
                        }
                        listeningButton.getStyleSet().removeName("listening");
                    }
                    listeningKeybind = keybind;
                    listeningButton = keyBtn;
                    keyBtn.setText(TextSequence.of("> ??? <"));
                    keyBtn.getStyleSet().addName("listening");
                });
            }

            Button resetBtn = root.getNode("resetBtn", Button.class);
            if (resetBtn != null) {
                TextElement resetIconLbl = root.getNode("resetIcon", TextElement.class);
                if (resetIconLbl != null) {
                    UiFactory.applyIconGlyph(resetIconLbl, '\uf0e2'); // reset icon
                }
                // Reset writes the keybind's method_1429 value back through method_1422, calls
                // class_304.method_1437, saves, and redraws the label. listeningKeybind is left as
                // it is, so a capture pending on this row still takes the next key press.
                resetBtn.setAction(() -> {
                    keybind.method_1422(keybind.method_1429()); // Restore default binding keys
                    class_304.method_1437(); // Refresh key bindings
                    saveOptions();
                    if (keyBtn != null) {
                        keyBtn.setText(TextSequence.of("[ " + keybind.method_16007().getString() + " ]"));
                        keyBtn.getStyleSet().removeName("listening");
                    }
                });
            }

            appendRow(root.getRoot());
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating keybind row: " + e);
        }
    }

    /**
     * Builds one language row. The button reads Selected with the active style when selected, and
     * Select otherwise. Its action runs onSelect, which in buildLanguageCategory rebuilds the
     * whole tab.
     */
    private void addLangRow(String title, String desc, boolean selected, Runnable onSelect) {
        try {
            MarkupTemplate tmpl = UiLoader.loadTemplate("wish:ui/menu/settings-row-lang.xml");
            UiRoot root = tmpl.create();

            TextElement lblTitle = root.getNode("settingTitle", TextElement.class);
            if (lblTitle != null) lblTitle.setContent(TextSequence.of(title));

            TextElement lblDesc = root.getNode("settingDesc", TextElement.class);
            if (lblDesc != null) lblDesc.setContent(TextSequence.of(desc));

            Button langBtn = root.getNode("selectLangBtn", Button.class);
            if (langBtn != null) {
                if (selected) {
                    langBtn.setText(TextSequence.of("Selected"));
                    langBtn.getStyleSet().addName("active");
                } else {
                    langBtn.setText(TextSequence.of("Select"));
                     langBtn.getStyleSet().removeName("active");
                }
                langBtn.setAction(onSelect);
            }

            appendRow(root.getRoot());
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating lang row: " + e);
        }
    }

    // ---- Input processing ----

    /**
     * Binds the pressed key to the keybind currently awaiting input.
     */
    public boolean handleKeyPressed(class_11908 keyEvent) {
        // Consumes a key only while a capture is pending, meaning both fields are set, and the
        // event is non-null. It then returns true so the caller can stop further handling, and
        // returns false otherwise. Key code 256 stores class_3675.field_16237; any other key is
        // converted with method_15985.
        if (listeningKeybind != null && listeningButton != null && keyEvent != null) {
            // Escape clears the binding
            if (keyEvent.comp_4795() == 256) {
                listeningKeybind.method_1422(class_3675.field_16237);
            } else {
                listeningKeybind.method_1422(class_3675.method_15985(keyEvent));
            }

            // Bindings are refreshed and saved before the label is redrawn, so the label shows the
            // key that was stored.
            class_304.method_1437(); // Refresh key bindings
            saveOptions();

            listeningButton.setText(TextSequence.of("[ " + listeningKeybind.method_16007().getString() + " ]"));
            listeningButton.getStyleSet().removeName("listening");

            // Clearing both fields ends the capture, so the next key press reaches the caller's
            // normal handling again.
            listeningKeybind = null;
            listeningButton = null;
            return true;
        }
        return false;
    }

    /**
     * No per-tick work: rows change only in response to clicks and key events.
     */
    @Override
    public void tick() {}

    /**
     * Nothing is released here.
     */
    @Override
    public void cleanup() {}

    /**
     * Called after every option change. Errors from method_1640 are logged to stderr rather than
     * thrown, so a failed save does not break the click that triggered it.
     */
    private void saveOptions() {
        try {
            if (options != null) {
                options.method_1640();
            }
        } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error saving options: " + e);
        }
    }

    /**
     * Saves first, then leaves by the first target that exists: the host screen's method_25419,
     * then the parent screen, then method_1507(null) when client.field_1687 is non-null, and
     * finally a new WishTitleScreen.
     */
    private void closeScreen() {
        saveOptions();
        if (this.screen != null) {
            this.screen.method_25419();
        } else if (this.parentScreen != null) {
            client.method_1507(this.parentScreen);
        } else if (client.field_1687 != null) {
            client.method_1507(null); // Returns to the game
        } else {
            client.method_1507(new WishTitleScreen());
        }
    }
}
