/*
 * Builds a tabbed world-creation panel from a UI template, binds its controls to page fields, and
 * passes those settings to a class_8100 object taken from the class_525 screen when the user
 * creates the world. The constructor reads world types from that object, loads the template and
 * then calls bindControls. bindControls looks up each node by id, sets its text and attaches click
 * or change handlers. The handlers change page fields and repaint linked toggles through
 * updateToggleState, and some of them push game-rule values right away through applyGameRule.
 * createWorld writes the fields into the settings object once more before it invokes the class_525
 * create method by reflection, while the back, cancel and close buttons all route through
 * closeScreen.
 */
package wish.client.ui.page;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import net.selvotro.feather.TextElement;
import net.selvotro.feather.Select;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.ObservableNameSet;
import net.selvotro.feather.Button;
import net.minecraft.class_12279;
import net.minecraft.class_1267;
import net.minecraft.class_156;
import net.minecraft.class_1928;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_8100;

import wish.client.ui.WishCreateWorldScreen;
import wish.client.ui.WishLoadingScreen;
import wish.client.ui.WishSingleplayerScreen;

/**
 * Wish Client Create World page with:
 * - 8-tab navigation (General, Advanced, Game Rules, Player Permissions, Experiments, Data Packs, Resource Packs, Backup)
 * - Preview labels plus quick world option toggles.
 */
public class WishCreateWorldPage extends RoutedPanel {
    /**
     * Host screen for this page. closeScreen delegates to it when it is a WishCreateWorldScreen,
     * and otherwise compares it with the client's current field_1755 to decide whether to switch
     * screens.
     */
    private final class_437 screen;
    /**
     * May be null. It is the only source of the class_8100 settings object, so while it is null,
     * applyGameRule does nothing, world types fall back to a single "Default" entry, and
     * createWorld takes the method_31130 branch instead of the reflective call.
     */
    private final class_525 vanillaScreen;
    /**
     * Screen that closeScreen switches back to. A null value, or a WishLoadingScreen, class_424 or
     * class_435 instance, is replaced by a fresh WishSingleplayerScreen.
     */
    private final class_437 parentScreen;
    /**
     * Fetched once from class_310.method_1551 in the constructor. Its field_1697 is the base
     * directory under which the folder buttons resolve "saves", "backups" and "resourcepacks".
     */
    private final class_310 client;

    // Tab Nav Buttons
    private Button tabGeneral, tabAdvanced, tabGameRules, tabPermissions, tabExperiments, tabDataPacks, tabResourcePacks, tabBackup;

    // Tab Panels
    private Box panelGeneral, panelAdvanced, panelGameRules, panelPermissions, panelExperiments, panelDataPacks, panelResourcePacks, panelBackup;

    // Close Button
    private Button closeBtn;

    // Advanced controls
    private Select<TextSequence> simDistBtn;
    /**
     * bindControls labels and hides resetIconBtn, optimizeWorldBtn and makeBackupBtn and gives
     * them no action. openFolderBtn and openBackupsBtn get directory-opening actions.
     */
    private Button resetIconBtn;
    private Button openFolderBtn;
    private Button optimizeWorldBtn;
    private Button makeBackupBtn;
    private Button openBackupsBtn;

    // Player Permissions controls
    private Select<TextSequence> permSelectBtn;
    /**
     * Mirrors allowCheats together with cheatsToggle. A click on either one flips the shared field
     * and repaints both, and both ignore clicks while hardcoreMode is true.
     */
    private Button permCommandsToggle;

    // Experiments controls
    private Button expFeaturesToggle;

    // Data Packs controls
    private Button openDataPacksBtn;

    // Resource Packs controls
    private Button openResourcePacksBtn;

    // Backup controls
    private Button backupMakeBtn, backupOpenFolderBtn;

    // General Form Controls
    private TextInput worldNameInput;
    /**
     * Read only in createWorld. Blank or whitespace-only text skips method_48716, so the settings
     * object keeps whatever seed it already had.
     */
    private TextInput seedInput;
    /**
     * Replaced by setGameMode with one sentence per mode. The Survival sentence is the initial
     * content.
     */
    private TextElement modeDesc;
    /**
     * Mode cards in the order Survival, Creative, Adventure, Spectator. Each one calls setGameMode
     * with its position (0 to 3), which marks exactly one card active.
     */
    private Button modeSurvival, modeCreative, modeAdventure, modeSpectator;
    /**
     * Options are rebuilt by updateDifficultyBtn each time: the four DIFFICULTY_NAMES normally, or
     * a single locked entry while hardcoreMode is on.
     */
    private Select<TextSequence> difficultyBtn;
    private Button cheatsToggle;
    private Button structuresToggle;
    /**
     * Options come from worldTypes in list order, so a selected index can be used directly as an
     * index into worldTypes.
     */
    private Select<TextSequence> worldTypeBtn;
    /**
     * Inserts a fresh random long into seedInput on each click.
     */
    private Button seedRandomBtn;

    // Game Rules controls
    private Button grPvpToggle, grKeepInvToggle, grMobSpawnToggle, grMobGriefToggle, grNatRegenToggle;
    /**
     * Assigned inside bindGameRuleRow by matching the toggle id. Quick toggles and resetDefaults
     * repaint them through these fields, so a field left null just skips that repaint.
     */
    private Button grTileDropsToggle, grDaylightToggle, grWeatherToggle, grFireTickToggle, grFallDamageToggle, grDrownDamageToggle;

    // World Generation Options controls
    private Button woBonusChestToggle, woHardcoreToggle;

    // More Options controls
    private Button moPacksBtn, moResetBtn;

    // Quick Options
    private Button qkPvpToggle, qkKeepInvToggle, qkMobSpawnToggle, qkNatRegenToggle, qkTileDropsToggle;
    /**
     * Decrease and increase respawnRadius by one. The value stays within 0 to 128, and each step
     * is pushed to field_19408 at once.
     */
    private Button stepperDec, stepperInc;
    /**
     * Shows respawnRadius as plain digits. It is refreshed by both steppers and by resetDefaults.
     */
    private TextElement stepperVal;

    // Footer Actions
    private Button cancelBtn, createBtn, backBtn;

    /**
     * Index of the visible tab, 0 to 7, in the order General, Advanced, Game Rules, Permissions,
     * Experiments, Data Packs, Resource Packs, Backup. It is written only by switchTab.
     */
    private int activeTab = 0;
    /**
     * Changed only through setGameMode. createWorld reads it only when hardcoreMode is false.
     */
    private int activeGameMode = 0; // 0=Survival, 1=Creative, 2=Adventure, 3=Spectator
    /**
     * Index into both DIFFICULTY_NAMES and DIFFICULTIES. Turning hardcore on sets it to 3, and
     * turning hardcore off leaves it at 3, so the rebuilt list then shows Hard selected.
     */
    private int difficultyIndex = 2; // Normal
    /**
     * Shared by cheatsToggle and permCommandsToggle. Choosing Creative outside hardcore forces it
     * to true, and enabling hardcore forces it to false.
     */
    private boolean allowCheats = false;
    /**
     * Flipped only by structuresToggle and reset by resetDefaults. It is passed to method_48720 on
     * create.
     */
    private boolean generateStructures = true;
    /**
     * Flipped by the bonus chest toggle and passed to method_48713 on create.
     */
    private boolean bonusChest = false;
    /**
     * While true, the cheats toggles ignore clicks, difficulty changes are reverted,
     * activeDifficulty returns field_5807, and createWorld passes field_20625 instead of a
     * mode-based value.
     */
    private boolean hardcoreMode = false;

    // Reactive Game Rule States
    private boolean pvpEnabled = true;
    /**
     * These fields and pvpEnabled each back one Game Rules row. pvpEnabled, keepInventory,
     * mobSpawning, naturalRegen and tileDrops also back a quick toggle, and both controls repaint
     * each other. createWorld writes every field from keepInventory through drownDamage to the
     * rules object.
     */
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
     * Kept between 0 and 128 by the stepper guards. It starts at 5, and resetDefaults returns it
     * to 5.
     */
    private int respawnRadius = 5;

    /**
     * Null when there is no vanillaScreen or no settings object. In that case the world type
     * select shows only "Default", and createWorld never calls method_48705.
     */
    private java.util.List<class_8100.class_8101> worldTypes;
    /**
     * Changed only by the world type onChange handler, which accepts only indexes inside
     * worldTypes. createWorld checks the bounds again before using it.
     */
    private int worldTypeIndex = 0;

