/*
 * Builds an edit-world page from the edit-world.xml template and keeps the chosen settings in
 * plain fields on the panel. The constructor first reads game mode, hardcore and cheat flags from
 * the session's summary, then instantiates the template, so that bindControls can seed the buttons
 * from those loaded values. Tab buttons call switchTab, which marks one tab "active" and shows one
 * of eight panels. Game-rule toggles and the right column's quick toggles write the same boolean
 * fields and repaint each other's buttons. Save passes the cleaned name to the session and reports
 * true to the callback, cancel reports false, and closeScreen closes the session once and then
 * switches screens on the client's thread.
 */
package wish.client.ui.page;

import com.mojang.serialization.Dynamic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.ImageElement;
import net.selvotro.feather.Select;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.Button;

import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishSingleplayerScreen;

/**
 * Passes "EditWorld" to the RoutedPanel constructor; every control field below is assigned once
 * during construction, when the template nodes are looked up by id.
 */
public class WishEditWorldPage extends RoutedPanel {
    /**
     * Compared with client.field_1755 in onSave, so the page only closes itself after saving while
     * this screen is still the current one.
     */
    private final net.minecraft.class_437 screen;
    /**
     * Screen restored by closeScreen, unless it is null, a WishLoadingScreen, a class_424 or a
     * class_435; in those cases a new WishSingleplayerScreen is opened instead.
     */
    private final net.minecraft.class_437 parentScreen;
    /**
     * Source of the world summary, icon path and folder paths, and the target of the rename;
     * closeScreen closes it, so it must not be used after the page has closed.
     */
    private final net.minecraft.class_32.class_5143 session;
    /**
     * Receives true from onSave and false from onCancel, and is also handed to the optimize screen
     * built in onOptimizeWorld.
     */
    private final it.unimi.dsi.fastutil.booleans.BooleanConsumer callback;
    /**
     * Fetched once with class_310.method_1551() in the constructor; used to open folders, switch
     * screens and read the current screen.
     */
    private final net.minecraft.class_310 client;

    // Tabs
    private Button tabGeneral, tabAdvanced, tabGameRules, tabPermissions, tabExperiments, tabDataPacks, tabResourcePacks, tabBackup;

    // Panels
    private Box panelGeneral, panelAdvanced, panelGameRules, panelPermissions, panelExperiments, panelDataPacks, panelResourcePacks, panelBackup;

    // General Tab Fields
    private TextInput worldNameInput;
    private TextInput seedInput;
    private TextElement modeDesc;
    private Button modeSurvival, modeCreative, modeAdventure, modeSpectator;
    /**
     * The select fields are filled with their option lists by initSelect; find returns a raw
     * Select, which is assigned to the typed field here.
     */
    private Select<TextSequence> difficultyBtn;
    private Button cheatsToggle, structuresToggle, bonusChestToggle;
    private Select<TextSequence> worldTypeBtn;
    private Button seedRandomBtn;
    private Select<TextSequence> simDistBtn;

    // Advanced Tab Fields
    private Button woHardcoreToggle;
    private Button resetIconBtn;
    private Button openFolderBtn;
    private Button optimizeWorldBtn;
    private Button makeBackupBtn;
    private Button openBackupsBtn;

    // Game Rules Tab Fields
    private Button grPvpToggle, grKeepInvToggle, grMobSpawnToggle, grMobGriefToggle;
    private Button grNatRegenToggle, grTileDropsToggle, grDaylightToggle, grWeatherToggle;
    private Button grFireTickToggle, grFallDamageToggle, grDrownDamageToggle;

    // Player Permissions Tab Fields
    private Select<TextSequence> permSelectBtn;
    private Button permCommandsToggle;

    // Experiments Tab Fields
    private Button expFeaturesToggle;

    // Data Packs Tab Fields
    private Button openDataPacksBtn;

    // Resource Packs Tab Fields
    private Button openResourcePacksBtn;

    // Backup Tab Fields
    private Button backupMakeBtn;
    private Button backupOpenFolderBtn;

    // Right Column
    private ImageElement previewImg;
    /**
     * Quick toggles in the right column; five of the game rules have a second button here, and
     * both buttons share the same boolean field.
     */
    private Button qkPvpToggle, qkKeepInvToggle, qkMobSpawnToggle, qkNatRegenToggle, qkTileDropsToggle;
    /**
     * Stepper buttons that move respawnRadius by one within 0..100.
     */
    private Button stepperDec, stepperInc;
    private TextElement stepperVal;

    // Bottom
    private Button closeBtn, cancelBtn, saveBtn;

    // State
    private boolean closing = false;
    /**
     * Last index passed to switchTab; 0 to 7 follow the tab order General, Advanced, Game Rules,
     * Permissions, Experiments, Data Packs, Resource Packs, Backup.
     */
    private int activeTab = 0;

    // Game Mode: 0=Survival, 1=Creative, 2=Adventure, 3=Spectator
    private int activeGameMode = 0;
    /**
     * Starts at index 2, so the difficulty select first shows DIFFICULTY_NAMES[2], "Normal".
     */
    private int difficultyIndex = 2; // 0=Peaceful, 1=Easy, 2=Normal, 3=Hard
    private boolean allowCheats = false;
    private boolean generateStructures = true;
    private boolean bonusChest = false;
    private boolean hardcoreMode = false;

    // Game Rules State
    private boolean pvpEnabled = true;
    private boolean keepInventory = false;
    private boolean mobSpawning = true;
    private boolean mobGriefing = true;
    private boolean naturalRegen = true;
    private boolean tileDrops = true;
    private boolean daylightCycle = true;
    private boolean weatherCycle = true;
    private boolean fireTick = true;
    private boolean fallDamage = true;
    private boolean drownDamage = true;
    /**
     * Kept in 0..100 by the stepper buttons; starts at 5 and is shown as plain text in stepperVal.
     */
    private int respawnRadius = 5;

