/*
 * Builds the tabbed settings page with nine categories of option rows, a search across all
 * categories, and key rebinding. The constructor loads the page template and wires the header
 * controls. It then runs every category builder once with buildingIndexOnly set, so each add*Row
 * call records a search entry holding a lambda that repeats the call, instead of creating UI.
 * switchCategory later runs one builder for real, appends its rows into a per-category panel
 * through currentRowTarget, and caches that panel. onSearchChanged instead replays the matching
 * entries' lambdas into a results panel, and handleKeyPressed completes a rebind started by a
 * keybind row's button.
 */
package wish.client.ui.page;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.function.Consumer;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.WishTitleScreen;
import net.selvotro.feather.Select;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.MouseClickEvent;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.MarkupTemplate;
import net.selvotro.feather.ObservableNameSet;
import net.selvotro.feather.Button;
import net.selvotro.feather.LayoutValue;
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
import wish.client.optimization.WishPerformanceManager;
import wish.client.optimization.WishPerformanceMonitor;
import wish.client.optimization.WishTextCache;
import wish.client.ui.WishNavigation;

/**
 * Cached category panels and search entries both capture option values at the moment they were
 * built. Rebuilding, by nulling a categoryContainers slot or by clearing the search, is therefore
 * how a shown row picks up a value that changed elsewhere.
 */
public class WishSettingsPage extends RoutedPanel {
   private final class_437 screen;
   private final class_437 parentScreen;
   private final class_310 client;
   private final class_315 options;
   /**
    * Index of the shown category, stored clamped to 0..8. onSearchChanged returns to it when the
    * query is emptied, because search mode leaves it untouched.
    */
   private int activeCategory = 0;
   /**
    * Display titles indexed by category number. The order must match the switch in switchCategory,
    * the sequence in ensureSearchIndexBuilt and the three tab id arrays in bindHeaderAndControls,
    * so reordering one means reordering all of them.
    */
   private final String[] categoryNames = new String[]{
      "Video Settings",
      "Controls Settings",
      "Audio Settings",
      "Chat & Privacy",
      "Performance Settings",
      "Accessibility Settings",
      "Language Settings",
      "Skin Customization",
      "Resource Packs"
   };
   /**
    * Tab controls from the template, indexed like categoryNames. A slot stays null when the
    * template lacks that id, and every loop over this array checks for null.
    */
   private Box[] tabPanels = new Box[9];
   /**
    * Per-category cache of built panels. A null slot means the category is built fresh on the next
    * switchCategory. The language and resource-pack callbacks, and an emptied search, null slots
    * to force a rebuild from current option values.
    */
   private final Box[] categoryContainers = new Box[9];
   /**
    * Where appendRow puts new rows. It is set to the new category panel or to the search results
    * panel just before rows are generated into it.
    */
   private Box currentRowTarget = null;
   /**
    * Keybind row template, loaded by the first keybind row and reused by every later one.
    */
   private MarkupTemplate tmplKeybind = null;
   private TextElement categoryTitle;
   private Box settingsList;
   private Box backBtn;
   private Box doneBtn;
   private TextInput searchInput;
   private Button clearSearchBtn;
   /**
    * Trimmed query last acted on; empty means the category view is shown. onSearchChanged compares
    * against it to skip events that did not change the text.
    */
   private String currentSearchQuery = "";
   /**
    * Filled once by ensureSearchIndexBuilt. Each entry carries a lambda that re-runs the add*Row
    * call which produced it, with the arguments captured at that time.
    */
   private final List<WishSettingsSearchIndex.SettingEntry> searchEntries = new ArrayList<>();
   private boolean searchIndexBuilt = false;
   /**
    * listeningKeybind and listeningButton are set and cleared together. When both are non-null,
    * the next key press given to handleKeyPressed becomes the new binding for that key mapping.
    */
   private class_304 listeningKeybind = null;
   private Button listeningButton = null;
   /**
    * While true, every add*Row method registers a search entry and builds no UI; only
    * ensureSearchIndexBuilt sets it.
    */
   private boolean buildingIndexOnly = false;
   /**
    * Category number that registerIndexEntry stamps on each entry; only ensureSearchIndexBuilt
    * sets it, once before each builder.
    */
   private int indexCat = 0;
   /**
    * Extra search keys per row title, used when a row passes none. The keys of this map are the
    * exact titles passed to the row methods, so a row whose title changes silently loses its keys
    * and gets an empty array instead.
    */
   private static final Map<String, String[]> SETTING_MC_KEYS = createMcKeyMap();

   /**
    * Opens on the first category.
    */
   public WishSettingsPage(class_437 screen, class_437 parentScreen) {
      this(screen, parentScreen, 0);
   }

   /**
    * The steps below run in a fixed order. Header binding fills settingsList, tabPanels and
    * categoryTitle, which switchCategory needs. The index run must finish first, so that
    * buildingIndexOnly is false again when switchCategory builds the visible rows.
    */
   public WishSettingsPage(class_437 screen, class_437 parentScreen, int category) {
      super("Settings");
      this.screen = screen;
      this.parentScreen = parentScreen;
      this.client = class_310.method_1551();
      this.options = this.client.field_1690;
      // Out-of-range requests open an edge tab. For example, 12 becomes 8 and -3 becomes 0.
      this.activeCategory = Math.max(0, Math.min(category, 8));
      WishSettingsSearchIndex.ensureLoadedAsync(this.client);
      UiRoot root = UiLoader.loadTemplate("wish:ui/menu/settings.xml").instantiate(this);
      this.bindHeaderAndControls(root);
      this.ensureSearchIndexBuilt();
      this.switchCategory(this.activeCategory);
   }

   /**
    * Null boxes are ignored. Button boxes take the action directly. Any other box gets setInteractive(true) and
    * runs the action only for events that pass otf() and hkb() and do not pass gkf().
    */
   private void bindClickable(Box box, Runnable action) {
      // Null boxes, from ids missing in a template, are skipped here, so callers pass lookups
      // through without checking.
      if (box != null) {
         // Buttons take the action as their own click action. Other boxes must first be made
         // interactive and then listen to raw pointer presses.
         if (box instanceof Button) {
            ((Button)box).setAction(action);
         } else {
            box.setInteractive(true);
            box.observePointerPressed().subscribe(p -> {
               MouseClickEvent e = p;
               // Presses already flagged by isHandled() are ignored. Only a left-button press runs
               // the action, not a release and not another button.
               if (e.isHandled()) {
                  return;
               }

               if (e.isLeftButton() && e.isPress()) {
                  action.run();
               }
            });
         }
      }
   }

   /**
    * Fills the static header texts and binds the back, done, search, clear and tab controls. Every
    * node lookup is null-checked, so a template missing an id leaves that control inert rather
    * than failing the page.
    */
   private void bindHeaderAndControls(UiRoot root) {
      // The background image is hidden while client.field_1687 is set, and left as the template
      // has it otherwise.
      if (this.client.field_1687 != null) {
         Box bgImage = root.getNode("bgImage", Box.class);
         if (bgImage != null) {
            bgImage.setShown(false);
         }
      }

      TextElement settingsTitle = root.getNode("settingsTitle", TextElement.class);
      if (settingsTitle != null) {
         settingsTitle.setContent(TextSequence.of("Settings"));
      }

      TextElement settingsSubtitle = root.getNode("settingsSubtitle", TextElement.class);
      if (settingsSubtitle != null) {
         settingsSubtitle.setContent(TextSequence.of("Customize your Minecraft experience."));
      }

      this.backBtn = root.getNode("backBtn", Box.class);
      if (this.backBtn != null) {
         if (this.backBtn instanceof Button) {
            ((Button)this.backBtn).setText(TextSequence.of("Back"));
         }

         // Back and Done both go through closeScreen, so both run saveOptions before leaving.
         this.bindClickable(this.backBtn, this::closeScreen);
      }

      TextElement searchIcon = root.getNode("searchIcon", TextElement.class);
      if (searchIcon != null) {
         WishPageHelper.setGlyph(searchIcon, '\uf002');
      }

      this.clearSearchBtn = root.getNode("clearSearchBtn", Button.class);
      if (this.clearSearchBtn != null) {
         this.clearSearchBtn.setText(TextSequence.of("×"));
         // When a query was active, onSearchChanged("") drops the cached panels and restores the
         // active category. When no query was active it does nothing. Errors from insertText are
         // swallowed so that this reset still happens.
         this.bindClickable(this.clearSearchBtn, () -> {
            if (this.searchInput != null) {
               try {
                  this.searchInput.insertText("");
               } catch (Throwable var2x) {
               }
            }

            this.onSearchChanged("");
         });
      }

      // The clear button's lambda reads this field only when it is clicked, so binding the input
      // after the clear button is fine.
      this.searchInput = root.getNode("searchInput", TextInput.class);
      if (this.searchInput != null) {
         try {
            this.searchInput.setValue(TextInput.PLACEHOLDER, TextSequence.of("Search settings (all languages)..."));
            // Each key event re-reads the whole field value instead of using the event's data.
            // onSearchChanged then ignores events that leave the trimmed text unchanged.
            this.searchInput.observeKey().subscribe(given -> {
               String val = WishPageHelper.getInputValue(this.searchInput);
               this.onSearchChanged(val);
            });
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error binding searchInput: " + e);
         }
      }

      // The three arrays are parallel to each other and to categoryNames: index i belongs to
      // category i.
      String[] tabIds = new String[]{"tabVideo", "tabControls", "tabAudio", "tabChat", "tabPerformance", "tabAccessibility", "tabLanguage", "tabSkin", "tabResourcePacks"};
      String[] tabNames = new String[]{"Video", "Controls", "Audio", "Chat", "Performance", "Accessibility", "Language", "Skin", "Resource Packs"};
      String[] labelIds = new String[]{"lblVideo", "lblControls", "lblAudio", "lblChat", "lblPerformance", "lblAccessibility", "lblLanguage", "lblSkin", "lblResourcePacks"};

      for (int i = 0; i < tabIds.length; i++) {
         // Copied into a final local so that each tab's lambda captures its own index rather than
         // the loop variable.
         final int tab = i;
         Box tabPanel = root.getNode(tabIds[i], Box.class);
         this.tabPanels[i] = tabPanel;
         if (tabPanel != null) {
            if (tabPanel instanceof Button) {
               ((Button)tabPanel).setText(TextSequence.of(tabNames[i]));
            }

            this.bindClickable(tabPanel, () -> this.switchCategory(tab));
         }

         TextElement tabLabel = root.getNode(labelIds[i], TextElement.class);
         if (tabLabel != null) {
            tabLabel.setContent(TextSequence.of(tabNames[i]));
         }
      }

      this.categoryTitle = root.getNode("categoryTitle", TextElement.class);
      this.settingsList = root.getNode("settingsList", Box.class);
      this.doneBtn = root.getNode("doneBtn", Box.class);
      if (this.doneBtn != null) {
         if (this.doneBtn instanceof Button) {
            ((Button)this.doneBtn).setText(TextSequence.of("Done"));
         }

         this.bindClickable(this.doneBtn, this::closeScreen);
      }
   }