    /**
     * worldTypes must be read before bindControls, because bindControls calls updateWorldTypeBtn,
     * which builds its option list from that field. The template is instantiated against this page
     * before any node lookup.
     */
    public WishCreateWorldPage(class_437 screen, class_525 vanillaScreen, class_437 parentScreen) {
        super("CreateWorld");
        this.screen = screen;
        this.vanillaScreen = vanillaScreen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        // Either step may yield null. worldTypes then stays null, and the page still builds with a
        // single "Default" world type.
        if (vanillaScreen != null) {
            class_8100 wgs = vanillaScreen.method_48657();
            if (wgs != null) {
                this.worldTypes = wgs.method_48732();
            }
        }

        UiRoot root = UiLoader.loadTemplate("wish:ui/menu/create-world.xml").instantiate(this);
        bindControls(root);
    }

    /**
     * Returns null when root or id is null or when the lookup throws for any reason, such as a
     * missing id or a type mismatch. Every caller null-checks the result, so a node absent from
     * the template only disables that one control.
     */
    private <T extends SceneNode> T find(UiRoot root, String id, Class<T> type) {
        if (root == null || id == null) return null;
        try {
            return root.getNode(id, type);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Runs once from the constructor. Button handlers are lambdas that read the page fields at
     * click time, so a handler may name a toggle bound further down, such as cheatsToggle in the
     * permissions handler. The whole body shares one try, so a throw partway leaves every later
     * control unbound.
     */
    private void bindControls(UiRoot root) {
        try {
            // Header Title
            TextElement cwTitle = find(root, "cwTitle", TextElement.class);
            if (cwTitle != null) cwTitle.setContent(TextSequence.of("Create New World"));

            TextElement cwSubtitle = find(root, "cwSubtitle", TextElement.class);
            if (cwSubtitle != null) cwSubtitle.setContent(TextSequence.of("Configure your world settings and start a new adventure."));

            TextElement cwFooterHint = find(root, "cwFooterHint", TextElement.class);
            if (cwFooterHint != null) cwFooterHint.setContent(TextSequence.of("Wish Client • Minecraft 1.21.11"));

            // Back, Cancel and the close button all run closeScreen, so the three leave the page
            // in the same way.
            backBtn = find(root, "backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of("Back"));
                backBtn.setAction(this::closeScreen);
            }

            cancelBtn = find(root, "cancelBtn", Button.class);
            if (cancelBtn != null) {
                // Hiding the icon widget leaves only the text, which is set just below. The same
                // pattern repeats for the other text-only buttons.
                if (cancelBtn.getIconWidget() != null) cancelBtn.getIconWidget().setShown(false);
                cancelBtn.setText(TextSequence.of("Cancel"));
                cancelBtn.setAction(this::closeScreen);
            }

            createBtn = find(root, "createBtn", Button.class);
            if (createBtn != null) {
                if (createBtn.getIconWidget() != null) createBtn.getIconWidget().setShown(false);
                createBtn.setText(TextSequence.of("Create World"));
                createBtn.setAction(this::createWorld);
            }

            closeBtn = find(root, "closeBtn", Button.class);
            if (closeBtn != null) {
                if (closeBtn.getIconWidget() != null) closeBtn.getIconWidget().setShown(false);
                closeBtn.setText(TextSequence.of("✕"));
                closeBtn.setAction(this::closeScreen);
            }

            // Tab Nav buttons
            tabGeneral = find(root, "tabGeneral", Button.class);
            // Each tab button passes its position to switchTab, and that position matches both the
            // index order of the panels and the activeTab numbering.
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

            // Cache Panels
            panelGeneral = find(root, "panelGeneral", Box.class);
            // Panels are cached so switchTab can show one of them. An id missing from the template
            // leaves its field null, and setPanelVisible skips it.
            panelAdvanced = find(root, "panelAdvanced", Box.class);
            panelGameRules = find(root, "panelGameRules", Box.class);
            panelPermissions = find(root, "panelPermissions", Box.class);
            panelExperiments = find(root, "panelExperiments", Box.class);
            panelDataPacks = find(root, "panelDataPacks", Box.class);
            panelResourcePacks = find(root, "panelResourcePacks", Box.class);
            panelBackup = find(root, "panelBackup", Box.class);

            // --- Binding Advanced Controls ---
            TextElement lblSimDist = find(root, "lblSimDist", TextElement.class);
            if (lblSimDist != null) lblSimDist.setContent(TextSequence.of("Simulation Distance"));
            setLabel(root, "lblSimDistDesc", "Controls the radius around players where entities and redstone are ticked.");
            // Five fixed options, with index 0 ("4 Chunks") selected. No change handler is
            // attached, so the selection is not stored in any page field.
            simDistBtn = find(root, "simDistBtn", Select.class);
            if (simDistBtn != null) {
                List<TextSequence> simOpts = Arrays.asList(
                        TextSequence.of("4 Chunks"), TextSequence.of("8 Chunks"), TextSequence.of("12 Chunks"),
                        TextSequence.of("16 Chunks"), TextSequence.of("24 Chunks")
                );
                simDistBtn.setOptions(simOpts);
                simDistBtn.setMaxPopupHeight(320f);
                simDistBtn.setSelectedIndex(0);
                initSelectChevron(simDistBtn);
            }

            resetIconBtn = find(root, "resetIconBtn", Button.class);
            openFolderBtn = find(root, "openFolderBtn", Button.class);
            optimizeWorldBtn = find(root, "optimizeWorldBtn", Button.class);
            makeBackupBtn = find(root, "makeBackupBtn", Button.class);
            openBackupsBtn = find(root, "openBackupsBtn", Button.class);

            setLabel(root, "lblAdvHeader", "Advanced Options");
            setLabel(root, "lblAdvHeaderDesc", "Configure hardcore mode, world folders, and backup directories.");

            setLabel(root, "lblResetIcon", "Reset World Icon");
            setLabel(root, "lblResetIconDesc", "Available after creating the world.");
            // These three buttons are labeled and hidden without any action, and their
            // descriptions say the feature comes only after creation or in Edit World.
            if (resetIconBtn != null) {
                resetIconBtn.setText(TextSequence.of("Reset"));
                resetIconBtn.setShown(false);
            }

            setLabel(root, "lblOpenFolder", "Open Saves Folder");
            setLabel(root, "lblOpenFolderDesc", "Open Minecraft worlds saves folder in file manager.");
            if (openFolderBtn != null) {
                openFolderBtn.setText(TextSequence.of("Open Folder"));
                // Creates the saves directory under field_1697 when it is missing, then passes it
                // to class_156.method_668().method_672. Any throwable is swallowed, so a click
                // that fails shows nothing.
                openFolderBtn.setAction(() -> {
                    try {
                        File savesDir = new File(client.field_1697, "saves");
                        if (!savesDir.exists()) {
                            savesDir.mkdirs();
                        }
                        class_156.method_668().method_672(savesDir);
                    } catch (Throwable ignored) {}
                });
            }

            setLabel(root, "lblOptimize", "Optimize World");
            setLabel(root, "lblOptimizeDesc", "Available for existing worlds in Edit World.");
            if (optimizeWorldBtn != null) {
                optimizeWorldBtn.setText(TextSequence.of("N/A"));
                optimizeWorldBtn.setShown(false);
            }

            setLabel(root, "lblMakeBackup", "Make Backup");
            setLabel(root, "lblMakeBackupDesc", "Available after creating the world.");
            if (makeBackupBtn != null) {
                makeBackupBtn.setText(TextSequence.of("N/A"));
                makeBackupBtn.setShown(false);
            }

            setLabel(root, "lblOpenBackups", "Open Backups Folder");
            setLabel(root, "lblOpenBackupsDesc", "Open Minecraft world backups folder.");
            if (openBackupsBtn != null) {
                openBackupsBtn.setText(TextSequence.of("Open Backups"));
                openBackupsBtn.setAction(() -> {
                    try {
                        File backupsDir = new File(client.field_1697, "backups");
                        if (!backupsDir.exists()) {
                            backupsDir.mkdirs();
                        }
                        class_156.method_668().method_672(backupsDir);
                    } catch (Throwable ignored) {}
                });
            }

            // --- Binding Player Permissions controls ---
            permSelectBtn = find(root, "permSelectBtn", Select.class);
            // Three levels with "Member" (index 1) selected. Like the simulation distance select,
            // it has no change handler.
            if (permSelectBtn != null) {
                List<TextSequence> permOpts = Arrays.asList(
                        TextSequence.of("Visitor"), TextSequence.of("Member"), TextSequence.of("Operator")
                );
                permSelectBtn.setOptions(permOpts);
                permSelectBtn.setMaxPopupHeight(320f);
                permSelectBtn.setSelectedIndex(1);
                initSelectChevron(permSelectBtn);
            }

            permCommandsToggle = find(root, "permCommandsToggle", Button.class);
            expFeaturesToggle = find(root, "expFeaturesToggle", Button.class);
            openDataPacksBtn = find(root, "openDataPacksBtn", Button.class);
            openResourcePacksBtn = find(root, "openResourcePacksBtn", Button.class);
            backupMakeBtn = find(root, "backupMakeBtn", Button.class);
            backupOpenFolderBtn = find(root, "backupOpenFolderBtn", Button.class);

            setLabel(root, "lblPermHeader", "Player Permissions");
            setLabel(root, "lblPermHeaderDesc", "Set default player permission level and command access.");

            setLabel(root, "lblDefaultPerm", "Default Player Level");
            setLabel(root, "lblAllowCommands", "Allow Commands");
            setLabel(root, "lblAllowCommandsDesc", "Allow players to use slash commands in this world.");
            // The initial paint makes the toggle show allowCheats (false) before any click.
            updateToggleState(permCommandsToggle, allowCheats);
            if (permCommandsToggle != null) {
                // The hardcore check comes first so that no click can turn cheats on while
                // hardcore is active. Otherwise both cheat toggles are repainted so they never
                // disagree.
                permCommandsToggle.setAction(() -> {
                    if (hardcoreMode) return;
                    allowCheats = !allowCheats;
                    updateToggleState(permCommandsToggle, allowCheats);
                    updateToggleState(cheatsToggle, allowCheats);
                });
            }

            setLabel(root, "lblExpHeader", "Experiments");
            setLabel(root, "lblExpHeaderDesc", "Enable experimental gameplay features and datapacks.");
            setLabel(root, "lblExpFeatures", "Experimental Features");
            setLabel(root, "lblExpFeaturesDesc", "Toggle experimental features for this world.");
            // The experiments state lives in a one-element array because the lambda can only
            // capture effectively final locals. The array is captured only by this handler.
            final boolean[] expVal = {false};
            updateToggleState(expFeaturesToggle, false);
            if (expFeaturesToggle != null) {
                expFeaturesToggle.setAction(() -> {
                    expVal[0] = !expVal[0];
                    updateToggleState(expFeaturesToggle, expVal[0]);
                });
            }

            setLabel(root, "lblDpHeader", "Data Packs");
            setLabel(root, "lblDpHeaderDesc", "Manage custom data packs for this world.");
            setLabel(root, "lblOpenPacks", "Open Saves Folder");
            setLabel(root, "lblOpenPacksDesc", "Open your world saves & datapacks directory.");
            if (openDataPacksBtn != null) {
                if (openDataPacksBtn.getIconWidget() != null) {
                    openDataPacksBtn.getIconWidget().setShown(false);
                }
                openDataPacksBtn.setText(TextSequence.of("Open Folder"));
                openDataPacksBtn.setAction(() -> {
                    try {
                        File savesDir = new File(client.field_1697, "saves");
                        if (!savesDir.exists()) {
                            savesDir.mkdirs();
                        }
                        class_156.method_668().method_672(savesDir);
                    } catch (Throwable ignored) {}
                });
            }

            setLabel(root, "lblRpHeader", "Resource Packs");
            setLabel(root, "lblRpHeaderDesc", "Manage texture and resource packs.");
            setLabel(root, "lblOpenRpPacks", "Open Resource Packs");
            setLabel(root, "lblOpenRpPacksDesc", "Open your resourcepacks directory in file manager.");
            if (openResourcePacksBtn != null) {
                if (openResourcePacksBtn.getIconWidget() != null) {
                    openResourcePacksBtn.getIconWidget().setShown(false);
                }
                openResourcePacksBtn.setText(TextSequence.of("Open Folder"));
                openResourcePacksBtn.setAction(() -> {
                    try {
                        File rpDir = new File(client.field_1697, "resourcepacks");
                        if (!rpDir.exists()) {
                            rpDir.mkdirs();
                        }
                        class_156.method_668().method_672(rpDir);
                    } catch (Throwable ignored) {}
                });
            }

            setLabel(root, "lblBkHeader", "World Backups");
            setLabel(root, "lblBkHeaderDesc", "Manage world backups and restore points.");
            setLabel(root, "lblBkMake", "Create Backup");
            setLabel(root, "lblBkMakeDesc", "World backups can be created after the world is generated.");
            if (backupMakeBtn != null) {
                if (backupMakeBtn.getIconWidget() != null) {
                    backupMakeBtn.getIconWidget().setShown(false);
                }
                backupMakeBtn.setText(TextSequence.of("After Creation"));
            }

            setLabel(root, "lblBkOpen", "Open Backups Folder");
            setLabel(root, "lblBkOpenDesc", "Browse existing world backup archives.");
            // One runnable serves both backup-folder buttons, so the Advanced and Backup tabs open
            // the same "backups" directory.
            if (backupOpenFolderBtn != null || openBackupsBtn != null) {
                if (backupOpenFolderBtn != null) {
                    if (backupOpenFolderBtn.getIconWidget() != null) {
                        backupOpenFolderBtn.getIconWidget().setShown(false);
                    }
                    backupOpenFolderBtn.setText(TextSequence.of("Open Folder"));
                }
                Runnable bkAction = () -> {
                    try {
                        File backupsDir = new File(client.field_1697, "backups");
                        if (!backupsDir.exists()) {
                            backupsDir.mkdirs();
                        }
                        class_156.method_668().method_672(backupsDir);
                    } catch (Throwable ignored) {}
                };
                if (backupOpenFolderBtn != null) backupOpenFolderBtn.setAction(bkAction);
                if (openBackupsBtn != null) openBackupsBtn.setAction(bkAction);
            }

            // --- Binding General Controls ---
            TextElement lblWorldName = find(root, "lblWorldName", TextElement.class);
            if (lblWorldName != null) lblWorldName.setContent(TextSequence.of("World Name"));
            worldNameInput = find(root, "worldNameInput", TextInput.class);
            if (worldNameInput != null) {
                // The default name is typed into the input. createWorld also falls back to "New
                // World" when the input reads blank.
                worldNameInput.insertText("New World");
            }

            TextElement lblGameMode = find(root, "lblGameMode", TextElement.class);
            if (lblGameMode != null) lblGameMode.setContent(TextSequence.of("Game Mode"));
            
            modeDesc = find(root, "modeDesc", TextElement.class);
            if (modeDesc != null) modeDesc.setContent(TextSequence.of("Search for resources, craft, gain levels, health and hunger."));

            modeSurvival = find(root, "modeSurvival", Button.class);
            modeCreative = find(root, "modeCreative", Button.class);
            modeAdventure = find(root, "modeAdventure", Button.class);
            modeSpectator = find(root, "modeSpectator", Button.class);

            if (modeSurvival != null) { modeSurvival.setText(TextSequence.of("Survival")); modeSurvival.setAction(() -> setGameMode(0)); }
            if (modeCreative != null) { modeCreative.setText(TextSequence.of("Creative")); modeCreative.setAction(() -> setGameMode(1)); }
            if (modeAdventure != null) { modeAdventure.setText(TextSequence.of("Adventure")); modeAdventure.setAction(() -> setGameMode(2)); }
            if (modeSpectator != null) { modeSpectator.setText(TextSequence.of("Spectator")); modeSpectator.setAction(() -> setGameMode(3)); }

            TextElement lblDifficulty = find(root, "lblDifficulty", TextElement.class);
            if (lblDifficulty != null) lblDifficulty.setContent(TextSequence.of("Difficulty"));
            
            difficultyBtn = find(root, "difficultyBtn", Select.class);
            if (difficultyBtn != null) {
                difficultyBtn.setMaxPopupHeight(320f);
                initSelectChevron(difficultyBtn);
            }
            // The option list is built from the current difficultyIndex and hardcoreMode before
            // the change handler is attached.
            updateDifficultyBtn();
            if (difficultyBtn != null) {
                // In hardcore, any pick triggers a rebuild back to the single locked entry, and
                // difficultyIndex stays unchanged. Otherwise indexes outside 0 to 3 are ignored.
                difficultyBtn.setOnChange((IntConsumer) idx -> {
                    if (hardcoreMode) {
                        updateDifficultyBtn();
                        return;
                    }
                    if (idx >= 0 && idx < DIFFICULTIES.length) {
                        difficultyIndex = idx;
                    }
                });
            }

            TextElement lblCheats = find(root, "lblCheatsTitle", TextElement.class);
            if (lblCheats != null) lblCheats.setContent(TextSequence.of("Allow Cheats"));
            TextElement lblCheatsDesc = find(root, "lblCheatsDesc", TextElement.class);
            if (lblCheatsDesc != null) lblCheatsDesc.setContent(TextSequence.of("Enable cheats for this world. Commands like /gamemode, /tp, and /give will be available."));
            
            cheatsToggle = find(root, "cheatsToggle", Button.class);
            // Painted from allowCheats at bind time. Later repaints also come from
            // permCommandsToggle, setGameMode, the hardcore toggle and resetDefaults.
            updateToggleState(cheatsToggle, allowCheats);
            if (cheatsToggle != null) {
                cheatsToggle.setAction(() -> {
                    if (hardcoreMode) return;
                    allowCheats = !allowCheats;
                    updateToggleState(cheatsToggle, allowCheats);
                    updateToggleState(permCommandsToggle, allowCheats);
                });
            }

            TextElement lblStructures = find(root, "lblStructuresTitle", TextElement.class);
            if (lblStructures != null) lblStructures.setContent(TextSequence.of("Generate Structures"));
            TextElement lblStructuresDesc = find(root, "lblStructuresDesc", TextElement.class);
            if (lblStructuresDesc != null) lblStructuresDesc.setContent(TextSequence.of("Villages, dungeons, mineshafts and more will be generated."));
            
            structuresToggle = find(root, "structuresToggle", Button.class);
            updateToggleState(structuresToggle, generateStructures);
            if (structuresToggle != null) {
                structuresToggle.setAction(() -> {
                    generateStructures = !generateStructures;
                    updateToggleState(structuresToggle, generateStructures);
                });
            }

            TextElement lblWorldType = find(root, "lblWorldType", TextElement.class);
            if (lblWorldType != null) lblWorldType.setContent(TextSequence.of("World Type"));
            
            worldTypeBtn = find(root, "worldTypeBtn", Select.class);
            if (worldTypeBtn != null) {
                worldTypeBtn.setMaxPopupHeight(320f);
                initSelectChevron(worldTypeBtn);
            }
            // Fills the select from worldTypes, or with one "Default" entry, before the handler is
            // attached. worldTypeIndex is 0 at this point, so the first entry is selected.
            updateWorldTypeBtn();
            if (worldTypeBtn != null) {
                // When worldTypes is null, the only option is "Default" and no index is accepted,
                // so worldTypeIndex stays 0.
                worldTypeBtn.setOnChange((IntConsumer) idx -> {
                    if (worldTypes != null && idx >= 0 && idx < worldTypes.size()) {
                        worldTypeIndex = idx;
                    }
                });
            }

            TextElement lblWorldSeed = find(root, "lblWorldSeed", TextElement.class);
            if (lblWorldSeed != null) lblWorldSeed.setContent(TextSequence.of("Seed"));
            seedInput = find(root, "seedInput", TextInput.class);
            
            seedRandomBtn = find(root, "seedRandomBtn", Button.class);
            if (seedRandomBtn != null) {
                if (seedRandomBtn.getIconWidget() != null) {
                    seedRandomBtn.getIconWidget().setShown(false);
                }
                seedRandomBtn.setText(TextSequence.of("Random"));
                // A new Random is created for each click, and nextLong may give a negative seed,
                // for example "-4" as text. Nothing happens when seedInput is missing.
                seedRandomBtn.setAction(() -> {
                    if (seedInput != null) {
                        long seed = new Random().nextLong();
                        seedInput.insertText(String.valueOf(seed));
                    }
                });
            }

            // --- Binding Game Rules Controls ---
            TextElement lblGrHeader = find(root, "lblGrHeader", TextElement.class);
            if (lblGrHeader != null) lblGrHeader.setContent(TextSequence.of("Game Rules"));
            TextElement lblGrHeaderDesc = find(root, "lblGrHeaderDesc", TextElement.class);
            if (lblGrHeaderDesc != null) lblGrHeaderDesc.setContent(TextSequence.of("Customize gameplay mechanics, world physics, and player abilities."));

            // grPvpToggle is looked up here because the id chain inside bindGameRuleRow has no
            // branch for "grPvpToggle". Without this line, the quick Friendly Fire toggle and
            // resetDefaults could not repaint the row.
            grPvpToggle = find(root, "grPvpToggle", Button.class);
            // Each row passes its starting field value and a callback. The callback stores the new
            // value, repaints the matching quick toggle where one exists, and usually pushes the
            // value to a rule key at once.
            bindGameRuleRow(root, "lblGrPvp", "Friendly Fire", "lblGrPvpDesc", "Players can damage each other.", "grPvpToggle", pvpEnabled, (val) -> { pvpEnabled = val; updateToggleState(qkPvpToggle, val); });
            bindGameRuleRow(root, "lblGrKeepInv", "Keep Inventory", "lblGrKeepInvDesc", "Your items will be kept on death.", "grKeepInvToggle", keepInventory, (val) -> { keepInventory = val; updateToggleState(qkKeepInvToggle, val); applyGameRule(class_1928.field_19392, val); });
            bindGameRuleRow(root, "lblGrMobSpawn", "Mob Spawning", "lblGrMobSpawnDesc", "Mobs will spawn naturally in the world.", "grMobSpawnToggle", mobSpawning, (val) -> { mobSpawning = val; updateToggleState(qkMobSpawnToggle, val); applyGameRule(class_1928.field_19394, val); });
            // Mob griefing and the rows after it have no quick toggle, so their callbacks only
            // store the value and push the rule.
            bindGameRuleRow(root, "lblGrMobGrief", "Mob Griefing", "lblGrMobGriefDesc", "Allow creepers, endermen, and withers to destroy blocks.", "grMobGriefToggle", mobGriefing, (val) -> { mobGriefing = val; applyGameRule(class_1928.field_19406, val); });
            bindGameRuleRow(root, "lblGrNatRegen", "Natural Regeneration", "lblGrNatRegenDesc", "Health will regenerate over time from food level.", "grNatRegenToggle", naturalRegen, (val) -> { naturalRegen = val; updateToggleState(qkNatRegenToggle, val); applyGameRule(class_1928.field_20635, val); });
            bindGameRuleRow(root, "lblGrTileDrops", "Tile Drops", "lblGrTileDropsDesc", "Blocks will drop items when broken.", "grTileDropsToggle", tileDrops, (val) -> { tileDrops = val; updateToggleState(qkTileDropsToggle, val); applyGameRule(class_1928.field_19404, val); });
            bindGameRuleRow(root, "lblGrDaylight", "Daylight Cycle", "lblGrDaylightDesc", "The day and night cycle progresses normally.", "grDaylightToggle", daylightCycle, (val) -> { daylightCycle = val; applyGameRule(class_1928.field_20636, val); });
            bindGameRuleRow(root, "lblGrWeather", "Weather Cycle", "lblGrWeatherDesc", "Rain, snow, and thunder will occur naturally.", "grWeatherToggle", weatherCycle, (val) -> { weatherCycle = val; applyGameRule(class_1928.field_20638, val); });
            bindGameRuleRow(root, "lblGrFireTick", "Fire Spread", "lblGrFireTickDesc", "Fire spreads naturally to nearby flammable blocks.", "grFireTickToggle", fireTick, (val) -> { fireTick = val; applyGameRule(class_1928.field_19396, val); });
            bindGameRuleRow(root, "lblGrFallDamage", "Fall Damage", "lblGrFallDamageDesc", "Players and entities take damage from falling.", "grFallDamageToggle", fallDamage, (val) -> { fallDamage = val; applyGameRule(class_1928.field_19407, val); });
            bindGameRuleRow(root, "lblGrDrownDamage", "Drowning Damage", "lblGrDrownDamageDesc", "Players take damage when oxygen runs out underwater.", "grDrownDamageToggle", drownDamage, (val) -> { drownDamage = val; applyGameRule(class_1928.field_19397, val); });

            // --- Binding World Generation Options ---
            TextElement lblWoHeader = find(root, "lblWoHeader", TextElement.class);
            if (lblWoHeader != null) lblWoHeader.setContent(TextSequence.of("World Generation Options"));
            TextElement lblWoHeaderDesc = find(root, "lblWoHeaderDesc", TextElement.class);
            if (lblWoHeaderDesc != null) lblWoHeaderDesc.setContent(TextSequence.of("Additional world generation parameters and challenges."));

            TextElement lblWoBonusChest = find(root, "lblBonusChestTitle", TextElement.class);
            // Each label and the toggle are first looked up by one id and then by an alternative
            // id, so either naming in the template gets bound.
            if (lblWoBonusChest == null) lblWoBonusChest = find(root, "lblWoBonusChest", TextElement.class);
            if (lblWoBonusChest != null) lblWoBonusChest.setContent(TextSequence.of("Bonus Chest"));
            
            TextElement lblWoBonusChestDesc = find(root, "lblBonusChestDesc", TextElement.class);
            if (lblWoBonusChestDesc == null) lblWoBonusChestDesc = find(root, "lblWoBonusChestDesc", TextElement.class);
            if (lblWoBonusChestDesc != null) lblWoBonusChestDesc.setContent(TextSequence.of("Give a chest with useful items at spawn."));
            
            woBonusChestToggle = find(root, "bonusChestToggle", Button.class);
            if (woBonusChestToggle == null) {
                woBonusChestToggle = find(root, "woBonusChestToggle", Button.class);
            }
            updateToggleState(woBonusChestToggle, bonusChest);
            if (woBonusChestToggle != null) {
                woBonusChestToggle.setAction(() -> {
                    bonusChest = !bonusChest;
                    updateToggleState(woBonusChestToggle, bonusChest);
                });
            }

            TextElement lblWoHardcore = find(root, "lblWoHardcore", TextElement.class);
            if (lblWoHardcore != null) lblWoHardcore.setContent(TextSequence.of("Hardcore Mode"));
            TextElement lblWoHardcoreDesc = find(root, "lblWoHardcoreDesc", TextElement.class);
            if (lblWoHardcoreDesc != null) lblWoHardcoreDesc.setContent(TextSequence.of("World is locked to Hard difficulty, and only one life is given."));
            
            woHardcoreToggle = find(root, "woHardcoreToggle", Button.class);
            updateToggleState(woHardcoreToggle, hardcoreMode);
            if (woHardcoreToggle != null) {
                // Turning hardcore on forces difficultyIndex to 3 and allowCheats to false,
                // repaints both cheat toggles, and rebuilds the difficulty select as one locked
                // entry. Turning it off only rebuilds the select, so it shows the four names with
                // Hard (index 3) still selected.
                woHardcoreToggle.setAction(() -> {
                    hardcoreMode = !hardcoreMode;
                    updateToggleState(woHardcoreToggle, hardcoreMode);
                    if (hardcoreMode) {
                        difficultyIndex = 3; // Hard
                        allowCheats = false;
                        updateDifficultyBtn();
                        updateToggleState(cheatsToggle, false);
                        updateToggleState(permCommandsToggle, false);
                    } else {
                        // Unlock the difficulty options again
                        updateDifficultyBtn();
                    }
                });
            }

            // --- Binding More Options Controls ---
            TextElement lblMoHeader = find(root, "lblMoHeader", TextElement.class);
            if (lblMoHeader != null) lblMoHeader.setContent(TextSequence.of("Advanced Configuration"));
            TextElement lblMoHeaderDesc = find(root, "lblMoHeaderDesc", TextElement.class);
            if (lblMoHeaderDesc != null) lblMoHeaderDesc.setContent(TextSequence.of("Manage datapacks and reset configurations."));

            TextElement lblMoPacks = find(root, "lblMoPacks", TextElement.class);
            if (lblMoPacks != null) lblMoPacks.setContent(TextSequence.of("Datapacks Folder"));
            TextElement lblMoPacksDesc = find(root, "lblMoPacksDesc", TextElement.class);
            if (lblMoPacksDesc != null) lblMoPacksDesc.setContent(TextSequence.of("Open system folder to install custom datapacks for this world."));
            
            moPacksBtn = find(root, "moPacksBtn", Button.class);
            if (moPacksBtn != null) {
                moPacksBtn.setText(TextSequence.of("Open Folder"));
                // Opens the same saves directory as the other folder buttons. Unlike them, it logs
                // a failure to standard error instead of swallowing it.
                moPacksBtn.setAction(() -> {
                    try {
                        File savesDir = new File(client.field_1697, "saves");
                        if (!savesDir.exists()) savesDir.mkdirs();
                        class_156.method_668().method_672(savesDir);
                    } catch (Throwable t) {
                        System.err.println("[WishCreateWorld] Error opening saves folder: " + t);
                    }
                });
            }

            TextElement lblMoReset = find(root, "lblMoReset", TextElement.class);
            if (lblMoReset != null) lblMoReset.setContent(TextSequence.of("Reset to Defaults"));
            TextElement lblMoResetDesc = find(root, "lblMoResetDesc", TextElement.class);
            if (lblMoResetDesc != null) lblMoResetDesc.setContent(TextSequence.of("Restore all world settings and gamerules back to default values."));

            moResetBtn = find(root, "moResetBtn", Button.class);
            if (moResetBtn != null) {
                moResetBtn.setText(TextSequence.of("Reset Defaults"));
                // resetDefaults repaints every control it changes, so this button leaves the UI
                // showing the default state.
                moResetBtn.setAction(this::resetDefaults);
            }

            // --- Binding Quick Options Panel ---
            TextElement lblPreviewTitle = find(root, "lblPreviewTitle", TextElement.class);
            if (lblPreviewTitle != null) lblPreviewTitle.setContent(TextSequence.of("Preview"));
            TextElement lblPreviewSub = find(root, "lblPreviewSub", TextElement.class);
            if (lblPreviewSub != null) lblPreviewSub.setContent(TextSequence.of("This is how your world might look."));

            TextElement lblQuickHeader = find(root, "lblQuickHeader", TextElement.class);
            if (lblQuickHeader != null) lblQuickHeader.setContent(TextSequence.of("World Options"));

            TextElement lblQkPvp = find(root, "lblQkPvp", TextElement.class);
            if (lblQkPvp != null) lblQkPvp.setContent(TextSequence.of("Friendly Fire"));
            TextElement lblQkPvpDesc = find(root, "lblQkPvpDesc", TextElement.class);
            if (lblQkPvpDesc != null) lblQkPvpDesc.setContent(TextSequence.of("Players can hurt each other."));
            qkPvpToggle = find(root, "qkPvpToggle", Button.class);
            updateToggleState(qkPvpToggle, pvpEnabled);
            if (qkPvpToggle != null) {
                // The quick toggle flips pvpEnabled and repaints both its own toggle and the Game
                // Rules row toggle. The row then reads the new state from its active class on its
                // next click.
                qkPvpToggle.setAction(() -> {
                    pvpEnabled = !pvpEnabled;
                    updateToggleState(qkPvpToggle, pvpEnabled);
                    updateToggleState(grPvpToggle, pvpEnabled);
                });
            }

            TextElement lblQkKeepInv = find(root, "lblQkKeepInv", TextElement.class);
            if (lblQkKeepInv != null) lblQkKeepInv.setContent(TextSequence.of("Keep Inventory"));
            TextElement lblQkKeepInvDesc = find(root, "lblQkKeepInvDesc", TextElement.class);
            if (lblQkKeepInvDesc != null) lblQkKeepInvDesc.setContent(TextSequence.of("Your items will be kept on death."));
            qkKeepInvToggle = find(root, "qkKeepInvToggle", Button.class);
            updateToggleState(qkKeepInvToggle, keepInventory);
            if (qkKeepInvToggle != null) {
                // Each quick toggle that shares a rule with a row follows the same order: flip the
                // field, repaint both toggles, then push the value through applyGameRule.
                qkKeepInvToggle.setAction(() -> {
                    keepInventory = !keepInventory;
                    updateToggleState(qkKeepInvToggle, keepInventory);
                    updateToggleState(grKeepInvToggle, keepInventory);
                    applyGameRule(class_1928.field_19392, keepInventory);
                });
            }

            TextElement lblQkMobSpawn = find(root, "lblQkMobSpawn", TextElement.class);
            if (lblQkMobSpawn != null) lblQkMobSpawn.setContent(TextSequence.of("Mob Spawning"));
            TextElement lblQkMobSpawnDesc = find(root, "lblQkMobSpawnDesc", TextElement.class);
            if (lblQkMobSpawnDesc != null) lblQkMobSpawnDesc.setContent(TextSequence.of("Mobs will spawn in the world."));
            qkMobSpawnToggle = find(root, "qkMobSpawnToggle", Button.class);
            updateToggleState(qkMobSpawnToggle, mobSpawning);
            if (qkMobSpawnToggle != null) {
                qkMobSpawnToggle.setAction(() -> {
                    mobSpawning = !mobSpawning;
                    updateToggleState(qkMobSpawnToggle, mobSpawning);
                    updateToggleState(grMobSpawnToggle, mobSpawning);
                    applyGameRule(class_1928.field_19394, mobSpawning);
                });
            }

            TextElement lblQkNatRegen = find(root, "lblQkNatRegen", TextElement.class);
            if (lblQkNatRegen != null) lblQkNatRegen.setContent(TextSequence.of("Natural Regeneration"));
            TextElement lblQkNatRegenDesc = find(root, "lblQkNatRegenDesc", TextElement.class);
            if (lblQkNatRegenDesc != null) lblQkNatRegenDesc.setContent(TextSequence.of("Health will regenerate over time."));
            qkNatRegenToggle = find(root, "qkNatRegenToggle", Button.class);
            updateToggleState(qkNatRegenToggle, naturalRegen);
            if (qkNatRegenToggle != null) {
                qkNatRegenToggle.setAction(() -> {
                    naturalRegen = !naturalRegen;
                    updateToggleState(qkNatRegenToggle, naturalRegen);
                    updateToggleState(grNatRegenToggle, naturalRegen);
                    applyGameRule(class_1928.field_20635, naturalRegen);
                });
            }

            TextElement lblQkTileDrops = find(root, "lblQkTileDrops", TextElement.class);
            if (lblQkTileDrops != null) lblQkTileDrops.setContent(TextSequence.of("Tile Drops"));
            TextElement lblQkTileDropsDesc = find(root, "lblQkTileDropsDesc", TextElement.class);
            if (lblQkTileDropsDesc != null) lblQkTileDropsDesc.setContent(TextSequence.of("Blocks will drop items when broken."));
            qkTileDropsToggle = find(root, "qkTileDropsToggle", Button.class);
            updateToggleState(qkTileDropsToggle, tileDrops);
            if (qkTileDropsToggle != null) {
                qkTileDropsToggle.setAction(() -> {
                    tileDrops = !tileDrops;
                    updateToggleState(qkTileDropsToggle, tileDrops);
                    updateToggleState(grTileDropsToggle, tileDrops);
                    applyGameRule(class_1928.field_19404, tileDrops);
                });
            }

            TextElement lblQkRadius = find(root, "lblQkRadius", TextElement.class);
            if (lblQkRadius != null) lblQkRadius.setContent(TextSequence.of("Respawn Radius"));
            TextElement lblQkRadiusDesc = find(root, "lblQkRadiusDesc", TextElement.class);
            if (lblQkRadiusDesc != null) lblQkRadiusDesc.setContent(TextSequence.of("Set the respawn point radius."));
            stepperVal = find(root, "stepperVal", TextElement.class);
            if (stepperVal != null) stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));
            
            stepperDec = find(root, "stepperDec", Button.class);
            if (stepperDec != null) {
                stepperDec.setText(TextSequence.of("−"));
                // At 0 the click does nothing, so the value never drops below 0. From 5, one click
                // gives 4, redraws "4" and pushes 4 to field_19408.
                stepperDec.setAction(() -> {
                    if (respawnRadius > 0) {
                        respawnRadius--;
                        if (stepperVal != null) stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));
                        applyGameRule(class_1928.field_19408, respawnRadius);
                    }
                });
            }
            stepperInc = find(root, "stepperInc", Button.class);
            if (stepperInc != null) {
                stepperInc.setText(TextSequence.of("+"));
                stepperInc.setAction(() -> {
                    // The upper guard stops at 128, so from 127 one click gives 128 and any
                    // further click is ignored.
                    if (respawnRadius < 128) {
                        respawnRadius++;
                        if (stepperVal != null) stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));
                        applyGameRule(class_1928.field_19408, respawnRadius);
                    }
                });
            }

        } catch (Throwable t) {
            // Logs and prints the trace, but controls bound before the failure keep their
            // handlers, and the page still opens.
            System.err.println("[WishCreateWorld] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Sets the row's title and description and binds its toggle. A missing toggle leaves the row
     * without a handler and without a cached field. onChange receives the new boolean after the
     * toggle has been repainted.
     */
    private void bindGameRuleRow(UiRoot root, String lblTitleId, String lblTitle, String lblDescId, String lblDesc, String toggleId, boolean initialVal, Consumer<Boolean> onChange) {
        TextElement title = find(root, lblTitleId, TextElement.class);
        if (title != null) title.setContent(TextSequence.of(lblTitle));
        TextElement desc = find(root, lblDescId, TextElement.class);
        if (desc != null) desc.setContent(TextSequence.of(lblDesc));
        
        Button toggle = find(root, toggleId, Button.class);
        if (toggle != null) {
            // The toggle is cached in its page field so that quick toggles and resetDefaults can
            // repaint it. An id outside this chain is bound but not cached.
            if (toggleId.equals("grKeepInvToggle")) grKeepInvToggle = toggle;
            else if (toggleId.equals("grMobSpawnToggle")) grMobSpawnToggle = toggle;
            else if (toggleId.equals("grMobGriefToggle")) grMobGriefToggle = toggle;
            else if (toggleId.equals("grNatRegenToggle")) grNatRegenToggle = toggle;
            else if (toggleId.equals("grTileDropsToggle")) grTileDropsToggle = toggle;
            else if (toggleId.equals("grDaylightToggle")) grDaylightToggle = toggle;
            else if (toggleId.equals("grWeatherToggle")) grWeatherToggle = toggle;
            else if (toggleId.equals("grFireTickToggle")) grFireTickToggle = toggle;
            else if (toggleId.equals("grFallDamageToggle")) grFallDamageToggle = toggle;
            else if (toggleId.equals("grDrownDamageToggle")) grDrownDamageToggle = toggle;
            
            // Each row seeds its toggle from initialVal and on click flips the state the toggle
            // currently shows. The page field only follows through onChange.
            final boolean[] state = {initialVal};
            updateToggleState(toggle, state[0]);
            toggle.setAction(() -> {
                // Quick toggles and resetDefaults repaint the button without touching state[0], so
                // reading the class avoids flipping a stale value. For example, keepInventory
                // starts false, the quick toggle turns the row active, and the next row click
                // reads active and sets false.
                state[0] = !toggle.getStyleSet().containsName("active");
                updateToggleState(toggle, state[0]);
                onChange.accept(state[0]);
            });
        }
    }

    /**
     * Marks one tab button active and shows only the matching panel. An index outside 0 to 7
     * deactivates every tab and hides every panel, but is still stored in activeTab.
     */
    private void switchTab(int index) {
        activeTab = index;
        updateTabBtnStyle(tabGeneral, index == 0);
        updateTabBtnStyle(tabAdvanced, index == 1);
        updateTabBtnStyle(tabGameRules, index == 2);
        updateTabBtnStyle(tabPermissions, index == 3);
        updateTabBtnStyle(tabExperiments, index == 4);
        updateTabBtnStyle(tabDataPacks, index == 5);
        updateTabBtnStyle(tabResourcePacks, index == 6);
        updateTabBtnStyle(tabBackup, index == 7);

        setPanelVisible(panelGeneral, index == 0);
        setPanelVisible(panelAdvanced, index == 1);
        setPanelVisible(panelGameRules, index == 2);
        setPanelVisible(panelPermissions, index == 3);
        setPanelVisible(panelExperiments, index == 4);
        setPanelVisible(panelDataPacks, index == 5);
        setPanelVisible(panelResourcePacks, index == 6);
        setPanelVisible(panelBackup, index == 7);
    }

    /**
     * Adds or removes the "active" class on a tab button. Buttons missing from the template are
     * skipped.
     */
    private void updateTabBtnStyle(Button btn, boolean active) {
        if (btn == null) return;
        ObservableNameSet style = btn.getStyleSet();
        if (active) {
            style.addName("active");
        } else {
            style.removeName("active");
        }
    }

    /**
     * Calls setShown(visible) and toggles the cw-hidden class, keeping the two in step. A missing panel
     * is skipped.
     */
    private void setPanelVisible(Box panel, boolean visible) {
        // Both the shown flag and the cw-hidden class are applied, so layout and stylesheet rules
        // agree on which panel is visible.
        if (panel == null) return;
        panel.setShown(visible);
        ObservableNameSet style = panel.getStyleSet();
        if (visible) {
            style.removeName("cw-hidden");
        } else {
            style.addName("cw-hidden");
        }
    }

    /**
     * Choosing Creative (1) outside hardcore forces allowCheats on and updates both cheats toggles. Leaving
     * Creative does not turn it off again.
     */
    private void setGameMode(int index) {
        activeGameMode = index;
        if (modeSurvival != null) updateModeCardStyle(modeSurvival, index == 0);
        if (modeCreative != null) updateModeCardStyle(modeCreative, index == 1);
        if (modeAdventure != null) updateModeCardStyle(modeAdventure, index == 2);
        if (modeSpectator != null) updateModeCardStyle(modeSpectator, index == 3);

        if (modeDesc != null) {
            // Indexes outside 0 to 3 leave the description unchanged, although activeGameMode
            // still takes the new value.
            switch (index) {
                case 0: modeDesc.setContent(TextSequence.of("Search for resources, craft, gain levels, health and hunger.")); break;
                case 1: modeDesc.setContent(TextSequence.of("Unlimited resources, free flying and destroy blocks instantly.")); break;
                case 2: modeDesc.setContent(TextSequence.of("Explore custom worlds, blocks cannot be placed or destroyed without tools.")); break;
                case 3: modeDesc.setContent(TextSequence.of("Invisible, fly through blocks and view without interacting.")); break;
            }
        }
        if (index == 1 && !hardcoreMode) {
            allowCheats = true;
            updateToggleState(cheatsToggle, true);
            updateToggleState(permCommandsToggle, true);
        }
    }

    /**
     * Same add/remove logic as updateTabBtnStyle, applied to the four game mode cards.
     */
    private void updateModeCardStyle(Button btn, boolean active) {
        if (btn == null) return;
        ObservableNameSet style = btn.getStyleSet();
        if (active) {
            style.addName("active");
        } else {
            style.removeName("active");
        }
    }

    /**
     * The toggle's text and its active/inactive classes always change as a pair, so exactly one of
     * the two classes is present. The same pair is mirrored onto the related getLabel() element inside
     * its own try, so a failure there still leaves the text and classes updated.
     */
    private void updateToggleState(Button toggle, boolean active) {
        // A null toggle is ignored. Every caller passes a field that may be unbound, so this check
        // is what makes those calls harmless.
        if (toggle == null) return;
        ObservableNameSet style = toggle.getStyleSet();
        if (active) {
            toggle.setText(TextSequence.of("ON"));
            style.addName("active");
            style.removeName("inactive");
            try {
                // Both the label and its style set are checked before use, because either may be
                // absent depending on how the button was built.
                if (toggle.getLabel() != null && toggle.getLabel().getStyleSet() != null) {
                    toggle.getLabel().getStyleSet().addName("active");
                    toggle.getLabel().getStyleSet().removeName("inactive");
                }
            } catch (Throwable ignored) {}
        } else {
            toggle.setText(TextSequence.of("OFF"));
            style.addName("inactive");
            style.removeName("active");
            try {
                if (toggle.getLabel() != null && toggle.getLabel().getStyleSet() != null) {
                    toggle.getLabel().getStyleSet().addName("inactive");
                    toggle.getLabel().getStyleSet().removeName("active");
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Looks up a text node by id and sets its content, and does nothing when the id is absent from
     * the template.
     */
    private void setLabel(UiRoot root, String id, String content) {
        TextElement lbl = find(root, id, TextElement.class);
        if (lbl != null) lbl.setContent(TextSequence.of(content));
    }

    /**
     * Sets the chevron glyph on every text element inside the select that carries the
     * "select-arrow-icon" class. The update methods call it again after each setOptions, and any
     * error is swallowed so the select still works without the glyph.
     */
    private void initSelectChevron(Select<TextSequence> select) {
        if (select == null) return;
        try {
            for (TextElement lb : select.findAll(TextElement.class)) {
                ObservableNameSet styles = lb.getStyleSet();
                if (styles != null && styles.containsName("select-arrow-icon")) {
                    WishPageHelper.setGlyph(lb, '\uF078');
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * DIFFICULTY_NAMES and DIFFICULTIES are parallel arrays: position i of the label list
     * describes position i of the value list. difficultyIndex, the select index and
     * activeDifficulty all rely on that alignment.
     */
    private static final String[] DIFFICULTY_NAMES = {"Peaceful", "Easy", "Normal", "Hard"};
    private static final class_1267[] DIFFICULTIES = {
            class_1267.field_5801, class_1267.field_5802, class_1267.field_5805, class_1267.field_5807
    };

    /**
     * Rebuilds the select each time from hardcoreMode. In hardcore, one entry is shown at index 0,
     * and difficultyIndex itself is left alone.
     */
    private void updateDifficultyBtn() {
        if (difficultyBtn != null) {
            if (hardcoreMode) {
                difficultyBtn.setOptions(Collections.singletonList(TextSequence.of("Hard (Locked)")));
                difficultyBtn.setSelectedIndex(0);
            } else {
                List<TextSequence> opts = new ArrayList<>();
                for (String d : DIFFICULTY_NAMES) {
                    opts.add(TextSequence.of(d));
                }
                difficultyBtn.setOptions(opts);
                // The index is clamped into the list range. With difficultyIndex 3 and four
                // options, min(3, 3) gives 3, and a negative value would become 0.
                int safeIdx = Math.max(0, Math.min(difficultyIndex, opts.size() - 1));
                difficultyBtn.setSelectedIndex(safeIdx);
            }
            initSelectChevron(difficultyBtn);
        }
    }

    /**
     * Builds one option per world type, or a single "Default" when the list is null or empty, then
     * selects worldTypeIndex clamped to the option range.
     */
    private void updateWorldTypeBtn() {
        if (worldTypeBtn != null) {
            List<TextSequence> opts = new ArrayList<>();
            if (worldTypes != null && !worldTypes.isEmpty()) {
                for (class_8100.class_8101 wt : worldTypes) {
                    // A null entry or an entry with a null name shows "Default", which keeps the
                    // option positions aligned with worldTypes.
                    String name = (wt != null && wt.method_48737() != null) ? wt.method_48737().getString() : "Default";
                    opts.add(TextSequence.of(name));
                }
            } else {
                opts.add(TextSequence.of("Default"));
            }
            worldTypeBtn.setOptions(opts);
            int safeIdx = Math.max(0, Math.min(worldTypeIndex, opts.size() - 1));
            worldTypeBtn.setSelectedIndex(safeIdx);
            initSelectChevron(worldTypeBtn);
        }
    }

    /**
     * Walks vanillaScreen, then method_48657, then method_48734 to reach the rules object, and
     * calls method_76186 with a null third argument. Any null along the way skips the call
     * silently, and a throw is only logged. An int value such as respawnRadius is boxed to Integer
     * for T.
     */
    private <T> void applyGameRule(class_12279<T> key, T value) {
        try {
            if (vanillaScreen != null) {
                class_8100 wgs = vanillaScreen.method_48657();
                if (wgs != null) {
                    class_1928 rules = wgs.method_48734();
                    if (rules != null) {
                        rules.method_76186(key, value, null);
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[WishCreateWorld] Error applying gamerule: " + t);
        }
    }

    /**
     * Returns every page field to its starting value and repaints the matching controls.
     * Rule-backed fields are also pushed through applyGameRule.
     */
    private void resetDefaults() {
        // setGameMode(0) also repaints the mode cards and description, but it does not clear
        // cheats. The next line clears cheats explicitly.
        activeGameMode = 0; setGameMode(0);
        difficultyIndex = 2; updateDifficultyBtn();
        allowCheats = false; updateToggleState(cheatsToggle, false); updateToggleState(permCommandsToggle, false);
        generateStructures = true; updateToggleState(structuresToggle, true);
        bonusChest = false; updateToggleState(woBonusChestToggle, false);
        // updateDifficultyBtn runs a second time, because the earlier call ran while hardcoreMode
        // could still be true and would have rebuilt the single locked entry. Only this second
        // call shows the four names with Normal selected.
        hardcoreMode = false; updateToggleState(woHardcoreToggle, false); updateDifficultyBtn();
        worldTypeIndex = 0; updateWorldTypeBtn();

        keepInventory = false; updateToggleState(grKeepInvToggle, false); updateToggleState(qkKeepInvToggle, false); applyGameRule(class_1928.field_19392, false);
        mobSpawning = true; updateToggleState(grMobSpawnToggle, true); updateToggleState(qkMobSpawnToggle, true); applyGameRule(class_1928.field_19394, true);
        naturalRegen = true; updateToggleState(grNatRegenToggle, true); updateToggleState(qkNatRegenToggle, true); applyGameRule(class_1928.field_20635, true);
        tileDrops = true; updateToggleState(grTileDropsToggle, true); updateToggleState(qkTileDropsToggle, true); applyGameRule(class_1928.field_19404, true);
        pvpEnabled = true; updateToggleState(grPvpToggle, true); updateToggleState(qkPvpToggle, true);
        mobGriefing = true; updateToggleState(grMobGriefToggle, true); applyGameRule(class_1928.field_19406, true);
        daylightCycle = true; updateToggleState(grDaylightToggle, true); applyGameRule(class_1928.field_20636, true);
        weatherCycle = true; updateToggleState(grWeatherToggle, true); applyGameRule(class_1928.field_20638, true);
        fireTick = true; updateToggleState(grFireTickToggle, true); applyGameRule(class_1928.field_19396, true);
        fallDamage = true; updateToggleState(grFallDamageToggle, true); applyGameRule(class_1928.field_19407, true);
        drownDamage = true; updateToggleState(grDrownDamageToggle, true); applyGameRule(class_1928.field_19397, true);
        // The literal "5" matches the respawnRadius value set on the same line, so the label and
        // the field agree.
        respawnRadius = 5; if (stepperVal != null) stepperVal.setContent(TextSequence.of("5")); applyGameRule(class_1928.field_19408, 5);
    }

    /**
     * Resolves the name and seed, then writes every page setting into the class_8100 object,
     * finalizes it with method_48695, and invokes the private create method on the class_525
     * screen. When vanillaScreen is null, it calls class_525.method_31130 instead. Every failure
     * is logged, and none of them propagates.
     */
    private void createWorld() {
        try {
            String rawName = "New World";
            if (worldNameInput != null) {
                // The input value is trimmed, and a blank result keeps the "New World" default.
                String val = WishPageHelper.getInputValue(worldNameInput).trim();
                if (!val.isEmpty()) rawName = val;
            }

            // Unwrap an "Optional[...]" form of the name
            if (rawName.contains("Optional[") && rawName.contains("]")) {
                // Takes the text between the first "Optional[" and the next "]". For example,
                // "Optional[My World]" becomes "My World". When "]" comes only before the marker,
                // end is -1, the check fails, and the name is left as it was.
                int start = rawName.indexOf("Optional[") + "Optional[".length();
                int end = rawName.indexOf("]", start);
                if (end > start) {
                    rawName = rawName.substring(start, end).trim();
                }
            }
            
            // Strip a "TextInput:" prefix
            rawName = rawName.replace("TextInput:", "").trim();
            // The unwrapping and prefix removal can leave nothing, for example for "TextInput:",
            // so the default name is applied again.
            if (rawName.isEmpty()) rawName = "New World";
            
            String cleanName = rawName;
            // With no seed input, the seed is an empty string, which later skips method_48716.
            String cleanSeed = (seedInput != null) ? WishPageHelper.getInputValue(seedInput).trim() : "";
            
            // Logs the resolved values before any of them are applied, which helps tell a bad
            // input apart from a failure in the create call.
            System.out.println("[WishCreateWorld] Committing world creation: '" + cleanName + "' (Mode=" + activeGameMode + ", Diff=" + activeDifficulty() + ", Cheats=" + allowCheats + ", Seed='" + cleanSeed + "')...");

            // The settings object is fetched again here instead of being cached, so writes go to
            // whatever method_48657 currently returns.
            if (vanillaScreen != null) {
                class_8100 wgs = vanillaScreen.method_48657();
                if (wgs != null) {
                    wgs.method_48710(cleanName.trim());
                    // Hardcore takes priority over the selected mode card.
                    if (hardcoreMode) {
                        wgs.method_48704(class_8100.class_4539.field_20625); // HARDCORE
                    } else {
                        if (activeGameMode == 0) {
                            wgs.method_48704(class_8100.class_4539.field_20624); // SURVIVAL
                        } else if (activeGameMode == 1) {
                            wgs.method_48704(class_8100.class_4539.field_20626); // CREATIVE
                        } else {
                            wgs.method_48704(class_8100.class_4539.field_20624); // Default to SURVIVAL for Adventure/Spectator at world creation
                        }
                    }

                    // activeDifficulty is used instead of the raw index, so hardcore always gives
                    // field_5807 and an out-of-range index gives field_5805.
                    wgs.method_48696(activeDifficulty());
                    wgs.method_48717(allowCheats);
                    wgs.method_48720(generateStructures);
                    wgs.method_48713(bonusChest);
                    // The world type is set only for a valid index into a non-null list. Otherwise
                    // the settings object keeps its current type.
                    if (worldTypes != null && worldTypeIndex >= 0 && worldTypeIndex < worldTypes.size()) {
                        wgs.method_48705(worldTypes.get(worldTypeIndex));
                    }
                    // A blank seed is skipped, so the settings object keeps the seed it had.
                    if (!cleanSeed.trim().isEmpty()) {
                        wgs.method_48716(cleanSeed.trim());
                    }

                    // Update Gamerules
                    class_1928 rules = wgs.method_48734();
                    // The rule fields are written again here because rows start from page defaults
                    // that may never have been pushed, such as daylightCycle when its toggle was
                    // never clicked.
                    if (rules != null) {
                        rules.method_76186(class_1928.field_19392, keepInventory, null);
                        rules.method_76186(class_1928.field_19394, mobSpawning, null);
                        rules.method_76186(class_1928.field_19406, mobGriefing, null);
                        rules.method_76186(class_1928.field_20635, naturalRegen, null);
                        rules.method_76186(class_1928.field_19404, tileDrops, null);
                        rules.method_76186(class_1928.field_20636, daylightCycle, null);
                        rules.method_76186(class_1928.field_20638, weatherCycle, null);
                        rules.method_76186(class_1928.field_19396, fireTick, null);
                        rules.method_76186(class_1928.field_19407, fallDamage, null);
                        rules.method_76186(class_1928.field_19397, drownDamage, null);
                        rules.method_76186(class_1928.field_19408, respawnRadius, null);
                    }

                    // Called after every setter above, so it runs on the final values.
                    wgs.method_48695();
                }

                // Size the vanilla screen to the window, then invoke its private method_2736 via reflection
                try {
                    // method_25423 receives the window's current width and height from
                    // method_22683 before the reflective call runs.
                    vanillaScreen.method_25423(client.method_22683().method_4486(), client.method_22683().method_4502());

                    // getDeclaredMethod looks up a method with no parameters declared on class_525
                    // itself, and setAccessible is required to call it because it is private. A
                    // missing method throws here and is caught just below.
                    Method createWorldMethod = class_525.class.getDeclaredMethod("method_2736");
                    createWorldMethod.setAccessible(true);
                    createWorldMethod.invoke(vanillaScreen);
                } catch (Throwable reflectionEx) {
                    // This catch is separate from the outer one, so a reflection failure gets its
                    // own log message after the settings writes have already happened.
                    System.err.println("[WishCreateWorld] Error calling method_2736: " + reflectionEx);
                    reflectionEx.printStackTrace();
                }
            } else {
                // Fallback
                class_525.method_31130(client, () -> {
                    // The callback given to method_31130 opens a new WishSingleplayerScreen with a
                    // null argument.
                    client.method_1507(new WishSingleplayerScreen(null));
                });
            }
        } catch (Throwable t) {
            // Catches anything thrown while resolving the name or seed or while writing settings
            // outside the reflective block.
            System.err.println("[WishCreateWorld] Error creating world: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Hardcore always gives field_5807, the same value as DIFFICULTIES[3] ("Hard"). Any index
     * outside 0 to 3 falls back to field_5805, which is DIFFICULTIES[2] ("Normal").
     */
    private class_1267 activeDifficulty() {
        if (hardcoreMode) return class_1267.field_5807;
        if (difficultyIndex >= 0 && difficultyIndex < DIFFICULTIES.length) {
            return DIFFICULTIES[difficultyIndex];
        }
        return class_1267.field_5805;
    }

    /**
     * When the host is a WishCreateWorldScreen, it handles the close itself and nothing else runs.
     * Otherwise method_25419 is called on vanillaScreen, and the client then switches screens only
     * if its current screen still belongs to this flow.
     */
    private void closeScreen() {
        if (this.screen instanceof WishCreateWorldScreen createWorldScreen) {
            createWorldScreen.closeScreen();
            return;
        }

        // A failure here is logged but does not stop the navigation step below.
        if (this.vanillaScreen != null) {
            try {
                this.vanillaScreen.method_25419();
            } catch (Throwable t) {
                System.err.println("[WishCreateWorld] Error closing vanilla screen: " + t);
            }
        }

        // This local shadows the field and falls back to a fresh method_1551 lookup when the field
        // is null. When both are null, no navigation happens.
        class_310 client = this.client != null ? this.client : class_310.method_1551();
        if (client == null) return;

        // The client switches screens only when its current field_1755 is this page's screen,
        // vanillaScreen, a WishLoadingScreen or a class_424. If method_25419 already moved it
        // somewhere else, that screen is left alone.
        if (client.field_1755 == this.screen || client.field_1755 == this.vanillaScreen ||
            client.field_1755 instanceof WishLoadingScreen || client.field_1755 instanceof class_424) {
            // Restore navigation targets if parents exist
            if (this.parentScreen != null && !(this.parentScreen instanceof WishLoadingScreen) && !(this.parentScreen instanceof class_424) && !((Object) this.parentScreen instanceof class_435)) {
                // A usable parent is reopened. A null parent, or one that is a loading, class_424
                // or class_435 screen, is replaced below by a new WishSingleplayerScreen.
                client.method_1507(this.parentScreen);
            } else {
                client.method_1507(new WishSingleplayerScreen(null));
            }
        }
    }
}