    /**
     * Index into WORLD_TYPES; only written by the select's change handler when the index is in
     * range.
     */
    private int worldTypeIndex = 0;
    /**
     * The array order is the order of the options in worldTypeBtn, so the select's index maps
     * straight to an entry here.
     */
    private static final String[] WORLD_TYPES = {"Default", "Flat", "Large Biomes", "Amplified", "Single Biome"};

    private static final String[] SIM_DISTANCES = {"4 Chunks", "8 Chunks", "12 Chunks", "16 Chunks", "24 Chunks"};
    /**
     * Starts at 1, so the simulation select first shows "8 Chunks".
     */
    private int simDistIndex = 1;

    private static final String[] PERM_LEVELS = {"Visitor", "Member", "Operator"};
    /**
     * Starts at 1, so the permission select first shows "Member".
     */
    private int permIndex = 1;

    /**
     * Labels for difficultyIndex; its length also bounds the index accepted by the difficulty
     * select's change handler.
     */
    private static final String[] DIFFICULTY_NAMES = {"Peaceful", "Easy", "Normal", "Hard"};

    public WishEditWorldPage(
            net.minecraft.class_437 screen,
            net.minecraft.class_437 parentScreen,
            net.minecraft.class_32.class_5143 session,
            it.unimi.dsi.fastutil.booleans.BooleanConsumer callback
    ) {
        super("EditWorld");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.session = session;
        this.callback = callback;
        this.client = net.minecraft.class_310.method_1551();

        // Must run before the template is bound: selectGameMode and the cheats and hardcore
        // toggles read the fields this fills when bindControls seeds them.
        loadWorldState();

        // The template path is a resource id resolved by UiLoader; the instantiated tree is only
        // used here to look up nodes by id, and the reference is not kept.
        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/edit-world.xml").instantiate(this);
        bindControls(root);
    }

    private void loadWorldState() {
        // With no session, the field defaults stay as they are: Survival, not hardcore, cheats
        // off.
        if (session == null) return;
        try {
            // Any exception while reading the summary is caught and logged below, so construction
            // continues with whatever fields were already set.
            Dynamic<?> dynamic = session.method_54545();
            if (dynamic != null) {
                net.minecraft.class_34 summary = session.method_29584(dynamic);
                if (summary != null) {
                    net.minecraft.class_1934 gameTypeNative = summary.method_247();
                    // The summary's game type is mapped to the button index used by
                    // selectGameMode: field_9220 to 1, field_9216 to 2, field_9219 to 3, and any
                    // other value, including null, to 0.
                    if (gameTypeNative == net.minecraft.class_1934.field_9220) activeGameMode = 1;
                    else if (gameTypeNative == net.minecraft.class_1934.field_9216) activeGameMode = 2;
                    else if (gameTypeNative == net.minecraft.class_1934.field_9219) activeGameMode = 3;
                    else activeGameMode = 0;

                    // These two values seed woHardcoreToggle, and cheatsToggle together with
                    // permCommandsToggle, when the panels are bound.
                    hardcoreMode = summary.method_257();
                    allowCheats = summary.method_259();
                }
            }
        } catch (Throwable ex) {
            System.err.println("[WishEditWorldPage] Error loading world summary: " + ex);
        }
    }