   /**
    * Shows one category. It cancels any pending key rebind, leaves search mode, marks the tab and
    * title, then either builds the panel or re-attaches the cached one.
    */
   public void switchCategory(int category) {
      // Only the stored field is clamped here. The tab loop, the title and the cache lookups below
      // use the raw argument, so it must already be in 0..8; every call in this class passes such
      // a value.
      this.activeCategory = Math.max(0, Math.min(category, 8));
      // A pending rebind is abandoned: its button gets its current key text back and loses the
      // listening style before both fields are cleared.
      if (this.listeningButton != null && this.listeningKeybind != null) {
         this.listeningButton.setText(TextSequence.of("[ " + this.listeningKeybind.method_16007().getString() + " ]"));
         this.listeningButton.getStyleSet().removeName("listening");
      }
      this.listeningKeybind = null;
      this.listeningButton = null;
      // Leaving search mode resets the stored query directly instead of going through
      // onSearchChanged, so no second rebuild starts from here.
      if (!this.currentSearchQuery.isEmpty()) {
         this.currentSearchQuery = "";
         if (this.searchInput != null) {
            try {
               this.searchInput.insertText("");
            } catch (Throwable e) {
            }
         }

         if (this.clearSearchBtn != null) {
            this.clearSearchBtn.getStyleSet().removeName("visible");
         }
      }

      for (int i = 0; i < this.tabPanels.length; i++) {
         if (this.tabPanels[i] != null) {
            ObservableNameSet style = this.tabPanels[i].getStyleSet();
            if (i == category) {
               style.addName("active");
            } else {
               style.removeName("active");
            }
         }
      }

      if (this.categoryTitle != null && category < this.categoryNames.length) {
         this.categoryTitle.setContent(TextSequence.of(this.categoryNames[category]));
      }

      if (this.settingsList != null) {
         // Detaching all children first keeps only one panel in the list at a time. A cached panel
         // keeps its rows while detached.
         this.settingsList.removeAllChildren();
         // On the first visit, a new panel is attached before the builder runs and is set as
         // currentRowTarget, so every appendRow from the builder lands in it.
         if (this.categoryContainers[category] == null) {
            Box panel = new Box("catPanel_" + category);
            panel.getStyleSet().addName("settings-cat-container");
            this.settingsList.addChild(panel);
            this.categoryContainers[category] = panel;
            this.currentRowTarget = panel;
            switch (category) {
               case 0:
                  this.buildVideoCategory();
                  break;
               case 1:
                  this.buildControlsCategory();
                  break;
               case 2:
                  this.buildAudioCategory();
                  break;
               case 3:
                  this.buildChatCategory();
                  break;
               case 4:
                  this.buildPerformanceCategory();
                  break;
               case 5:
                  this.buildAccessibilityCategory();
                  break;
               case 6:
                  this.buildLanguageCategory();
                  break;
               case 7:
                  this.buildSkinCategory();
                  break;
               case 8:
                  this.buildResourcePacksCategory();
            }
         } else {
            // Later visits re-attach the cached panel without reading the options again, so it
            // shows the values from when it was built.
            this.settingsList.addChild(this.categoryContainers[category]);
         }
      }
   }

   /**
    * Runs on each search field key event and on the clear button. A non-empty query replaces the
    * list with a results panel; an empty query returns to the category view.
    */
   private void onSearchChanged(String query) {
      String trimmed = query != null ? query.trim() : "";
      // Only a change in the trimmed text does anything. For example, typing a trailing space
      // after "fov" still gives "fov" and is ignored.
      if (!trimmed.equals(this.currentSearchQuery)) {
         this.currentSearchQuery = trimmed;
         if (this.clearSearchBtn != null) {
            if (trimmed.isEmpty()) {
               this.clearSearchBtn.getStyleSet().removeName("visible");
            } else {
               this.clearSearchBtn.getStyleSet().addName("visible");
            }
         }

         // Clearing drops every cached panel, so the category view is rebuilt from current option
         // values, including values changed through search result rows.
         if (trimmed.isEmpty()) {
            Arrays.fill(this.categoryContainers, null);
            // switchCategory sees the already emptied currentSearchQuery, so it does not touch the
            // field or the clear button again.
            this.switchCategory(this.activeCategory);
         } else {
            // The constructor has already built the index, so this call normally returns at once.
            this.ensureSearchIndexBuilt();

            // No tab is marked active while results are shown.
            for (Box panel : this.tabPanels) {
               if (panel != null) {
                  panel.getStyleSet().removeName("active");
               }
            }

            List<WishSettingsSearchIndex.SearchResult> results = WishSettingsSearchIndex.search(this.searchEntries, trimmed, 45);
            if (this.categoryTitle != null) {
               this.categoryTitle.setContent(TextSequence.of("Search Results (" + results.size() + ")"));
            }

            if (this.settingsList != null) {
               this.settingsList.removeAllChildren();
               Box resultsPanel = new Box("searchResultsPanel");
               resultsPanel.getStyleSet().addName("settings-cat-container");
               this.settingsList.addChild(resultsPanel);
               // Results are appended through currentRowTarget, so the replayed row lambdas below
               // land in this panel.
               this.currentRowTarget = resultsPanel;
               if (results.isEmpty()) {
                  Box emptyBox = new Box("searchEmptyBox");
                  emptyBox.getStyleSet().addName("settings-search-empty");
                  emptyBox.addChild(new TextElement(TextSequence.of("No settings matched \"" + trimmed + "\". Try another term or language."), false));
                  resultsPanel.addChild(emptyBox);
               } else {
                  // Each rowBuilder calls its add*Row method again, now with buildingIndexOnly
                  // false, so it creates the real row with the title, callback and initial value
                  // captured at index time. A failing row is logged and skipped without hiding the
                  // rest.
                  for (WishSettingsSearchIndex.SearchResult result : results) {
                     try {
                        result.entry.rowBuilder.run();
                     } catch (Throwable e) {
                        System.err.println("[WishSettingsPage] Error rendering search result '" + result.entry.title + "': " + e);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Runs every category builder once in index mode. searchIndexBuilt is set before building, so a
    * second call does nothing, even after a failure part way through. The finally block ensures
    * later builder calls create UI again even if one builder throws.
    */
   private void ensureSearchIndexBuilt() {
      if (!this.searchIndexBuilt) {
         this.searchIndexBuilt = true;
         this.searchEntries.clear();
         this.buildingIndexOnly = true;

         try {
            // indexCat is set before each builder so that registerIndexEntry labels its entries
            // with that category. The sequence follows categoryNames.
            this.indexCat = 0;
            this.buildVideoCategory();
            this.indexCat = 1;
            this.buildControlsCategory();
            this.indexCat = 2;
            this.buildAudioCategory();
            this.indexCat = 3;
            this.buildChatCategory();
            this.indexCat = 4;
            this.buildPerformanceCategory();
            this.indexCat = 5;
            this.buildAccessibilityCategory();
            this.indexCat = 6;
            this.buildLanguageCategory();
            this.indexCat = 7;
            this.buildSkinCategory();
            this.indexCat = 8;
            this.buildResourcePacksCategory();
         } finally {
            this.buildingIndexOnly = false;
         }
      }
   }

   /**
    * Maps each row title to its search keys. The same key can appear under two titles, as with the
    * two background opacity rows that edit one option.
    */
   private static Map<String, String[]> createMcKeyMap() {
      Map<String, String[]> map = new HashMap<>();
      map.put("Field of View (FOV)", new String[]{"options.fov", "options.fov.min", "options.fov.max"});
      map.put("World Difficulty", new String[]{"options.difficulty", "difficulty.lock.title"});
      map.put("Graphics Quality", new String[]{"options.graphics", "options.graphics.fast", "options.graphics.fancy", "options.graphics.fabulous"});
      map.put("Render Distance", new String[]{"options.renderDistance"});
      map.put("Simulation Distance", new String[]{"options.simulationDistance"});
      map.put("Smooth Lighting", new String[]{"options.ao"});
      map.put("VSync", new String[]{"options.vsync"});
      map.put("Max Framerate", new String[]{"options.framerateLimit", "options.framerateLimit.max"});
      map.put("View Bobbing", new String[]{"options.viewBobbing"});
      map.put("GUI Scale", new String[]{"options.guiScale", "options.guiScale.auto"});
      map.put("Brightness", new String[]{"options.gamma", "options.gamma.min", "options.gamma.max"});
      map.put("Particles", new String[]{"options.particles"});
      map.put("Fullscreen", new String[]{"options.fullscreen"});
      map.put("Entity Distance", new String[]{"options.entityDistanceScaling"});
      map.put("Entity Shadows", new String[]{"options.entityShadows"});
      map.put("Clouds", new String[]{"options.renderClouds"});
      map.put("Cloud Distance", new String[]{"options.cloudRange"});
      map.put("Biome Blend", new String[]{"options.biomeBlendRadius"});
      map.put("Mipmap Levels", new String[]{"options.mipmapLevels"});
      map.put("Attack Indicator", new String[]{"options.attackIndicator"});
      map.put("Autosave Indicator", new String[]{"options.autosaveIndicator"});
      map.put("Cutout Leaves", new String[]{"options.cutoutLeaves"});
      map.put("Vignette", new String[]{"options.vignette"});
      map.put("Weather Radius", new String[]{"options.weatherRadius"});
      map.put("Menu Blur", new String[]{"options.menuBackgroundBlurriness"});
      map.put("Chunk Fade Speed", new String[]{"options.chunkFade"});
      map.put("Mouse Sensitivity", new String[]{"options.sensitivity"});
      map.put("Invert Mouse Y", new String[]{"options.invertMouse"});
      map.put("Invert Mouse X", new String[]{"options.invertMouseX"});
      map.put("Raw Mouse Input", new String[]{"options.rawMouseInput"});
      map.put("Scroll Sensitivity", new String[]{"options.mouseWheelSensitivity"});
      map.put("Discrete Scrolling", new String[]{"options.discrete_mouse_scroll"});
      map.put("Auto-Jump", new String[]{"options.autoJump"});
      map.put("Operator Items Tab", new String[]{"options.operatorItemsTab"});
      map.put("Touchscreen Mode", new String[]{"options.touchscreen"});
      map.put("Double-Tap Sprint Window", new String[]{"options.sprintWindow"});
      map.put("Master Volume", new String[]{"soundCategory.master"});
      map.put("Music Volume", new String[]{"soundCategory.music"});
      map.put("Jukebox / Note Blocks", new String[]{"soundCategory.record"});
      map.put("Weather Volume", new String[]{"soundCategory.weather"});
      map.put("Blocks Volume", new String[]{"soundCategory.block"});
      map.put("Hostile Creatures", new String[]{"soundCategory.hostile"});
      map.put("Friendly Creatures", new String[]{"soundCategory.neutral"});
      map.put("Players Volume", new String[]{"soundCategory.player"});
      map.put("Ambient / Environment", new String[]{"soundCategory.ambient"});
      map.put("Voice / Speech", new String[]{"soundCategory.voice"});
      map.put("Directional Audio (HRTF)", new String[]{"options.directionalAudio"});
      map.put("Show Subtitles", new String[]{"options.showSubtitles"});
      map.put("Chat Visibility", new String[]{"options.chat.visibility"});
      map.put("Chat Colors", new String[]{"options.chat.color"});
      map.put("Web Links", new String[]{"options.chat.links"});
      map.put("Prompt on Web Links", new String[]{"options.chat.links.prompt"});
      map.put("Chat Text Opacity", new String[]{"options.chat.opacity"});
      map.put("Chat Background Opacity", new String[]{"options.accessibility.text_background_opacity"});
      map.put("Chat Scale", new String[]{"options.chat.scale"});
      map.put("Line Spacing", new String[]{"options.chat.line_spacing"});
      map.put("Chat Width", new String[]{"options.chat.width"});
      map.put("Focused Height", new String[]{"options.chat.height.focused"});
      map.put("Unfocused Height", new String[]{"options.chat.height.unfocused"});
      map.put("Chat Delay", new String[]{"options.chat.delay_instant"});
      map.put("Only Show Secure Chat", new String[]{"options.onlyShowSecureChat"});
      map.put("Chunk Update Priority", new String[]{"options.prioritizeChunkUpdates"});
      map.put("Background FPS Limiter", new String[]{"options.inactivityFpsLimit"});
      map.put("High Contrast UI", new String[]{"options.accessibility.high_contrast"});
      map.put("High Contrast Block Outline", new String[]{"options.accessibility.high_contrast_block_outline"});
      map.put("Text Background Opacity", new String[]{"options.accessibility.text_background_opacity"});
      map.put("Hide Lightning Flashes", new String[]{"options.hideLightningFlashes"});
      map.put("Dark Studios Splash", new String[]{"options.darkMojangStudiosBackground"});
      map.put("Hide Splash Texts", new String[]{"options.hideSplashTexts"});
      map.put("Reduced Debug Info", new String[]{"options.reducedDebugInfo"});
      map.put("Distortion Effects", new String[]{"options.screenEffectScale"});
      map.put("FOV Effects", new String[]{"options.fovEffectScale"});
      map.put("Darkness Effect", new String[]{"options.darknessEffectScale"});
      map.put("Glint Speed", new String[]{"options.glintSpeed"});
      map.put("Glint Strength", new String[]{"options.glintStrength"});
      map.put("Damage Tilt", new String[]{"options.damageTiltStrength"});
      map.put("Panorama Scroll Speed", new String[]{"options.panoramaSpeed"});
      map.put("Force Unicode Font", new String[]{"options.forceUnicodeFont"});
      map.put("Main Hand", new String[]{"options.mainHand"});
      map.put("Open Packs Folder", new String[]{"resourcePack.openFolder"});
      return map;
   }

   /**
    * An explicit mcKeys array wins; otherwise the title is looked up in SETTING_MC_KEYS. For
    * example, "Render Distance" gets {"options.renderDistance"}, while a title absent from the
    * map, such as "Optimization Profile", gets an empty array. An indexCat outside 0..8 labels the
    * entry "Settings".
    */
   private void registerIndexEntry(String title, String description, String[] mcKeys, Runnable rowBuilder) {
      String[] resolvedKeys = mcKeys != null ? mcKeys : SETTING_MC_KEYS.getOrDefault(title, new String[0]);
      String categoryName = this.indexCat >= 0 && this.indexCat < this.categoryNames.length ? this.categoryNames[this.indexCat] : "Settings";
      this.searchEntries
         .add(new WishSettingsSearchIndex.SettingEntry(this.indexCat, categoryName, title, description, resolvedKeys, null, rowBuilder));
   }

   /**
    * Each option row reads its current value with method_41753 when built, and writes back through
    * method_41748 followed by saveOptions. When the option object from this.options is null, the
    * row still appears with a fixed default value, and its callback does nothing.
    */
   private void buildVideoCategory() {
      class_7172 fovOpt = this.options.method_41808();
      // The FOV slider covers 30 to 110 in steps of 1 and shows a degree sign. Slider values are
      // doubles, so the callback narrows them with intValue.
      this.addSliderRow(
         "Field of View (FOV)",
         "Angle of peripheral visual field (70° Normal, 110° Quake Pro).",
         30.0,
         110.0,
         fovOpt != null ? (double)(Integer)fovOpt.method_41753() : 70.0,
         1.0,
         "°",
         v -> {
            if (fovOpt != null) {
               fovOpt.method_41748(v.intValue());
               this.saveOptions();
            }
         }
      );
      // The difficulty row only exists when both client.field_1687 and client.field_1724 are set.
      // Because the index is built by the same code, the row is also absent from search when they
      // were unset at construction.
      if (this.client.field_1687 != null && this.client.field_1724 != null) {
         class_1267 currentDiff = this.client.field_1687.method_8407();
         // The ordinal is capped at 3 for the four labels. With no value, Normal (index 2) is
         // preselected.
         this.addDropdownRow(
            "World Difficulty",
            "Mob spawn rates, hostile aggression, and hunger drain.",
            Arrays.asList("Peaceful", "Easy", "Normal", "Hard"),
            currentDiff != null ? Math.min(currentDiff.ordinal(), 3) : 2,
            index -> {
               // The chosen value is applied through method_1576 when that returns non-null, and
               // is also sent through method_1562 as a class_4210 when that returns non-null. Any
               // failure is swallowed so the menu stays usable.
               try {
                  class_1267[] mcd = class_1267.values();
                  if (index < mcd.length) {
                     if (this.client.method_1576() != null) {
                        this.client.method_1576().method_3776(mcd[index], true);
                     }

                     if (this.client.method_1562() != null) {
                        this.client.method_1562().method_52787(new class_4210(mcd[index]));
                     }
                  }
               } catch (Throwable e) {
               }
            }
         );
      }

      class_7172 gfxOpt = this.options.method_75329();
      List<String> gfxNames = Arrays.asList("Fast", "Fancy", "Fabulous");
      int gfxIdx = 1;
      if (gfxOpt != null) {
         // The ordinal is capped at 2 for the three labels; if gfxOpt is null, the preselected
         // entry stays Fancy (1).
         gfxIdx = Math.min(((class_5365)gfxOpt.method_41753()).ordinal(), 2);
      }

      this.addDropdownRow(
         "Graphics Quality",
         "Visual rendering quality of blocks, leaves, and water.",
         gfxNames,
         gfxIdx,
         index -> {
            if (gfxOpt != null) {
               class_5365[] gfxVals = class_5365.values();
               if (index < gfxVals.length) {
                  gfxOpt.method_41748(gfxVals[index]);
               }

               this.saveOptions();
            }
         }
      );
      class_7172 rdOpt = this.options.method_42503();
      int currentRD = rdOpt != null ? (Integer)rdOpt.method_41753() : 12;
      List<String> rdNames = new ArrayList<>();
      // Preset list that the label list is built from, so the two stay aligned. If the current
      // distance is not a preset, the preselection stays at index 5, "12 chunks", and the option
      // keeps its value until the user picks one. For example, 12 matches at index 5, and 7
      // matches nothing and also shows 12.
      List<Integer> rdVals = Arrays.asList(2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 32);
      int rdIdx = 5;

      for (int i = 0; i < rdVals.size(); i++) {
         rdNames.add(rdVals.get(i) + " chunks");
         // Comparing the Integer with an int unboxes it, so this is a value comparison rather than
         // an identity check.
         if (rdVals.get(i) == currentRD) {
            rdIdx = i;
         }
      }

      this.addDropdownRow("Render Distance", "Visible chunk radius around player.", rdNames, rdIdx, index -> {
         if (rdOpt != null) {
            rdOpt.method_41748(rdVals.get(index));
            this.saveOptions();
         }
      });
      class_7172 sdOpt = this.options.method_42510();
      int currentSD = sdOpt != null ? (Integer)sdOpt.method_41753() : 8;
      List<String> sdNames = new ArrayList<>();
      List<Integer> sdVals = Arrays.asList(5, 8, 10, 12, 16, 20, 32);
      // Default index 1 is "8 chunks", matching the fallback value of 8 above.
      int sdIdx = 1;

      for (int i = 0; i < sdVals.size(); i++) {
         sdNames.add(sdVals.get(i) + " chunks");
         if (sdVals.get(i) == currentSD) {
            sdIdx = i;
         }
      }

      this.addDropdownRow("Simulation Distance", "Distance around player where entities tick.", sdNames, sdIdx, index -> {
         if (sdOpt != null) {
            sdOpt.method_41748(sdVals.get(index));
            this.saveOptions();
         }
      });
      class_7172 aoOpt = this.options.method_41792();
      this.addToggleRow(
         "Smooth Lighting",
         "Blends ambient occlusion smoothly across surfaces.",
         aoOpt != null ? (Boolean)aoOpt.method_41753() : true,
         v -> {
            if (aoOpt != null) {
               aoOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 vsyncOpt = this.options.method_42433();
      this.addToggleRow("VSync", "Synchronizes framerate with display refresh rate to eliminate tearing.", vsyncOpt != null ? (Boolean)vsyncOpt.method_41753() : false, v -> {
         if (vsyncOpt != null) {
            vsyncOpt.method_41748(v);

            try {
               // VSync is also applied through method_4497 on method_22683's result; a failure
               // there still lets the option be saved.
               if (this.client.method_22683() != null) {
                  this.client.method_22683().method_4497(v);
               }
            } catch (Throwable var3x) {
            }

            this.saveOptions();
         }
      });
      class_7172 fpsOpt = this.options.method_42524();
      // 260 is the value paired with the "Unlimited" label in fpsVals, and it is also the fallback
      // when fpsOpt is null.
      int currentFps = fpsOpt != null ? (Integer)fpsOpt.method_41753() : 260;
      List<String> fpsNames = Arrays.asList("30 FPS", "60 FPS", "120 FPS", "144 FPS", "240 FPS", "Unlimited");
      List<Integer> fpsVals = Arrays.asList(30, 60, 120, 144, 240, 260);
      // A current value not in fpsVals, such as 90, leaves the preselection on index 5, Unlimited.
      int fpsIdx = 5;

      for (int i = 0; i < fpsVals.size(); i++) {
         if (fpsVals.get(i) == currentFps) {
            fpsIdx = i;
         }
      }

      this.addDropdownRow("Max Framerate", "Upper limit on frames rendered per second.", fpsNames, fpsIdx, index -> {
         if (fpsOpt != null) {
            int targetFps = fpsVals.get(index);
            fpsOpt.method_41748(targetFps);

            try {
               // The chosen value is written to the option and also passed to method_61938 on
               // method_61964's result when that is present.
               if (this.client.method_61964() != null) {
                  this.client.method_61964().method_61938(targetFps);
               }
            } catch (Throwable var5x) {
            }

            this.saveOptions();
         }
      });
      class_7172 bobOpt = this.options.method_42448();
      this.addToggleRow(
         "View Bobbing", "Natural camera sway while moving.", bobOpt != null ? (Boolean)bobOpt.method_41753() : true, v -> {
            if (bobOpt != null) {
               bobOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 guiOpt = this.options.method_42474();
      int guiVal = guiOpt != null ? (Integer)guiOpt.method_41753() : 0;
      // The index and the stored value coincide: index 0, "Auto", stores 0, and index 3 stores 3.
      // A stored value above 4 preselects "4 (Huge)".
      this.addDropdownRow(
         "GUI Scale",
         "Scale factor for in-game user interface elements.",
         Arrays.asList("Auto", "1 (Small)", "2 (Normal)", "3 (Large)", "4 (Huge)"),
         Math.max(0, Math.min(guiVal, 4)),
         index -> {
            if (guiOpt != null) {
               guiOpt.method_41748(index);
               this.saveOptions();

               try {
                  // method_15993 runs after the save, and its failure is ignored because the value
                  // is already stored.
                  this.client.method_15993();
               } catch (Throwable e) {
               }
            }
         }
      );
      class_7172 gammaOpt = this.options.method_42473();
      // Brightness runs from 0 to 1 in 0.05 steps with the "%" suffix, so 0.5 is shown as 50%.
      this.addSliderRow(
         "Brightness",
         "Increases ambient brightness in dark areas and caves.",
         0.0,
         1.0,
         gammaOpt != null ? (Double)gammaOpt.method_41753() : 0.5,
         0.05,
         "%",
         v -> {
            if (gammaOpt != null) {
               gammaOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 particleOpt = this.options.method_42475();
      this.addDropdownRow(
         "Particles",
         "Controls frequency of environmental and potion particles.",
         Arrays.asList("All", "Decreased", "Minimal"),
         Math.min(particleOpt != null ? ((class_4066)particleOpt.method_41753()).ordinal() : 0, 2),
         index -> {
            if (particleOpt != null) {
               class_4066[] pVals = class_4066.values();
               if (index < pVals.length) {
                  particleOpt.method_41748(pVals[index]);
               }

               this.saveOptions();
            }
         }
      );
      class_7172 fsOpt = this.options.method_42447();
      this.addToggleRow(
         "Fullscreen", "Toggles borderless fullscreen display mode.", fsOpt != null ? (Boolean)fsOpt.method_41753() : false, v -> {
            if (fsOpt != null) {
               fsOpt.method_41748(v);

               try {
                  // method_4500 is only called when method_4498() differs from the new value, so
                  // choosing the state it already reports makes no extra call.
                  if (this.client.method_22683() != null && this.client.method_22683().method_4498() != v) {
                     this.client.method_22683().method_4500();
                  }
               } catch (Throwable var3x) {
               }

               this.saveOptions();
            }
         }
      );
      class_7172 edOpt = this.options.method_42517();
      double currentEd = edOpt != null ? (Double)edOpt.method_41753() : 1.0;
      List<String> edNames = Arrays.asList("50%", "75%", "100%", "150%", "200%", "500%");
      List<Double> edVals = Arrays.asList(0.5, 0.75, 1.0, 1.5, 2.0, 5.0);
      int edIdx = 2;

      for (int i = 0; i < edVals.size(); i++) {
         // Double values are matched within 0.01. A current 1.25 matches no preset and leaves
         // index 2, 100%.
         if (Math.abs(edVals.get(i) - currentEd) < 0.01) {
            edIdx = i;
         }
      }

      this.addDropdownRow(
         "Entity Distance", "Distance scaling at which mobs and tile entities are visible.", edNames, edIdx, index -> {
            if (edOpt != null) {
               edOpt.method_41748(edVals.get(index));
               this.saveOptions();
            }
         }
      );
      class_7172 esOpt = this.options.method_42435();
      this.addToggleRow(
         "Entity Shadows",
         "Renders subtle contact shadows underneath entities.",
         esOpt != null ? (Boolean)esOpt.method_41753() : true,
         v -> {
            if (esOpt != null) {
               esOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 cloudOpt = this.options.method_42528();
      // With no option the preselection is index 2, "Fancy (3D)", and the ordinal is capped at 2.
      this.addDropdownRow("Clouds", "Atmospheric volumetric cloud rendering.", Arrays.asList("Off", "Fast (2D)", "Fancy (3D)"), Math.min(cloudOpt != null ? ((class_4063)cloudOpt.method_41753()).ordinal() : 2, 2), index -> {
         if (cloudOpt != null) {
            class_4063[] cVals = class_4063.values();
            if (index < cVals.length) {
               cloudOpt.method_41748(cVals[index]);
            }

            this.saveOptions();
         }
      });
      class_7172 cdOpt = this.options.method_71270();
      // Cloud Distance covers 2 to 32 in steps of 2. An odd current value such as 13 is shown as
      // is, and the step arithmetic in addSliderRow snaps it to an even value on the first click.
      this.addSliderRow(
         "Cloud Distance",
         "Horizontal distance limit for visible clouds.",
         2.0,
         32.0,
         cdOpt != null ? (Integer)cdOpt.method_41753() : 12,
         2.0,
         " chunks",
         v -> {
            if (cdOpt != null) {
               cdOpt.method_41748(v.intValue());
               this.saveOptions();
            }
         }
      );
      class_7172 bbOpt = this.options.method_41805();
      int currentBb = bbOpt != null ? (Integer)bbOpt.method_41753() : 2;
      // The stored radius is capped at 5 for display, so a stored 5, 6 or 7 preselects the last
      // label, 15x15.
      this.addDropdownRow(
         "Biome Blend",
         "Smooths grass and foliage colors across biome borders.",
         Arrays.asList("Off", "3x3", "5x5", "7x7", "9x9", "15x15"),
         Math.min(currentBb, 5),
         index -> {
            if (bbOpt != null) {
               // Indexes 0 to 4 are stored as the radius itself; the last label (15x15) stores radius 7.
               bbOpt.method_41748(index == 5 ? 7 : index);
               this.saveOptions();
            }
         }
      );
      class_7172 mmOpt = this.options.method_42563();
      int currentMm = mmOpt != null ? (Integer)mmOpt.method_41753() : 4;
      // The index equals the stored level, so levels above 4 show as "4 (Max)".
      this.addDropdownRow("Mipmap Levels", "Texture downsampling detail at distance.", Arrays.asList("Off", "1", "2", "3", "4 (Max)"), Math.min(currentMm, 4), index -> {
         if (mmOpt != null) {
            mmOpt.method_41748(index);
            this.saveOptions();
         }
      });
      class_7172 aiOpt = this.options.method_42565();
      this.addDropdownRow("Attack Indicator", "Weapon cooldown timing icon position.", Arrays.asList("Off", "Crosshair", "Hotbar"), Math.min(aiOpt != null ? ((class_4061)aiOpt.method_41753()).ordinal() : 1, 2), index -> {
         if (aiOpt != null) {
            class_4061[] aiVals = class_4061.values();
            if (index < aiVals.length) {
               aiOpt.method_41748(aiVals[index]);
            }

            this.saveOptions();
         }
      });
      class_7172 asOpt = this.options.method_42452();
      this.addToggleRow(
         "Autosave Indicator",
         "Shows a small disk icon when world auto-saves.",
         asOpt != null ? (Boolean)asOpt.method_41753() : true,
         v -> {
            if (asOpt != null) {
               asOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 clOpt = this.options.method_75334();
      this.addToggleRow(
         "Cutout Leaves",
         "Renders transparent leaf gaps instead of opaque cubes.",
         clOpt != null ? (Boolean)clOpt.method_41753() : true,
         v -> {
            if (clOpt != null) {
               clOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 vigOpt = this.options.method_75335();
      this.addToggleRow(
         "Vignette",
         "Subtle darkening around screen edges.",
         vigOpt != null ? (Boolean)vigOpt.method_41753() : true,
         v -> {
            if (vigOpt != null) {
               vigOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 wtOpt = this.options.method_75333();
      this.addSliderRow(
         "Weather Radius",
         "Rain and snowfall simulation radius around player.",
         4.0,
         32.0,
         wtOpt != null ? (Integer)wtOpt.method_41753() : 16,
         2.0,
         " blocks",
         v -> {
            if (wtOpt != null) {
               wtOpt.method_41748(v.intValue());
               this.saveOptions();
            }
         }
      );
      // The empty suffix makes the slider show a plain rounded number, such as 5.
      class_7172 blurOpt = this.options.method_57702();
      this.addSliderRow(
         "Menu Blur",
         "Applies frosted background blur when menus are open.",
         0.0,
         10.0,
         blurOpt != null ? (Integer)blurOpt.method_41753() : 5,
         1.0,
         "",
         v -> {
            if (blurOpt != null) {
               blurOpt.method_41748(v.intValue());
               this.saveOptions();
            }
         }
      );
      // The "%" suffix shows the 0..1 value times 100, so 0.1 steps appear as 10% steps.
      class_7172 cfOpt = this.options.method_76253();
      this.addSliderRow(
         "Chunk Fade Speed",
         "Smooth alpha transition for freshly loaded chunks.",
         0.0,
         1.0,
         cfOpt != null ? (Double)cfOpt.method_41753() : 1.0,
         0.1,
         "%",
         v -> {
            if (cfOpt != null) {
               cfOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
   }

   /**
    * Option rows come first, then one keybind row per entry of options.field_1839, in that array's
    * order.
    */
   private void buildControlsCategory() {
      class_7172 sensOpt = this.options.method_42495();
      // The range reaches 2.0 with the "%" suffix, so the top of the slider shows as 200%.
      this.addSliderRow(
         "Mouse Sensitivity",
         "Camera turning speed.",
         0.0,
         2.0,
         sensOpt != null ? (Double)sensOpt.method_41753() : 0.5,
         0.05,
         "%",
         v -> {
            if (sensOpt != null) {
               sensOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 iyOpt = this.options.method_42438();
      this.addToggleRow(
         "Invert Mouse Y", "Inverts vertical pitch look direction.", iyOpt != null ? (Boolean)iyOpt.method_41753() : false, v -> {
            if (iyOpt != null) {
               iyOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 ixOpt = this.options.method_72706();
      this.addToggleRow(
         "Invert Mouse X", "Inverts horizontal yaw look direction.", ixOpt != null ? (Boolean)ixOpt.method_41753() : false, v -> {
            if (ixOpt != null) {
               ixOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 rawOpt = this.options.method_41807();
      this.addToggleRow(
         "Raw Mouse Input",
         "Direct hardware mouse polling without OS acceleration.",
         rawOpt != null ? (Boolean)rawOpt.method_41753() : true,
         v -> {
            if (rawOpt != null) {
               rawOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 scrOpt = this.options.method_41806();
      // The "x" suffix shows one decimal, so 1.0 appears as "1.0x". The minimum is 0.1, so the
      // value never reaches zero.
      this.addSliderRow(
         "Scroll Sensitivity",
         "Hotbar and page scrolling speed multiplier.",
         0.1,
         2.0,
         scrOpt != null ? (Double)scrOpt.method_41753() : 1.0,
         0.1,
         "x",
         v -> {
            if (scrOpt != null) {
               scrOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 dsOpt = this.options.method_42439();
      this.addToggleRow(
         "Discrete Scrolling",
         "Locks scroll steps strictly to notch clicks.",
         dsOpt != null ? (Boolean)dsOpt.method_41753() : false,
         v -> {
            if (dsOpt != null) {
               dsOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 ajOpt = this.options.method_42423();
      this.addToggleRow(
         "Auto-Jump", "Automatically jumps when moving towards 1-block steps.", ajOpt != null ? (Boolean)ajOpt.method_41753() : false, v -> {
            if (ajOpt != null) {
               ajOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 opTabOpt = this.options.method_47395();
      this.addToggleRow(
         "Operator Items Tab",
         "Exposes Command Blocks and Structure Blocks in creative inventory.",
         opTabOpt != null ? (Boolean)opTabOpt.method_41753() : false,
         v -> {
            if (opTabOpt != null) {
               opTabOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 touchOpt = this.options.method_42446();
      this.addToggleRow(
         "Touchscreen Mode", "Enables tap drag-and-drop inventory interactions.", touchOpt != null ? (Boolean)touchOpt.method_41753() : false, v -> {
            if (touchOpt != null) {
               touchOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 wSprintOpt = this.options.method_72709();
      // The value is stored as an int, so each 1.0 step becomes one tick through intValue.
      this.addSliderRow(
         "Double-Tap Sprint Window",
         "Allowed time interval between forward double-taps.",
         3.0,
         20.0,
         wSprintOpt != null ? (Integer)wSprintOpt.method_41753() : 7,
         1.0,
         " ticks",
         v -> {
            if (wSprintOpt != null) {
               wSprintOpt.method_41748(v.intValue());
               this.saveOptions();
            }
         }
      );
      // Keybind rows register their own search keys (see addKeybindRow) rather than using
      // SETTING_MC_KEYS.
      if (this.options.field_1839 != null) {
         for (class_304 kb : this.options.field_1839) {
            this.addKeybindRow(kb);
         }
      }
   }

   private void buildAudioCategory() {
      // Adds one volume slider per class_3419 value whose option is non-null, titled through
      // formatSoundCategoryName. Those titles match SETTING_MC_KEYS entries, so the audio rows get
      // their search keys.
      for (class_3419 catEnum : class_3419.values()) {
         class_7172 sndOpt = this.options.method_45578(catEnum);
         if (sndOpt != null) {
            String rawCatName = catEnum.method_14840();
            String nicelyFormattedName = this.formatSoundCategoryName(rawCatName);
            this.addSliderRow(
               nicelyFormattedName,
               "Volume level for " + rawCatName.toLowerCase() + " sound channel.",
               0.0,
               1.0,
               (double)(Double)sndOpt.method_41753(),
               0.05,
               "%",
               v -> {
                  // sndOpt was null-checked before the row was added, so the check is not repeated
                  // here.
                  sndOpt.method_41748(v);
                  this.saveOptions();
               }
            );
         }
      }

      class_7172 hrtfOpt = this.options.method_42444();
      this.addToggleRow(
         "Directional Audio (HRTF)",
         "3D binaural headphone simulation for accurate spatial acoustics.",
         hrtfOpt != null ? (Boolean)hrtfOpt.method_41753() : false,
         v -> {
            if (hrtfOpt != null) {
               hrtfOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 subOpt = this.options.method_42443();
      this.addToggleRow(
         "Show Subtitles", "Displays directional on-screen captions for sounds.", subOpt != null ? (Boolean)subOpt.method_41753() : false, v -> {
            if (subOpt != null) {
               subOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
   }

   /**
    * Known names map to fixed titles, compared without case. Any other name is capitalised and
    * suffixed; for example, "ui" becomes "Ui Volume". An empty name would make charAt(0) throw.
    */
   private String formatSoundCategoryName(String rawCat) {
      return "master".equalsIgnoreCase(rawCat)
         ? "Master Volume"
         : (
            "music".equalsIgnoreCase(rawCat)
               ? "Music Volume"
               : (
                  "record".equalsIgnoreCase(rawCat)
                     ? "Jukebox / Note Blocks"
                     : (
                        "weather".equalsIgnoreCase(rawCat)
                           ? "Weather Volume"
                           : (
                              "block".equalsIgnoreCase(rawCat)
                                 ? "Blocks Volume"
                                 : (
                                    "hostile".equalsIgnoreCase(rawCat)
                                       ? "Hostile Creatures"
                                       : (
                                          "neutral".equalsIgnoreCase(rawCat)
                                             ? "Friendly Creatures"
                                             : (
                                                "player".equalsIgnoreCase(rawCat)
                                                   ? "Players Volume"
                                                   : (
                                                      "ambient".equalsIgnoreCase(rawCat)
                                                         ? "Ambient / Environment"
                                                         : ("voice".equalsIgnoreCase(rawCat) ? "Voice / Speech" : Character.toUpperCase(rawCat.charAt(0)) + rawCat.substring(1) + " Volume")
                                                   )
                                             )
                                       )
                                 )
                           )
                     )
               )
         );
   }

   private void buildChatCategory() {
      class_7172 chatVisOpt = this.options.method_42539();
      // With no option, "Shown" is preselected; the ordinal is capped at 2 for the three labels.
      this.addDropdownRow("Chat Visibility", "Controls when the chat box is rendered.", Arrays.asList("Shown", "Commands Only", "Hidden"), Math.min(chatVisOpt != null ? ((class_1659)chatVisOpt.method_41753()).ordinal() : 0, 2), index -> {
         if (chatVisOpt != null) {
            class_1659[] cVisVals = class_1659.values();
            if (index < cVisVals.length) {
               chatVisOpt.method_41748(cVisVals[index]);
            }

            this.saveOptions();
         }
      });
      class_7172 chatClrOpt = this.options.method_42427();
      this.addToggleRow(
         "Chat Colors", "Allows messages to render with formatting colors.", chatClrOpt != null ? (Boolean)chatClrOpt.method_41753() : true, v -> {
            if (chatClrOpt != null) {
               chatClrOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 linksOpt = this.options.method_42429();
      this.addToggleRow(
         "Web Links", "Makes clickable web URLs in chat active.", linksOpt != null ? (Boolean)linksOpt.method_41753() : true, v -> {
            if (linksOpt != null) {
               linksOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 promptOpt = this.options.method_42431();
      this.addToggleRow(
         "Prompt on Web Links", "Shows security confirmation before opening links in browser.", promptOpt != null ? (Boolean)promptOpt.method_41753() : true, v -> {
            if (promptOpt != null) {
               promptOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 opOpt = this.options.method_42542();
      // The minimum is 0.1, so decrementing from 0.1 gives 0.05, which the clamp returns to 0.1.
      this.addSliderRow(
         "Chat Text Opacity",
         "Transparency of message text in chat window.",
         0.1,
         1.0,
         opOpt != null ? (Double)opOpt.method_41753() : 1.0,
         0.05,
         "%",
         v -> {
            if (opOpt != null) {
               opOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      // This row reads and writes method_42550, the same option as "Text Background Opacity" in
      // the accessibility tab. A change in one tab shows in the other only after that panel is
      // rebuilt.
      class_7172 bgOpt = this.options.method_42550();
      this.addSliderRow(
         "Chat Background Opacity",
         "Darkness of background box behind chat lines.",
         0.0,
         1.0,
         bgOpt != null ? (Double)bgOpt.method_41753() : 0.5,
         0.05,
         "%",
         v -> {
            if (bgOpt != null) {
               bgOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 scOpt = this.options.method_42554();
      this.addSliderRow("Chat Scale", "Size multiplier for chat messages.", 0.0, 1.0, scOpt != null ? (Double)scOpt.method_41753() : 1.0, 0.05, "%", v -> {
         if (scOpt != null) {
            scOpt.method_41748(v);
            this.saveOptions();
         }
      });
      class_7172 lnOpt = this.options.method_42546();
      this.addSliderRow(
         "Line Spacing",
         "Additional vertical padding between chat lines.",
         0.0,
         1.0,
         lnOpt != null ? (Double)lnOpt.method_41753() : 0.0,
         0.05,
         "%",
         v -> {
            if (lnOpt != null) {
               lnOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 cwOpt = this.options.method_42556();
      this.addSliderRow("Chat Width", "Horizontal width limit of chat window.", 0.0, 1.0, cwOpt != null ? (Double)cwOpt.method_41753() : 1.0, 0.05, "%", v -> {
         if (cwOpt != null) {
            cwOpt.method_41748(v);
            this.saveOptions();
         }
      });
      class_7172 hFocOpt = this.options.method_41803();
      this.addSliderRow("Focused Height", "Maximum chat window height while typing.", 0.0, 1.0, hFocOpt != null ? (Double)hFocOpt.method_41753() : 1.0, 0.05, "%", v -> {
         if (hFocOpt != null) {
            hFocOpt.method_41748(v);
            this.saveOptions();
         }
      });
      class_7172 hUnfOpt = this.options.method_41801();
      this.addSliderRow(
         "Unfocused Height",
         "Chat window height during normal gameplay.",
         0.0,
         1.0,
         hUnfOpt != null ? (Double)hUnfOpt.method_41753() : 0.44,
         0.05,
         "%",
         v -> {
            if (hUnfOpt != null) {
               hUnfOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 delayOpt = this.options.method_42561();
      // The value moves in half-second steps, but the display rounds to whole numbers, because
      // only "%", "x" and the empty suffix get other formatting. For example, 0.5 shows as "1s"
      // and 2.5 as "3s".
      this.addSliderRow(
         "Chat Delay",
         "Artificial delay before new messages appear.",
         0.0,
         6.0,
         delayOpt != null ? (Double)delayOpt.method_41753() : 0.0,
         0.5,
         "s",
         v -> {
            if (delayOpt != null) {
               delayOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 secOpt = this.options.method_44026();
      this.addToggleRow(
         "Only Show Secure Chat",
         "Hides messages from servers without cryptographic signatures.",
         secOpt != null ? (Boolean)secOpt.method_41753() : false,
         v -> {
            if (secOpt != null) {
               secOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
   }

   /**
    * Most performance rows call static setters of the optimizer classes instead of this.options,
    * but each row wrapper still runs saveOptions after the callback.
    */
   private void buildPerformanceCategory() {
      WishOptimizationProfile profile = WishInternalOptimizer.getProfile();
      List<String> profileNames = Arrays.asList("Quality", "Balanced", "Performance", "Extreme Performance");
      int profileOrdinal = profile.ordinal();
      // The profile ordinal is used directly as the preselected index, and addDropdownRow clamps
      // it to the four labels. The row description is the current profile's text at build time.
      this.addDropdownRow("Optimization Profile", profile.getDescription(), profileNames, profileOrdinal, index -> {
         WishOptimizationProfile[] profiles = WishOptimizationProfile.values();
         if (index < profiles.length) {
            WishInternalOptimizer.setProfile(profiles[index]);
         }
      });
      // The description is computed once when the row is built. The figures stay as they were
      // until the panel is rebuilt, and a search replay shows the figures from index time.
      this.addButtonRow(
         "Trim Memory & GC",
         WishPerformanceMonitor.getPerformanceSummary() + " | RAM: " + WishPerformanceMonitor.getMemoryStatsFormatted(),
         "Trim RAM",
         () -> WishInternalOptimizer.trimMemory()
      );
      class_7172 fcsOpt = this.options.method_41798();
      this.addDropdownRow(
         "Chunk Update Priority",
         "Prioritizes rendering chunks directly in player crosshair.",
         Arrays.asList("None", "Player Affected", "Nearby"),
         Math.min(fcsOpt != null ? ((class_6597)fcsOpt.method_41753()).ordinal() : 1, 2),
         index -> {
            if (fcsOpt != null) {
               class_6597[] fcsVals = class_6597.values();
               if (index < fcsVals.length) {
                  fcsOpt.method_41748(fcsVals[index]);
               }

               this.saveOptions();
            }
         }
      );
      class_7172 fpsLimOpt = this.options.method_61970();
      // Index 1 is preselected only when the stored ordinal is 1; any other value, or a null
      // option, preselects index 0.
      boolean isAfkLimit = fpsLimOpt != null && ((class_9927)fpsLimOpt.method_41753()).ordinal() == 1;
      this.addDropdownRow(
         "Background FPS Limiter",
         "Lowers GPU power draw and clock speed when window unfocused.",
         Arrays.asList("Minimized (10 FPS)", "AFK (30 FPS)"),
         isAfkLimit ? 1 : 0,
         index -> {
            if (fpsLimOpt != null) {
               class_9927[] fpsLimVals = class_9927.values();
               if (index < fpsLimVals.length) {
                  fpsLimOpt.method_41748(fpsLimVals[index]);
               }

               this.saveOptions();
            }
         }
      );
      this.addToggleRow(
         "Wish Client Optimizer",
         "Activates low-latency internal threading and Skia caching.",
         WishInternalOptimizer.isOptimized(),
         v -> WishInternalOptimizer.setActive(v)
      );
      this.addToggleRow(
         "OpenGL Fast Buffers",
         "Hardware-accelerated direct VAO / VBO and uniform deduplication.",
         WishInternalOptimizer.isNativeBuffersEnabled(),
         v -> WishInternalOptimizer.setNativeBuffersEnabled(v)
      );
      this.addToggleRow(
         "Dynamic Entity Culler",
         "Skips geometry rendering for invisible block and decorative entities.",
         WishEntityCuller.isEnabled(),
         v -> WishEntityCuller.setEnabled(v)
      );
      this.addToggleRow(
         "Native SIMD Engine",
         "Rust SIMD chunk meshing and frustum culling accelerator.",
         WishPerformanceManager.isNativeEngineEnabled(),
         v -> WishPerformanceManager.setNativeEngineEnabled(v)
      );
      this.addToggleRow(
         "Thread Priority Optimizer",
         "Binds active rendering threads to high-frequency P-cores.",
         WishInternalOptimizer.isThreadOptimizerEnabled(),
         v -> WishInternalOptimizer.setThreadOptimizerEnabled(v)
      );
      this.addToggleRow(
         "Font Glyph Cache", "Caches text width measurements to reduce frame layout overhead.", WishTextCache.isEnabled(), v -> WishTextCache.setEnabled(v)
      );
   }

   /**
    * Uses the same read, write and save pattern as the video rows.
    */
   private void buildAccessibilityCategory() {
      class_7172 highContOpt = this.options.method_49600();
      this.addToggleRow(
         "High Contrast UI",
         "Increases UI outline and widget contrast borders.",
         highContOpt != null ? (Boolean)highContOpt.method_41753() : false,
         v -> {
            if (highContOpt != null) {
               highContOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 hcOutlOpt = this.options.method_64858();
      this.addToggleRow(
         "High Contrast Block Outline",
         "Draws thicker high-contrast bounding box around targeted block.",
         hcOutlOpt != null ? (Boolean)hcOutlOpt.method_41753() : false,
         v -> {
            if (hcOutlOpt != null) {
               hcOutlOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      // The same option object as the chat tab's background opacity row, indexed under its own
      // title.
      class_7172 textBgOpt = this.options.method_42550();
      this.addSliderRow(
         "Text Background Opacity",
         "Darkness of chat and subtitle text background box.",
         0.0,
         1.0,
         textBgOpt != null ? (Double)textBgOpt.method_41753() : 0.5,
         0.05,
         "%",
         v -> {
            if (textBgOpt != null) {
               textBgOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 lightOpt = this.options.method_41784();
      this.addToggleRow(
         "Hide Lightning Flashes",
         "Suppresses sudden bright fullscreen flashes during thunderstorms.",
         lightOpt != null ? (Boolean)lightOpt.method_41753() : false,
         v -> {
            if (lightOpt != null) {
               lightOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 mojOpt = this.options.method_41772();
      this.addToggleRow(
         "Dark Studios Splash",
         "Replaces red Mojang splash screen with dark background.",
         mojOpt != null ? (Boolean)mojOpt.method_41753() : false,
         v -> {
            if (mojOpt != null) {
               mojOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 splOpt = this.options.method_54581();
      this.addToggleRow("Hide Splash Texts", "Hides yellow animated quotes on the main menu.", splOpt != null ? (Boolean)splOpt.method_41753() : false, v -> {
         if (splOpt != null) {
            splOpt.method_41748(v);
            this.saveOptions();
         }
      });
      class_7172 debugOpt = this.options.method_42442();
      this.addToggleRow("Reduced Debug Info", "Hides coordinates and biome info on F3 screen.", debugOpt != null ? (Boolean)debugOpt.method_41753() : false, v -> {
         if (debugOpt != null) {
            debugOpt.method_41748(v);
            this.saveOptions();
         }
      });
      class_7172 distOpt = this.options.method_42453();
      this.addSliderRow(
         "Distortion Effects",
         "Camera distortion when entering Nether portals and underwater.",
         0.0,
         1.0,
         distOpt != null ? (Double)distOpt.method_41753() : 1.0,
         0.05,
         "%",
         v -> {
            if (distOpt != null) {
               distOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 fovEfOpt = this.options.method_42454();
      this.addSliderRow(
         "FOV Effects",
         "Field of view widening when sprinting and using speed potions.",
         0.0,
         1.0,
         fovEfOpt != null ? (Double)fovEfOpt.method_41753() : 1.0,
         0.05,
         "%",
         v -> {
            if (fovEfOpt != null) {
               fovEfOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 darkOpt = this.options.method_42472();
      this.addSliderRow(
         "Darkness Effect",
         "Pulsing dark vignette when encountering Wardens in Deep Dark.",
         0.0,
         1.0,
         darkOpt != null ? (Double)darkOpt.method_41753() : 1.0,
         0.05,
         "%",
         v -> {
            if (darkOpt != null) {
               darkOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 gSpOpt = this.options.method_48580();
      this.addSliderRow(
         "Glint Speed",
         "Animation cycle speed of enchanted item shine.",
         0.0,
         1.0,
         gSpOpt != null ? (Double)gSpOpt.method_41753() : 0.5,
         0.05,
         "%",
         v -> {
            if (gSpOpt != null) {
               gSpOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 gStOpt = this.options.method_48581();
      this.addSliderRow(
         "Glint Strength",
         "Luminosity and opacity of enchanted item shine.",
         0.0,
         1.0,
         gStOpt != null ? (Double)gStOpt.method_41753() : 0.75,
         0.05,
         "%",
         v -> {
            if (gStOpt != null) {
               gStOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 dmgOpt = this.options.method_48974();
      this.addSliderRow(
         "Damage Tilt",
         "Camera pitch jolt when player receives damage.",
         0.0,
         1.0,
         dmgOpt != null ? (Double)dmgOpt.method_41753() : 1.0,
         0.05,
         "%",
         v -> {
            if (dmgOpt != null) {
               dmgOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
      class_7172 panOpt = this.options.method_45581();
      // The range reaches 2.0 with the "%" suffix, so the top shows as 200%.
      this.addSliderRow(
         "Panorama Scroll Speed",
         "Rotation speed of main menu background world panorama.",
         0.0,
         2.0,
         panOpt != null ? (Double)panOpt.method_41753() : 1.0,
         0.1,
         "%",
         v -> {
            if (panOpt != null) {
               panOpt.method_41748(v);
               this.saveOptions();
            }
         }
      );
   }

   /**
    * Nothing is listed when method_1526 returns null. Otherwise a font toggle comes first, then
    * one row per entry of the sorted language map; the active code is compared without case.
    */
   private void buildLanguageCategory() {
      class_1076 langMgr = this.client.method_1526();
      if (langMgr != null) {
         String activeCode = langMgr.method_4669();
         SortedMap<String, class_1077> langMap = langMgr.method_4665();
         class_7172 fontOpt = this.options.method_42437();
         this.addToggleRow(
            "Force Unicode Font",
            "Forces classic 16x16 unicode font across all languages.",
            fontOpt != null ? (Boolean)fontOpt.method_41753() : false,
            v -> {
               if (fontOpt != null) {
                  fontOpt.method_41748(v);
                  this.saveOptions();
               }
            }
         );

         for (Map.Entry<String, class_1077> entry : langMap.entrySet()) {
            String code = entry.getKey();
            class_1077 def = entry.getValue();
            String name = def.comp_1198();
            String region = def.comp_1199();
            boolean isActive = code.equalsIgnoreCase(activeCode);
            // The title is comp_1198, and the description is comp_1199 followed by the code in
            // brackets; for example, comp_1199 "Example" with code "ab_cd" gives "Example
            // (ab_cd)".
            this.addLangRow(name, region + " (" + code + ")", isActive, () -> {
               langMgr.method_4667(code);
               this.options.field_1883 = code;
               this.saveOptions();
               this.client.method_1521();
               // drop the cached panel so the selected marker is rebuilt
               this.categoryContainers[6] = null;
               // switchCategory(6) also ends any search, so choosing a language from search
               // results lands on the language tab with the new selection marked.
               this.switchCategory(6);
            });
         }
      }
   }

   /**
    * Adds the wardrobe button, the main hand dropdown, then one toggle per class_1664 value.
    */
   private void buildSkinCategory() {
      this.addButtonRow("Wish Wardrobe", "Open full 3D interactive Wardrobe and Cape Customizer.", "Open Wardrobe", () -> WishNavigation.openWardrobe(this.client));
      class_7172 mainHandOpt = this.options.method_42552();
      // Index 1 (Right) is preselected only when the value equals class_1306.field_6183; any other
      // value, or a null option, shows Left. Picking index 0 stores field_6182, and any other
      // index stores field_6183.
      this.addDropdownRow(
         "Main Hand",
         "Primary dominant hand for holding tools and weapons.",
         Arrays.asList("Left", "Right"),
         mainHandOpt != null && mainHandOpt.method_41753() == class_1306.field_6183 ? 1 : 0,
         index -> {
            if (mainHandOpt != null) {
               mainHandOpt.method_41748(index == 0 ? class_1306.field_6182 : class_1306.field_6183);
               this.saveOptions();
            }
         }
      );

      // Titles come from each part's method_7428 text. They are not keys of SETTING_MC_KEYS, so
      // these rows get no extra search keys.
      for (class_1664 part : class_1664.values()) {
         boolean isEnabled = this.options.method_32594(part);
         String partName = part.method_7428().getString();
         this.addToggleRow(partName, "Toggles player model layer: " + partName.toLowerCase() + ".", isEnabled, v -> {
            this.options.method_1635(part, v);
            this.saveOptions();
         });
      }
   }

   /**
    * Adds two action buttons, then one toggle per available pack, except packs whose id is
    * "vanilla" or "fabric" or starts with "fabric-".
    */
   private void buildResourcePacksCategory() {
      this.addButtonRow("Open Packs Folder", "Opens the operating system folder containing texture and resource packs.", "Open Folder", () -> {
         try {
            // The folder sits under client.field_1697 and is created when missing, before
            // method_672 is asked to open it. Failures are only logged.
            File packsDir = new File(this.client.field_1697, "resourcepacks");
            if (!packsDir.exists()) {
               packsDir.mkdirs();
            }

            class_156.method_668().method_672(packsDir);
         } catch (Throwable var2x) {
            System.err.println("[WishSettingsPage] Error opening pack directory: " + var2x);
         }
      });
      this.addButtonRow("Reload Resource Packs", "Forces an immediate hot-reload of all active textures and client assets.", "Reload Assets", () -> {
         try {
            this.client.method_1521();
         } catch (Throwable var2x) {
            System.err.println("[WishSettingsPage] Error reloading packs: " + var2x);
         }
      });

      try {
         class_3283 manager = this.client.method_1520();
         if (manager != null) {
            // Enabled ids are read once to set each toggle's initial state. The callbacks re-read
            // them when clicked.
            Collection<String> enabledPacks = manager.method_29206();

            for (class_3288 pack : manager.method_14444()) {
               String packId = pack.method_14463();
               if (!"vanilla".equalsIgnoreCase(packId) && !"fabric".equalsIgnoreCase(packId) && !packId.startsWith("fabric-")) {
                  String packName = pack.method_14457().getString();
                  String packDesc = pack.method_14459().getString();
                  boolean isOn = enabledPacks.contains(packId);
                  this.addToggleRow(packName, packDesc, isOn, v -> {
                     // The new list starts from the currently enabled ids, so changes made
                     // elsewhere are kept. Enabling appends the id only if it is absent, so a
                     // repeated enable adds no duplicate; disabling removes it.
                     List<String> nextPacks = new ArrayList<>(manager.method_29206());
                     if (v) {
                        if (!nextPacks.contains(packId)) {
                           nextPacks.add(packId);
                        }
                     } else {
                        nextPacks.remove(packId);
                     }

                     // The same list is applied to the manager and copied into options.field_1887,
                     // then saveOptions and method_1521 run.
                     manager.method_14447(nextPacks);
                     this.options.field_1887 = new ArrayList<>(nextPacks);
                     this.saveOptions();
                     this.client.method_1521();
                     // The cached panel is dropped in either case. It is only rebuilt at once when
                     // no search is active, so a search result list stays on screen.
                     this.categoryContainers[8] = null;
                     if (this.currentSearchQuery.isEmpty()) {
                        this.switchCategory(8);
                     }
                  });
               }
            }
         }
      } catch (Throwable e) {
         // A failure part way through leaves the rows already added in place.
         System.err.println("[WishSettingsPage] Error listing resource packs: " + e);
      }
   }

   /**
    * A row goes to currentRowTarget, or straight into settingsList when no target was set. With
    * neither, the row is dropped; a null row is ignored.
    */
   private void appendRow(SceneNode element) {
      if (element != null) {
         Box parent = this.currentRowTarget != null ? this.currentRowTarget : this.settingsList;
         if (parent != null) {
            parent.addChild(element);
         }
      }
   }

   /**
    * Like every add*Row method, this has two modes. In index mode it stores a lambda that repeats
    * this same call; otherwise it builds the row from its template. Template or node errors are
    * logged, and the row is skipped.
    */
   private void addButtonRow(String title, String desc, String btnText, Runnable action) {
      if (this.buildingIndexOnly) {
         this.registerIndexEntry(title, desc, null, () -> this.addButtonRow(title, desc, btnText, action));
      } else {
         try {
            UiRoot t = UiLoader.loadTemplate("wish:ui/menu/settings-row-button.xml").create();
            TextElement tNode = t.getNode("settingTitle", TextElement.class);
            if (tNode != null) {
               tNode.setContent(TextSequence.of(title));
            }

            TextElement dNode = t.getNode("settingDesc", TextElement.class);
            if (dNode != null) {
               dNode.setContent(TextSequence.of(desc));
            }

            Button btn = t.getNode("actionBtn", Button.class);
            if (btn != null) {
               btn.setText(TextSequence.of(btnText));
               this.bindClickable(btn, action);
            }

            this.appendRow(t.getRoot());
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating button row: " + e);
         }
      }
   }

   /**
    * Toggle rows show ON or OFF and flip on a click of either the button or the row.
    */
   private void addToggleRow(String title, String desc, boolean init, Consumer<Boolean> onToggle) {
      if (this.buildingIndexOnly) {
         this.registerIndexEntry(title, desc, null, () -> this.addToggleRow(title, desc, init, onToggle));
      } else {
         try {
            UiRoot t = UiLoader.loadTemplate("wish:ui/menu/settings-row-toggle.xml").create();
            TextElement tNode = t.getNode("settingTitle", TextElement.class);
            if (tNode != null) {
               tNode.setContent(TextSequence.of(title));
            }

            TextElement dNode = t.getNode("settingDesc", TextElement.class);
            if (dNode != null) {
               dNode.setContent(TextSequence.of(desc));
            }

            Button tog = t.getNode("toggleBtn", Button.class);
            // The on/off state lives in a one-element array shared by both click paths and the
            // style update, since lambdas can only capture effectively final locals.
            boolean[] isOn = new boolean[]{init};
            long[] lastClick = new long[]{0L};
            // ignores clicks within 80 ms so the button and the row do not both flip the value
            Runnable flipper = () -> {
               long now = System.nanoTime();
               // 80000000 ns is 80 ms. A button click at time t and a row press at t plus 5 ms
               // flip the value once, while a second click 200 ms later flips it again.
               if (now - lastClick[0] >= 80000000L) {
                  lastClick[0] = now;
                  isOn[0] = !isOn[0];
                  if (tog != null) {
                     this.updateToggleStyle(tog, isOn[0]);
                  }

                  // saveOptions runs after every callback, which also covers callbacks such as the
                  // optimizer toggles that do not save themselves.
                  onToggle.accept(isOn[0]);
                  this.saveOptions();
               }
            };
            if (tog != null) {
               // The initial ON/OFF text and style are applied before the button is bound, so the
               // row matches init before any click.
               this.updateToggleStyle(tog, isOn[0]);
               this.bindClickable(tog, flipper);
            }

            SceneNode root = t.getRoot();
            if (root instanceof Box) {
               // The row root is bound to the same flipper, so pressing anywhere on the row
               // toggles it.
               this.bindClickable((Box)root, flipper);
            }

            this.appendRow(root);
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating toggle row: " + e);
         }
      }
   }

   /**
    * removeName runs before addName on both the button and its getLabel() element, so the old state class is dropped
    * before the new one is set.
    */
   private void updateToggleStyle(Button tog, boolean on) {
      // The ON/OFF text and the active/inactive names change together, so the shown label always
      // matches the state passed in.
      ObservableNameSet s = tog.getStyleSet();
      if (on) {
         tog.setText(TextSequence.of("ON"));
         s.removeName("inactive");
         s.addName("active");

         // Errors while reaching getLabel() are ignored; the button's own label and style are already
         // set by then.
         try {
            if (tog.getLabel() != null && tog.getLabel().getStyleSet() != null) {
               tog.getLabel().getStyleSet().removeName("inactive");
               tog.getLabel().getStyleSet().addName("active");
            }
         } catch (Throwable e) {
         }
      } else {
         tog.setText(TextSequence.of("OFF"));
         s.removeName("active");
         s.addName("inactive");

         try {
            if (tog.getLabel() != null && tog.getLabel().getStyleSet() != null) {
               tog.getLabel().getStyleSet().removeName("active");
               tog.getLabel().getStyleSet().addName("inactive");
            }
         } catch (Throwable e) {
         }
      }
   }

   /**
    * Dropdown rows show a list of labels with one selected entry.
    */
   private void addDropdownRow(String title, String desc, List<String> opts, int init, Consumer<Integer> onChange) {
      if (this.buildingIndexOnly) {
         this.registerIndexEntry(title, desc, null, () -> this.addDropdownRow(title, desc, opts, init, onChange));
      } else {
         try {
            UiRoot t = UiLoader.loadTemplate("wish:ui/menu/settings-row-dropdown.xml").create();
            TextElement tNode = t.getNode("settingTitle", TextElement.class);
            if (tNode != null) {
               tNode.setContent(TextSequence.of(title));
            }

            TextElement dNode = t.getNode("settingDesc", TextElement.class);
            if (dNode != null) {
               dNode.setContent(TextSequence.of(desc));
            }

            Select sel = t.getNode("dropdownSelect", Select.class);
            // An empty label list leaves the Select unconfigured, with no change handler.
            if (sel != null && !opts.isEmpty()) {
               List sceneList = new ArrayList<>();

               for (String o : opts) {
                  sceneList.add(TextSequence.of(o));
               }

               sel.setOptions(sceneList);
               sel.setMaxPopupHeight(320.0F);
               // The start index is clamped to the label range. For example, init 7 with three
               // labels starts at 2, and init -1 starts at 0.
               sel.setSelectedIndex(Math.max(0, Math.min(init, opts.size() - 1)));
               sel.setOnChange((IntConsumer) idx -> {
                  // The Select reports the chosen position, which each caller maps back to a
                  // value; saveOptions then runs after the callback.
                  onChange.accept(idx);
                  this.saveOptions();
               });
            }

            this.appendRow(t.getRoot());
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating dropdown row: " + e);
         }
      }
   }

   /**
    * Slider rows have minus and plus buttons, a value label and a fill bar.
    */
   private void addSliderRow(String title, String desc, double min, double max, double init, double step, String suffix, Consumer<Double> onChange) {
      if (this.buildingIndexOnly) {
         this.registerIndexEntry(title, desc, null, () -> this.addSliderRow(title, desc, min, max, init, step, suffix, onChange));
      } else {
         try {
            UiRoot t = UiLoader.loadTemplate("wish:ui/menu/settings-row-slider.xml").create();
            TextElement tNode = t.getNode("settingTitle", TextElement.class);
            if (tNode != null) {
               tNode.setContent(TextSequence.of(title));
            }

            TextElement dNode = t.getNode("settingDesc", TextElement.class);
            if (dNode != null) {
               dNode.setContent(TextSequence.of(desc));
            }

            TextElement valNode = t.getNode("sliderVal", TextElement.class);
            Box fillNode = t.getNode("sliderFill", Box.class);
            // The value is held in a one-element array shared by both buttons and the display
            // update. It is clamped to min..max before anything is shown.
            double[] val = new double[]{Math.max(min, Math.min(max, init))};
            Runnable upd = () -> {
               if (valNode != null) {
                  // The suffix decides the formatting. "%" multiplies by 100 and rounds, so 0.75
                  // shows 75%. "x" shows one decimal under Locale.ROOT, so 1.5 shows "1.5x" with a
                  // dot in any default locale. An empty suffix shows the rounded number. Any other
                  // suffix is appended to the rounded number, so 70 with "°" shows "70°".
                  if ("%".equals(suffix)) {
                     valNode.setContent(TextSequence.of(Math.round(val[0] * 100.0) + "%"));
                  } else if ("x".equals(suffix)) {
                     valNode.setContent(TextSequence.of(String.format(Locale.ROOT, "%.1fx", val[0])));
                  } else if (suffix.isEmpty()) {
                     valNode.setContent(TextSequence.of(String.valueOf(Math.round(val[0]))));
                  } else {
                     valNode.setContent(TextSequence.of(Math.round(val[0]) + suffix));
                  }
               }

               if (fillNode != null && max > min) {
                  // The fill width is the value's position in the range as a percent, clamped to
                  // 0..100. For example, FOV 70 in 30..110 gives 50%. When max is not above min,
                  // the fill is left unchanged.
                  float per = (float)Math.max(0.0, Math.min(100.0, (val[0] - min) / (max - min) * 100.0));
                  fillNode.setWidth(LayoutValue.ofPercent(per));
               }
            };
            upd.run();
            Button dec = t.getNode("sliderDec", Button.class);
            TextElement decIcon = t.getNode("decIcon", TextElement.class);
            if (decIcon != null) {
               WishPageHelper.setGlyph(decIcon, '\uf068');
            }

            if (dec != null) {
               this.bindClickable(dec, () -> {
                  // Steps by dividing by step, rounding to a whole count and multiplying back, so
                  // the result is a multiple of step before clamping. For example, brightness 0.5
                  // with step 0.05 gives round(9.0) * 0.05 = 0.45, and cloud distance 13 with step
                  // 2 gives round(5.5) = 6, so 12. Multiples are counted from 0, not from min.
                  val[0] = Math.max(min, Math.min(max, Math.round((val[0] - step) / step) * step));
                  upd.run();
                  onChange.accept(val[0]);
                  this.saveOptions();
               });
            }

            Button inc = t.getNode("sliderInc", Button.class);
            TextElement incIcon = t.getNode("incIcon", TextElement.class);
            if (incIcon != null) {
               WishPageHelper.setGlyph(incIcon, '\uf067');
            }

            if (inc != null) {
               this.bindClickable(inc, () -> {
                  // The same arithmetic upwards: 0.5 plus 0.05 gives 0.55. At the maximum, such as
                  // FOV 110, the clamp keeps 110 and the callback still runs.
                  val[0] = Math.max(min, Math.min(max, Math.round((val[0] + step) / step) * step));
                  upd.run();
                  onChange.accept(val[0]);
                  this.saveOptions();
               });
            }

            this.appendRow(t.getRoot());
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating slider row: " + e);
         }
      }
   }

   /**
    * Keybind rows show a key button that starts a rebind, plus a reset button.
    */
   private void addKeybindRow(class_304 kb) {
      // In index mode, the title and description come from class_2561.method_43471 applied to kb's
      // two strings. Those two raw strings themselves become the search keys, so keybind rows
      // bypass SETTING_MC_KEYS.
      if (this.buildingIndexOnly) {
         this.registerIndexEntry(
            class_2561.method_43471(kb.method_1431()).getString(),
            class_2561.method_43471(kb.method_1428()).getString(),
            new String[]{kb.method_1431(), kb.method_1428()},
            () -> this.addKeybindRow(kb)
         );
      } else {
         try {
            // The keybind template is loaded once and reused, because there is one row per key
            // mapping. Each row calls create() on the cached template.
            if (this.tmplKeybind == null) {
               this.tmplKeybind = UiLoader.loadTemplate("wish:ui/menu/settings-row-keybind.xml");
            }

            UiRoot t = this.tmplKeybind.create();
            TextElement tNode = t.getNode("settingTitle", TextElement.class);
            if (tNode != null) {
               tNode.setContent(TextSequence.of(class_2561.method_43471(kb.method_1431()).getString()));
            }

            TextElement dNode = t.getNode("settingDesc", TextElement.class);
            if (dNode != null) {
               dNode.setContent(TextSequence.of(class_2561.method_43471(kb.method_1428()).getString()));
            }

            Button btn = t.getNode("keyBtn", Button.class);
            if (btn != null) {
               btn.setText(TextSequence.of("[ " + kb.method_16007().getString() + " ]"));
               // Pressing starts listening on this row. A row already listening gets its key text
               // and style back first, so the earlier button does not stay in the listening state;
               // handleKeyPressed finishes the rebind.
               this.bindClickable(btn, () -> {
                  if (this.listeningButton != null) {
                     this.listeningButton.getStyleSet().removeName("listening");
                     this.listeningButton.setText(TextSequence.of("[ " + this.listeningKeybind.method_16007().getString() + " ]"));
                  }

                  this.listeningKeybind = kb;
                  this.listeningButton = btn;
                  btn.setText(TextSequence.of("> ??? <"));
                  btn.getStyleSet().addName("listening");
               });
            }

            Button rst = t.getNode("resetBtn", Button.class);
            if (rst != null) {
               TextElement resetIcon = t.getNode("resetIcon", TextElement.class);
               if (resetIcon != null) {
                  WishPageHelper.setGlyph(resetIcon, '\uf0e2');
               }

               this.bindClickable(rst, () -> {
                  // Reset writes method_1429() back through method_1422, runs
                  // class_304.method_1437() as the rebind path does, saves, and refreshes this
                  // row's text and style.
                  kb.method_1422(kb.method_1429());
                  class_304.method_1437();
                  this.saveOptions();
                  if (btn != null) {
                     btn.setText(TextSequence.of("[ " + kb.method_16007().getString() + " ]"));
                     btn.getStyleSet().removeName("listening");
                  }
               });
            }

            this.appendRow(t.getRoot());
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating keybind row: " + e);
         }
      }
   }

   /**
    * Language rows show a Select button, or Selected for the current language.
    */
   private void addLangRow(String title, String desc, boolean selected, Runnable onSelect) {
      if (this.buildingIndexOnly) {
         this.registerIndexEntry(title, desc, null, () -> this.addLangRow(title, desc, selected, onSelect));
      } else {
         try {
            UiRoot t = UiLoader.loadTemplate("wish:ui/menu/settings-row-lang.xml").create();
            TextElement tNode = t.getNode("settingTitle", TextElement.class);
            if (tNode != null) {
               tNode.setContent(TextSequence.of(title));
            }

            TextElement dNode = t.getNode("settingDesc", TextElement.class);
            if (dNode != null) {
               dNode.setContent(TextSequence.of(desc));
            }

            Button selBtn = t.getNode("selectLangBtn", Button.class);
            if (selBtn != null) {
               // The button shows Selected with the active style name for the current language,
               // and Select without it otherwise.
               if (selected) {
                  selBtn.setText(TextSequence.of("Selected"));
                  selBtn.getStyleSet().addName("active");
               } else {
                  selBtn.setText(TextSequence.of("Select"));
                  selBtn.getStyleSet().removeName("active");
               }

               this.bindClickable(selBtn, onSelect);
            }

            SceneNode root = t.getRoot();
            if (root instanceof Box) {
               // The whole row runs onSelect as well as its button.
               this.bindClickable((Box)root, onSelect);
            }

            this.appendRow(root);
         } catch (Throwable e) {
            System.err.println("[WishSettingsPage] Error creating lang row: " + e);
         }
      }
   }

   /**
    * Returns true only when a rebind was pending and the key was taken as the new binding. With
    * nothing pending, or with a null input, it returns false so the key is handled elsewhere.
    */
   public boolean handleKeyPressed(class_11908 input) {
      if (this.listeningKeybind != null && this.listeningButton != null) {
         if (input == null) {
            return false;
         } else {
            // Escape (256) unbinds the key
            if (input.comp_4795() == 256) {
               this.listeningKeybind.method_1422(class_3675.field_16237);
            } else {
               // Any other key is converted by class_3675.method_15985 and stored as the new
               // binding.
               this.listeningKeybind.method_1422(class_3675.method_15985(input));
            }

            // method_1437 runs after every change to a key mapping in this class, both here and in
            // the reset button.
            class_304.method_1437();
            this.saveOptions();
            this.listeningButton.setText(TextSequence.of("[ " + this.listeningKeybind.method_16007().getString() + " ]"));
            this.listeningButton.getStyleSet().removeName("listening");
            // Clearing both fields ends listening, so the next key press is not captured again.
            this.listeningKeybind = null;
            this.listeningButton = null;
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Empty: rows change only through their own click and change callbacks, so nothing is polled
    * per tick.
    */
   public void tick() {
   }

   public void cleanup() {
   }

   /**
    * Called after nearly every change, often twice, because row wrappers and their callbacks both
    * call it. Null options do nothing, and errors are logged and ignored, so a failed save does
    * not break the callback that triggered it.
    */
   private void saveOptions() {
      try {
         if (this.options != null) {
            this.options.method_1640();
         }
      } catch (Throwable e) {
         System.err.println("[WishSettingsPage] Error saving options: " + e);
      }
   }

   /**
    * Saves first, then leaves by the first route available: this.screen's method_25419, then the
    * parent screen, then method_1507(null) when client.field_1687 is set, and otherwise a new
    * WishTitleScreen.
    */
   private void closeScreen() {
      this.saveOptions();
      if (this.screen != null) {
         this.screen.method_25419();
      } else if (this.parentScreen != null) {
         this.client.method_1507(this.parentScreen);
      } else if (this.client.field_1687 != null) {
         this.client.method_1507(null);
      } else {
         this.client.method_1507(new WishTitleScreen());
      }
   }
}