    /**
     * Returns null when root or id is null or when getNode throws, so a missing or wrongly typed
     * template node leaves that control unbound instead of stopping the binding; every caller
     * checks for null.
     */
    private <T extends SceneNode> T find(UiRoot root, String id, Class<T> type) {
        if (root == null || id == null) return null;
        try {
            return root.getNode(id, type);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The whole binding is wrapped in one catch; an exception part-way through is logged with its
     * stack trace, and the steps after it are not run, including the final switchTab(0).
     */
    private void bindControls(UiRoot root) {
        try {
            // Header
            var title = find(root, "cwTitle", TextElement.class);
            if (title != null) title.setContent(TextSequence.of("Edit World"));

            var subtitle = find(root, "cwSubtitle", TextElement.class);
            if (subtitle != null) subtitle.setContent(TextSequence.of("Change your world settings"));

            // Header close
            closeBtn = find(root, "closeBtn", Button.class);
            if (closeBtn != null) {
                // The icon child is hidden so the button shows only its text.
                if (closeBtn.getIconWidget() != null) closeBtn.getIconWidget().setShown(false);
                closeBtn.setText(TextSequence.of("✕"));
                // The header close button and the footer cancel button both go to onCancel, so
                // closing from either one reports false to the callback.
                closeBtn.setAction(this::onCancel);
            }

            // Footer buttons
            cancelBtn = find(root, "cancelBtn", Button.class);
            if (cancelBtn != null) {
                if (cancelBtn.getIconWidget() != null) cancelBtn.getIconWidget().setShown(false);
                cancelBtn.setText(TextSequence.of("Cancel"));
                cancelBtn.setAction(this::onCancel);
            }

            saveBtn = find(root, "saveBtn", Button.class);
            if (saveBtn != null) {
                if (saveBtn.getIconWidget() != null) saveBtn.getIconWidget().setShown(false);
                saveBtn.setText(TextSequence.of("Save World"));
                saveBtn.setAction(this::onSave);
            }

            var footerHint = find(root, "cwFooterHint", TextElement.class);
            if (footerHint != null) footerHint.setContent(TextSequence.of("Wish Client • Edit World"));

            // Components setup
            bindTabs(root);
            bindPanels(root);
            bindRightColumn(root);

            // Opens on the General tab, so only panelGeneral is shown at start and only tabGeneral
            // carries the "active" style.
            switchTab(0);

        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Error binding controls: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Each tab's action captures a fixed index that matches the panel order checked in switchTab;
     * a tab whose node is missing simply has no action.
     */
    private void bindTabs(UiRoot root) {
        tabGeneral = find(root, "tabGeneral", Button.class);
        if (tabGeneral != null) {
            tabGeneral.setText(TextSequence.of("General"));
            tabGeneral.setAction(() -> switchTab(0));
        }
        tabAdvanced = find(root, "tabAdvanced", Button.class);
        if (tabAdvanced != null) {
            tabAdvanced.setText(TextSequence.of("Advanced"));
            tabAdvanced.setAction(() -> switchTab(1));
        }
        tabGameRules = find(root, "tabGameRules", Button.class);
        if (tabGameRules != null) {
            tabGameRules.setText(TextSequence.of("Game Rules"));
            tabGameRules.setAction(() -> switchTab(2));
        }
        tabPermissions = find(root, "tabPermissions", Button.class);
        if (tabPermissions != null) {
            tabPermissions.setText(TextSequence.of("Player Permissions"));
            tabPermissions.setAction(() -> switchTab(3));
        }
        tabExperiments = find(root, "tabExperiments", Button.class);
        if (tabExperiments != null) {
            tabExperiments.setText(TextSequence.of("Experiments"));
            tabExperiments.setAction(() -> switchTab(4));
        }
        tabDataPacks = find(root, "tabDataPacks", Button.class);
        if (tabDataPacks != null) {
            tabDataPacks.setText(TextSequence.of("Data Packs"));
            tabDataPacks.setAction(() -> switchTab(5));
        }
        tabResourcePacks = find(root, "tabResourcePacks", Button.class);
        if (tabResourcePacks != null) {
            tabResourcePacks.setText(TextSequence.of("Resource Packs"));
            tabResourcePacks.setAction(() -> switchTab(6));
        }
        tabBackup = find(root, "tabBackup", Button.class);
        if (tabBackup != null) {
            tabBackup.setText(TextSequence.of("Backup"));
            tabBackup.setAction(() -> switchTab(7));
        }
    }

    /**
     * Panels are looked up first so that switchTab can later toggle them; the rest of the method
     * fills each panel's labels and controls in tab order.
     */
    private void bindPanels(UiRoot root) {
        panelGeneral = find(root, "panelGeneral", Box.class);
        panelAdvanced = find(root, "panelAdvanced", Box.class);
        panelGameRules = find(root, "panelGameRules", Box.class);
        panelPermissions = find(root, "panelPermissions", Box.class);
        panelExperiments = find(root, "panelExperiments", Box.class);
        panelDataPacks = find(root, "panelDataPacks", Box.class);
        panelResourcePacks = find(root, "panelResourcePacks", Box.class);
        panelBackup = find(root, "panelBackup", Box.class);

        // === General Panel ===
        setLabel(root, "lblWorldName", "World Name");
        worldNameInput = find(root, "worldNameInput", TextInput.class);
        if (worldNameInput != null) {
            // The name starts as session.method_27005(), or "My World" without a session, and is
            // replaced by the summary's method_252() value when that value is non-null and not
            // blank.
            String sessionName = session != null ? session.method_27005() : "My World";
            String loreSummaryName = sessionName;
            try {
                Dynamic<?> dynamic = session != null ? session.method_54545() : null;
                if (dynamic != null) {
                    net.minecraft.class_34 summary = session.method_29584(dynamic);
                    if (summary != null && summary.method_252() != null && !summary.method_252().trim().isEmpty()) {
                        loreSummaryName = summary.method_252();
                    }
                }
            } catch (Throwable ignored) {
            }
            // The chosen name is passed through WishPageHelper.cleanRawValue before insertion;
            // onSave cleans the input again the same way and also trims it.
            String cleanName = WishPageHelper.cleanRawValue(loreSummaryName);
            worldNameInput.insertText(cleanName);
        }

        setLabel(root, "lblGameMode", "Game Mode");
        modeDesc = find(root, "modeDesc", TextElement.class);
        modeSurvival = find(root, "modeSurvival", Button.class);
        modeCreative = find(root, "modeCreative", Button.class);
        modeAdventure = find(root, "modeAdventure", Button.class);
        modeSpectator = find(root, "modeSpectator", Button.class);

        // The mode buttons are indexed 0 to 3 in the same order as the loadWorldState mapping and
        // the modeDesc texts in selectGameMode.
        if (modeSurvival != null) { modeSurvival.setText(TextSequence.of("Survival")); modeSurvival.setAction(() -> selectGameMode(0)); }
        if (modeCreative != null) { modeCreative.setText(TextSequence.of("Creative")); modeCreative.setAction(() -> selectGameMode(1)); }
        if (modeAdventure != null) { modeAdventure.setText(TextSequence.of("Adventure")); modeAdventure.setAction(() -> selectGameMode(2)); }
        if (modeSpectator != null) { modeSpectator.setText(TextSequence.of("Spectator")); modeSpectator.setAction(() -> selectGameMode(3)); }
        // Runs after all four buttons are bound, so the mode loaded from the summary is
        // highlighted and its description is filled in.
        selectGameMode(activeGameMode);

        setLabel(root, "lblDifficulty", "Difficulty");
        difficultyBtn = find(root, "difficultyBtn", Select.class);
        // Called before the null check because initSelect returns early on its own when the select
        // is missing.
        updateDifficultyBtn();
        if (difficultyBtn != null) {
            difficultyBtn.setMaxPopupHeight(320);
            // The cast picks the IntConsumer overload of setOnChange; indices outside
            // DIFFICULTY_NAMES are ignored, so difficultyIndex stays within 0..3.
            difficultyBtn.setOnChange((it.unimi.dsi.fastutil.ints.IntConsumer) idx -> {
                if (idx >= 0 && idx < DIFFICULTY_NAMES.length) {
                    difficultyIndex = idx;
                }
            });
        }

        // Each toggle starts from the field's current value, and its consumer writes the new value
        // back into that field whenever it is clicked.
        bindToggle(root, "lblCheatsTitle", "lblCheatsDesc", "cheatsToggle", "Allow Cheats", "Enable cheats for this world.", allowCheats, b -> allowCheats = b);
        bindToggle(root, "lblStructuresTitle", "lblStructuresDesc", "structuresToggle", "Generate Structures", "Villages, dungeons, and more will be generated.", generateStructures, b -> generateStructures = b);
        bindToggle(root, "lblBonusChestTitle", "lblBonusChestDesc", "bonusChestToggle", "Bonus Chest", "Give a chest with useful items at spawn.", bonusChest, b -> bonusChest = b);

        setLabel(root, "lblWorldType", "World Type");
        worldTypeBtn = find(root, "worldTypeBtn", Select.class);
        // Shows WORLD_TYPES at worldTypeIndex, which is "Default" at start.
        updateWorldTypeBtn();
        if (worldTypeBtn != null) {
            worldTypeBtn.setMaxPopupHeight(320);
            worldTypeBtn.setOnChange((it.unimi.dsi.fastutil.ints.IntConsumer) idx -> {
                if (idx >= 0 && idx < WORLD_TYPES.length) {
                    worldTypeIndex = idx;
                }
            });
        }

        setLabel(root, "lblWorldSeed", "Seed");
        seedInput = find(root, "seedInput", TextInput.class);
        if (seedInput != null) {
            // Setting the placeholder can fail without affecting the rest of the panel, so the
            // error is swallowed.
            try { seedInput.setValue(TextInput.PLACEHOLDER, TextSequence.of("Leave blank for a random seed")); } catch (Throwable ignored) {}
        }
        seedRandomBtn = find(root, "seedRandomBtn", Button.class);
        if (seedRandomBtn != null) {
            seedRandomBtn.setText(TextSequence.of("Random"));
            seedRandomBtn.setAction(() -> {
                if (seedInput != null) {
                    // A fresh Random is made on each click; nextLong covers the full long range,
                    // so the seed can be negative and then shows as a string with a leading minus
                    // sign.
                    long randomSeed = new java.util.Random().nextLong();
                    seedInput.insertText(String.valueOf(randomSeed));
                    seedInput.setContent(TextSequence.of(String.valueOf(randomSeed)));
                }
            });
        }

        setLabel(root, "lblSimDist", "Simulation Distance");
        setLabel(root, "lblSimDistDesc", "The maximum distance at which terrain is simulated.");
        simDistBtn = find(root, "simDistBtn", Select.class);
        updateSimDistBtn();
        if (simDistBtn != null) {
            simDistBtn.setMaxPopupHeight(320);
            simDistBtn.setOnChange((it.unimi.dsi.fastutil.ints.IntConsumer) idx -> {
                if (idx >= 0 && idx < SIM_DISTANCES.length) {
                    simDistIndex = idx;
                }
            });
        }

        // === Advanced Panel ===
        setLabel(root, "lblAdvHeader", "Advanced Settings");
        setLabel(root, "lblAdvHeaderDesc", "Configure advanced world properties and maintenance.");
        // Starts from the hardcore flag read by loadWorldState, and clicking it writes
        // hardcoreMode.
        bindToggle(root, "lblWoHardcore", "lblWoHardcoreDesc", "woHardcoreToggle", "Hardcore Mode", "World is locked to hardest difficulty and one life only.", hardcoreMode, b -> hardcoreMode = b);

        // bindActionRow uses the title both for the label and for the button text, so these rows
        // show the same words twice.
        bindActionRow(root, "lblResetIcon", "lblResetIconDesc", "resetIconBtn", "Reset Icon", "Reset the world icon to default", this::onResetIcon);
        bindActionRow(root, "lblOpenFolder", "lblOpenFolderDesc", "openFolderBtn", "Open World Folder", "Open this world's save directory in file manager", this::onOpenWorldFolder);
        bindActionRow(root, "lblOptimize", "lblOptimizeDesc", "optimizeWorldBtn", "Optimize World", "Upgrade and optimize chunks for improved performance", this::onOptimizeWorld);
        // The Advanced tab and the Backup tab both have buttons wired to onMakeBackup and
        // onOpenBackupsFolder, so they behave the same from either tab.
        bindActionRow(root, "lblMakeBackup", "lblMakeBackupDesc", "makeBackupBtn", "Make Backup", "Create a compressed zip backup of this world", this::onMakeBackup);
        bindActionRow(root, "lblOpenBackups", "lblOpenBackupsDesc", "openBackupsBtn", "Open Backups Folder", "Open the backups folder in file manager", this::onOpenBackupsFolder);

        // === Game Rules Panel ===
        setLabel(root, "lblGrHeader", "Game Rules");
        setLabel(root, "lblGrHeaderDesc", "Customize gameplay rules and world mechanics.");

        // The five rules that also have quick toggles call updateQkState after writing the field,
        // so the right column's buttons repaint; the other rules only write their field.
        bindToggle(root, "lblGrPvp", "lblGrPvpDesc", "grPvpToggle", "Friendly Fire", "Players can damage each other.", pvpEnabled, b -> { pvpEnabled = b; updateQkState(); });
        bindToggle(root, "lblGrKeepInv", "lblGrKeepInvDesc", "grKeepInvToggle", "Keep Inventory", "Items are not lost on death.", keepInventory, b -> { keepInventory = b; updateQkState(); });
        bindToggle(root, "lblGrMobSpawn", "lblGrMobSpawnDesc", "grMobSpawnToggle", "Mob Spawning", "Mobs can spawn naturally.", mobSpawning, b -> { mobSpawning = b; updateQkState(); });
        bindToggle(root, "lblGrMobGrief", "lblGrMobGriefDesc", "grMobGriefToggle", "Mob Griefing", "Creeper explosions and endermen move blocks.", mobGriefing, b -> mobGriefing = b);
        bindToggle(root, "lblGrNatRegen", "lblGrNatRegenDesc", "grNatRegenToggle", "Natural Regeneration", "Health regenerates over time.", naturalRegen, b -> { naturalRegen = b; updateQkState(); });
        bindToggle(root, "lblGrTileDrops", "lblGrTileDropsDesc", "grTileDropsToggle", "Tile Drops", "Blocks drop items when broken.", tileDrops, b -> { tileDrops = b; updateQkState(); });
        bindToggle(root, "lblGrDaylight", "lblGrDaylightDesc", "grDaylightToggle", "Daylight Cycle", "Time advances normally.", daylightCycle, b -> daylightCycle = b);
        bindToggle(root, "lblGrWeather", "lblGrWeatherDesc", "grWeatherToggle", "Weather Cycle", "Weather changes dynamically.", weatherCycle, b -> weatherCycle = b);
        bindToggle(root, "lblGrFireTick", "lblGrFireTickDesc", "grFireTickToggle", "Fire Spread", "Fire spreads and extinguishes.", fireTick, b -> fireTick = b);
        bindToggle(root, "lblGrFallDamage", "lblGrFallDamageDesc", "grFallDamageToggle", "Fall Damage", "Players take fall damage.", fallDamage, b -> fallDamage = b);
        bindToggle(root, "lblGrDrownDamage", "lblGrDrownDamageDesc", "grDrownDamageToggle", "Drowning Damage", "Players take drowning damage.", drownDamage, b -> drownDamage = b);

        // === Player Permissions Panel ===
        setLabel(root, "lblPermHeader", "Player Permissions");
        setLabel(root, "lblPermHeaderDesc", "Set default player permission level and commands.");
        setLabel(root, "lblDefaultPerm", "Default Player Level");
        permSelectBtn = find(root, "permSelectBtn", Select.class);
        updatePermBtn();
        if (permSelectBtn != null) {
            permSelectBtn.setMaxPopupHeight(320);
            permSelectBtn.setOnChange((it.unimi.dsi.fastutil.ints.IntConsumer) idx -> {
                if (idx >= 0 && idx < PERM_LEVELS.length) {
                    permIndex = idx;
                }
            });
        }
        // Writes the same allowCheats field as cheatsToggle, but each button flips its own
        // captured state, so clicking one does not repaint the other.
        bindToggle(root, "lblAllowCommands", "lblAllowCommandsDesc", "permCommandsToggle", "Allow Commands", "Allow players to use commands.", allowCheats, b -> allowCheats = b);

        // === Experiments Panel ===
        setLabel(root, "lblExpHeader", "Experiments");
        setLabel(root, "lblExpHeaderDesc", "Enable experimental gameplay features and datapacks.");
        bindToggle(root, "lblExpFeatures", "lblExpFeaturesDesc", "expFeaturesToggle", "Experimental Features", "Toggle experimental features for this world.", false, b -> {});

        // === Data Packs Panel ===
        setLabel(root, "lblDpHeader", "Data Packs");
        setLabel(root, "lblDpHeaderDesc", "Manage installed data packs in your world saves folder.");
        // Opens the folder from onOpenDataPacksFolder, which creates the folder first when it does
        // not exist.
        bindActionRow(root, "lblOpenPacks", "lblOpenPacksDesc", "openDataPacksBtn", "Open Data Packs Folder", "Open datapacks directory in file manager", this::onOpenDataPacksFolder);

        // === Resource Packs Panel ===
        setLabel(root, "lblRpHeader", "Resource Packs");
        setLabel(root, "lblRpHeaderDesc", "Configure world-specific texture and resource packs.");
        bindActionRow(root, "lblOpenRpPacks", "lblOpenRpPacksDesc", "openResourcePacksBtn", "Open Resource Packs Folder", "Open resourcepacks directory in file manager", this::onOpenResourcePacksFolder);

        // === Backup Panel ===
        setLabel(root, "lblBkHeader", "World Backups");
        setLabel(root, "lblBkHeaderDesc", "Safely backup and restore your world files.");
        bindActionRow(root, "lblBkMake", "lblBkMakeDesc", "backupMakeBtn", "Make Backup", "Create a compressed zip backup of this world", this::onMakeBackup);
        bindActionRow(root, "lblBkOpen", "lblBkOpenDesc", "backupOpenFolderBtn", "Open Backups Folder", "View your saved world backups in file manager", this::onOpenBackupsFolder);
    }

    private void bindRightColumn(UiRoot root) {
        previewImg = find(root, "previewImg", ImageElement.class);
        // Runs right after the lookup, so the preview shows the world icon or the bundled fallback
        // texture from the start.
        updatePreviewImage();

        setLabel(root, "lblQuickHeader", "World Options");

        // Each quick toggle writes the shared field and repaints its game-rule button through
        // updateGrToggle; a null game-rule button is skipped.
        bindQuickToggle(root, "lblQkPvp", "lblQkPvpDesc", "qkPvpToggle", "Friendly Fire", "Players can damage each other.", pvpEnabled, b -> { pvpEnabled = b; updateGrToggle(grPvpToggle, b); });
        bindQuickToggle(root, "lblQkKeepInv", "lblQkKeepInvDesc", "qkKeepInvToggle", "Keep Inventory", "Items are not lost on death.", keepInventory, b -> { keepInventory = b; updateGrToggle(grKeepInvToggle, b); });
        bindQuickToggle(root, "lblQkMobSpawn", "lblQkMobSpawnDesc", "qkMobSpawnToggle", "Mob Spawning", "Mobs can spawn naturally.", mobSpawning, b -> { mobSpawning = b; updateGrToggle(grMobSpawnToggle, b); });
        bindQuickToggle(root, "lblQkNatRegen", "lblQkNatRegenDesc", "qkNatRegenToggle", "Natural Regeneration", "Health regenerates over time.", naturalRegen, b -> { naturalRegen = b; updateGrToggle(grNatRegenToggle, b); });
        bindQuickToggle(root, "lblQkTileDrops", "lblQkTileDropsDesc", "qkTileDropsToggle", "Tile Drops", "Blocks drop items when broken.", tileDrops, b -> { tileDrops = b; updateGrToggle(grTileDropsToggle, b); });

        setLabel(root, "lblQkRadius", "Respawn Radius");
        setLabel(root, "lblQkRadiusDesc", "Set the respawn point radius.");
        stepperVal = find(root, "stepperVal", TextElement.class);
        // Shows the starting radius of 5 before either stepper button is pressed.
        updateStepperVal();

        stepperDec = find(root, "stepperDec", Button.class);
        if (stepperDec != null) {
            stepperDec.setText(TextSequence.of("-"));
            stepperDec.setAction(() -> {
                // The decrement stops at 0 and the increment stops at 100; at 100, pressing +
                // leaves the value at 100 and only redraws the label.
                if (respawnRadius > 0) respawnRadius--;
                updateStepperVal();
            });
        }
        stepperInc = find(root, "stepperInc", Button.class);
        if (stepperInc != null) {
            stepperInc.setText(TextSequence.of("+"));
            stepperInc.setAction(() -> {
                if (respawnRadius < 100) respawnRadius++;
                updateStepperVal();
            });
        }
    }

    /**
     * Uses the icon path from session.method_27014() only when it points to a regular file larger
     * than zero bytes, and passes it to the image as a file URI string. When the path is absent,
     * the file is missing or empty, or the check throws, the bundled texture is used instead.
     */
    private void updatePreviewImage() {
        if (previewImg == null || session == null) return;
        try {
            Optional<Path> iconPathOpt = session.method_27014();
            if (iconPathOpt.isPresent() && Files.isRegularFile(iconPathOpt.get()) && Files.size(iconPathOpt.get()) > 0L) {
                previewImg.setSource(iconPathOpt.get().toUri().toString());
                return;
            }
        } catch (Throwable ignored) {}
        previewImg.setSource("resource:/assets/wishclient/textures/gui/tlo.png");
    }

    private void updateStepperVal() {
        if (stepperVal != null) {
            stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));
        }
    }

    /**
     * Repaints the five quick toggles from the shared fields after a game-rule toggle changes one
     * of them; buttons that were not found are skipped.
     */
    private void updateQkState() {
        if (qkPvpToggle != null) updateToggleState(qkPvpToggle, pvpEnabled);
        if (qkKeepInvToggle != null) updateToggleState(qkKeepInvToggle, keepInventory);
        if (qkMobSpawnToggle != null) updateToggleState(qkMobSpawnToggle, mobSpawning);
        if (qkNatRegenToggle != null) updateToggleState(qkNatRegenToggle, naturalRegen);
        if (qkTileDropsToggle != null) updateToggleState(qkTileDropsToggle, tileDrops);
    }

    private void updateGrToggle(Button btn, boolean val) {
        if (btn != null) updateToggleState(btn, val);
    }

    /**
     * Exactly one tab and one panel match an index in 0..7; any other index unmarks every tab and
     * hides every panel.
     */
    private void switchTab(int index) {
        activeTab = index;
        updateTabBtnStyle(tabGeneral, activeTab == 0);
        updateTabBtnStyle(tabAdvanced, activeTab == 1);
        updateTabBtnStyle(tabGameRules, activeTab == 2);
        updateTabBtnStyle(tabPermissions, activeTab == 3);
        updateTabBtnStyle(tabExperiments, activeTab == 4);
        updateTabBtnStyle(tabDataPacks, activeTab == 5);
        updateTabBtnStyle(tabResourcePacks, activeTab == 6);
        updateTabBackupStyle(tabBackup, activeTab == 7);

        setPanelVisible(panelGeneral, activeTab == 0);
        setPanelVisible(panelAdvanced, activeTab == 1);
        setPanelVisible(panelGameRules, activeTab == 2);
        setPanelVisible(panelPermissions, activeTab == 3);
        setPanelVisible(panelExperiments, activeTab == 4);
        setPanelVisible(panelDataPacks, activeTab == 5);
        setPanelVisible(panelResourcePacks, activeTab == 6);
        setPanelVisible(panelBackup, activeTab == 7);
    }

    private void updateTabBtnStyle(Button btn, boolean active) {
        if (btn == null) return;
        var styleSet = btn.getStyleSet();
        if (active) {
            styleSet.addName("active");
        } else {
            styleSet.removeName("active");
        }
    }

    private void updateTabBackupStyle(Button btn, boolean active) {
        updateTabBtnStyle(btn, active);
    }

    /**
     * Both the node's shown flag and the "cw-hidden" style name are updated, so the visibility and
     * the stylesheet rule agree.
     */
    private void setPanelVisible(Box panel, boolean visible) {
        if (panel == null) return;
        panel.setShown(visible);
        var styleSet = panel.getStyleSet();
        if (visible) {
            styleSet.removeName("cw-hidden");
        } else {
            styleSet.addName("cw-hidden");
        }
    }

    /**
     * Any value other than 1, 2 or 3 gets the survival description, but only 0 highlights a
     * button; other out-of-range values leave every mode button unmarked.
     */
    private void selectGameMode(int mode) {
        activeGameMode = mode;
        updateModeBtn(modeSurvival, activeGameMode == 0);
        updateModeBtn(modeCreative, activeGameMode == 1);
        updateModeBtn(modeAdventure, activeGameMode == 2);
        updateModeBtn(modeSpectator, activeGameMode == 3);

        if (modeDesc != null) {
            if (activeGameMode == 1) modeDesc.setContent(TextSequence.of("Infinite resources, free flying and destroy blocks instantly."));
            else if (activeGameMode == 2) modeDesc.setContent(TextSequence.of("Adventure, but blocks cannot be placed or destroyed."));
            else if (activeGameMode == 3) modeDesc.setContent(TextSequence.of("You can look but cannot interact or be seen."));
            else modeDesc.setContent(TextSequence.of("Explore a mysterious world, build, collect, and fight monsters."));
        }
    }

    private void updateModeBtn(Button btn, boolean active) {
        if (btn == null) return;
        var styleSet = btn.getStyleSet();
        if (active) {
            styleSet.addName("active");
        } else {
            styleSet.removeName("active");
        }
    }

    /**
     * Builds one TextSequence per option and clamps the start index into range: 7 with five
     * options becomes 4, and -1 becomes 0. With an empty array, min gives -1 and max raises it to
     * 0. Afterwards, every TextElement inside the select that is styled "select-arrow-icon" gets
     * its glyph replaced through WishPageHelper.setGlyph. Failures in that step are ignored.
     */
    private void initSelect(Select<TextSequence> sel, String[] options, int initialIndex) {
        if (sel == null) return;
        List<TextSequence> list = new ArrayList<>(options.length);
        for (String opt : options) {
            list.add(TextSequence.of(opt));
        }
        sel.setOptions(list);
        sel.setSelectedIndex(Math.max(0, Math.min(initialIndex, list.size() - 1)));
        try {
            for (TextElement arrow : sel.findAll(TextElement.class)) {
                if (arrow.getStyleSet() != null && arrow.getStyleSet().containsName("select-arrow-icon")) {
                    WishPageHelper.setGlyph(arrow, '\uF078');
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void updateDifficultyBtn() {
        initSelect(difficultyBtn, DIFFICULTY_NAMES, difficultyIndex);
    }

    private void updateWorldTypeBtn() {
        initSelect(worldTypeBtn, WORLD_TYPES, worldTypeIndex);
    }

    private void updateSimDistBtn() {
        initSelect(simDistBtn, SIM_DISTANCES, simDistIndex);
    }

    private void updatePermBtn() {
        initSelect(permSelectBtn, PERM_LEVELS, permIndex);
    }

    /**
     * Stores the button in its field by matching the toggle id; an id that is not listed is still
     * wired up, just not kept in a field. The state lives in a one-element array so the click
     * lambda can change it. On each click it flips the state, repaints the button, and then hands
     * the new value to the consumer.
     */
    private void bindToggle(UiRoot root, String titleId, String descId, String toggleId, String title, String desc, boolean initialValue, java.util.function.Consumer<Boolean> onToggle) {
        setLabel(root, titleId, title);
        setLabel(root, descId, desc);
        Button btn = find(root, toggleId, Button.class);
        if (btn != null) {
            if (toggleId.equals("cheatsToggle")) cheatsToggle = btn;
            else if (toggleId.equals("structuresToggle")) structuresToggle = btn;
            else if (toggleId.equals("bonusChestToggle")) bonusChestToggle = btn;
            else if (toggleId.equals("woHardcoreToggle")) woHardcoreToggle = btn;
            else if (toggleId.equals("grPvpToggle")) grPvpToggle = btn;
            else if (toggleId.equals("grKeepInvToggle")) grKeepInvToggle = btn;
            else if (toggleId.equals("grMobSpawnToggle")) grMobSpawnToggle = btn;
            else if (toggleId.equals("grMobGriefToggle")) grMobGriefToggle = btn;
            else if (toggleId.equals("grNatRegenToggle")) grNatRegenToggle = btn;
            else if (toggleId.equals("grTileDropsToggle")) grTileDropsToggle = btn;
            else if (toggleId.equals("grDaylightToggle")) grDaylightToggle = btn;
            else if (toggleId.equals("grWeatherToggle")) grWeatherToggle = btn;
            else if (toggleId.equals("grFireTickToggle")) grFireTickToggle = btn;
            else if (toggleId.equals("grFallDamageToggle")) grFallDamageToggle = btn;
            else if (toggleId.equals("grDrownDamageToggle")) grDrownDamageToggle = btn;
            else if (toggleId.equals("permCommandsToggle")) permCommandsToggle = btn;

            final boolean[] state = {initialValue};
            updateToggleState(btn, state[0]);
            btn.setAction(() -> {
                state[0] = !state[0];
                updateToggleState(btn, state[0]);
                onToggle.accept(state[0]);
            });
        }
    }

    private void bindQuickToggle(UiRoot root, String titleId, String descId, String toggleId, String title, String desc, boolean initialValue, java.util.function.Consumer<Boolean> onToggle) {
        setLabel(root, titleId, title);
        setLabel(root, descId, desc);
        Button btn = find(root, toggleId, Button.class);
        if (btn != null) {
            if (toggleId.equals("qkPvpToggle")) qkPvpToggle = btn;
            else if (toggleId.equals("qkKeepInvToggle")) qkKeepInvToggle = btn;
            else if (toggleId.equals("qkMobSpawnToggle")) qkMobSpawnToggle = btn;
            else if (toggleId.equals("qkNatRegenToggle")) qkNatRegenToggle = btn;
            else if (toggleId.equals("qkTileDropsToggle")) qkTileDropsToggle = btn;

            final boolean[] state = {initialValue};
            updateToggleState(btn, state[0]);
            btn.setAction(() -> {
                state[0] = !state[0];
                updateToggleState(btn, state[0]);
                onToggle.accept(state[0]);
            });
        }
    }

    /**
     * ON is shown with the "active" style name, OFF without it; the same style name marks the
     * active tab and game mode buttons.
     */
    private void updateToggleState(Button btn, boolean state) {
        if (btn == null) return;
        btn.setText(TextSequence.of(state ? "ON" : "OFF"));
        var styleSet = btn.getStyleSet();
        if (state) {
            styleSet.addName("active");
        } else {
            styleSet.removeName("active");
        }
    }

    private void bindActionRow(UiRoot root, String titleId, String descId, String btnId, String title, String desc, Runnable action) {
        setLabel(root, titleId, title);
        setLabel(root, descId, desc);
        Button btn = find(root, btnId, Button.class);
        if (btn != null) {
            btn.setText(TextSequence.of(title));
            btn.setAction(action);
        }
    }

    /**
     * A missing node, or an error while setting its text, is ignored so that one label cannot stop
     * the binding of the others.
     */
    private void setLabel(UiRoot root, String nodeId, String labelStr) {
        try {
            TextElement el = find(root, nodeId, TextElement.class);
            if (el != null) el.setContent(TextSequence.of(labelStr));
        } catch (Throwable ignored) {}
    }

    /**
     * Deletes the icon file if one exists, then refreshes the preview; with the file gone,
     * updatePreviewImage falls back to the bundled texture.
     */
    private void onResetIcon() {
        try {
            if (session != null) {
                Optional<Path> iconFile = session.method_27014();
                if (iconFile.isPresent()) {
                    Files.deleteIfExists(iconFile.get());
                }
                updatePreviewImage();
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to reset icon: " + e);
        }
    }

    private void onOpenWorldFolder() {
        try {
            if (session != null) {
                // The folder path comes from session.method_27010 with class_5218.field_24188 and
                // is passed to class_156.method_668().method_60932.
                Path path = session.method_27010(net.minecraft.class_5218.field_24188);
                net.minecraft.class_156.method_668().method_60932(path);
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open world folder: " + e);
        }
    }

    private void onOpenDataPacksFolder() {
        try {
            if (session != null) {
                Path path = session.method_27010(net.minecraft.class_5218.field_24184);
                // The directory is created first when it is missing, so the opener is given a path
                // that exists.
                if (!Files.exists(path)) Files.createDirectories(path);
                net.minecraft.class_156.method_668().method_60932(path);
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open datapacks folder: " + e);
        }
    }

    private void onOpenResourcePacksFolder() {
        try {
            // Built under client.field_1697 instead of the session, so this folder does not depend
            // on the world; if it cannot be created, the method returns silently.
            java.io.File rpDir = new java.io.File(client.field_1697, "resourcepacks");
            if (!rpDir.exists() && !rpDir.mkdirs()) return;
            // This folder is a File, so method_672 is used here instead of the Path-based
            // method_60932 used by the other folder buttons.
            net.minecraft.class_156.method_668().method_672(rpDir);
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open resource packs: " + e);
        }
    }

    private void onMakeBackup() {
        if (session == null) return;
        // class_524.method_2701(session) runs on the common pool of CompletableFuture.runAsync, so
        // the click returns at once; the result is only printed to the console.
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                boolean ok = net.minecraft.class_524.method_2701(session);
                System.out.println("[WishEditWorldPage] Async backup completed: " + ok);
            } catch (Throwable e) {
                System.err.println("[WishEditWorldPage] Failed to create backup: " + e);
            }
        });
    }

    private void onOpenBackupsFolder() {
        try {
            // The backups path comes from client.method_1586().method_236() and does not use the
            // session.
            Path backupsDir = client.method_1586().method_236();
            net.minecraft.class_156.method_668().method_60932(backupsDir);
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open backups folder: " + e);
        }
    }

    private void onOptimizeWorld() {
        try {
            if (session != null) {
                // Builds the class_527 screen from the client, the callback, client.method_1543()
                // and the session, and switches to it only when the build returns a screen.
                // closing is not set here, so the session stays open.
                net.minecraft.class_527 optimizeScreen = net.minecraft.class_527.method_27031(client, callback, client.method_1543(), session, false);
                if (optimizeScreen != null) {
                    client.method_1507(optimizeScreen);
                }
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to open optimize world screen: " + e);
        }
    }

    private void onSave() {
        try {
            if (worldNameInput != null && session != null) {
                String raw = WishPageHelper.getInputValue(worldNameInput);
                // Cleaned and trimmed before use; an empty result keeps the existing name, so
                // clearing the field and saving changes nothing.
                String cleanName = WishPageHelper.cleanRawValue(raw).trim();
                if (!cleanName.isEmpty()) {
                    session.method_27008(cleanName);
                }
            }
        } catch (Throwable e) {
            System.err.println("[WishEditWorldPage] Failed to save world name: " + e);
        }

        // Runs even when renaming threw an exception, because that error is caught and logged
        // above.
        if (callback != null) callback.accept(true);

        // The page closes only if this screen is still the one shown.
        if (client != null && client.field_1755 == screen) {
            closeScreen();
        }
    }

    private void onCancel() {
        // A second cancel after closing has begun does nothing, so the callback gets false at most
        // once through this path.
        if (closing) return;
        // An exception from the callback is ignored so that the screen still closes.
        try { if (callback != null) callback.accept(false); } catch (Throwable ignored) {}
        closeScreen();
    }

    private void closeScreen() {
        if (closing) return;
        // Set before the session is closed, so a second call returns at once and the session is
        // closed at most once per page.
        closing = true;
        try { if (session != null) session.close(); } catch (Throwable ignored) {}

        // Falls back to class_310.method_1551() when no client was stored.
        net.minecraft.class_310 mc = client != null ? client : net.minecraft.class_310.method_1551();
        if (mc != null) {
            // The screen switch is queued with execute and runs later on the client's thread, not
            // in the middle of this call.
            mc.execute(() -> {
                // Loading and transitional screens are not restored; fall back to the world list
                if (parentScreen != null && !(parentScreen instanceof WishLoadingScreen)
                        && !(parentScreen instanceof net.minecraft.class_424) && !(parentScreen instanceof net.minecraft.class_435)) {
                    mc.method_1507(parentScreen);
                } else {
                    mc.method_1507(new WishSingleplayerScreen(null));
                }
            });
        }
    }
}
