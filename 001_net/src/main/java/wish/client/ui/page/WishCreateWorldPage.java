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

import net.selvotro.feather.cv;
import net.selvotro.feather.hdc;
import net.selvotro.feather.hh;
import net.selvotro.feather.no;
import net.selvotro.feather.ul;
import net.selvotro.feather.vg;
import net.selvotro.feather.wh;
import net.selvotro.feather.xvj;
import net.selvotro.feather.yi;
import net.selvotro.feather.ysw;
import net.selvotro.feather.ytr;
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
public class WishCreateWorldPage extends xvj {
    private final class_437 screen;
    private final class_525 vanillaScreen;
    private final class_437 parentScreen;
    private final class_310 client;

    // Tab Nav Buttons
    private ytr tabGeneral, tabAdvanced, tabGameRules, tabPermissions, tabExperiments, tabDataPacks, tabResourcePacks, tabBackup;

    // Tab Panels
    private no panelGeneral, panelAdvanced, panelGameRules, panelPermissions, panelExperiments, panelDataPacks, panelResourcePacks, panelBackup;

    // Close Button
    private ytr closeBtn;

    // Advanced controls
    private hdc<hh> simDistBtn;
    private ytr resetIconBtn;
    private ytr openFolderBtn;
    private ytr optimizeWorldBtn;
    private ytr makeBackupBtn;
    private ytr openBackupsBtn;

    // Player Permissions controls
    private hdc<hh> permSelectBtn;
    private ytr permCommandsToggle;

    // Experiments controls
    private ytr expFeaturesToggle;

    // Data Packs controls
    private ytr openDataPacksBtn;

    // Resource Packs controls
    private ytr openResourcePacksBtn;

    // Backup controls
    private ytr backupMakeBtn, backupOpenFolderBtn;

    // General Form Controls
    private vg worldNameInput;
    private vg seedInput;
    private cv modeDesc;
    private ytr modeSurvival, modeCreative, modeAdventure, modeSpectator;
    private hdc<hh> difficultyBtn;
    private ytr cheatsToggle;
    private ytr structuresToggle;
    private hdc<hh> worldTypeBtn;
    private ytr seedRandomBtn;

    // Game Rules controls
    private ytr grPvpToggle, grKeepInvToggle, grMobSpawnToggle, grMobGriefToggle, grNatRegenToggle;
    private ytr grTileDropsToggle, grDaylightToggle, grWeatherToggle, grFireTickToggle, grFallDamageToggle, grDrownDamageToggle;

    // World Generation Options controls
    private ytr woBonusChestToggle, woHardcoreToggle;

    // More Options controls
    private ytr moPacksBtn, moResetBtn;

    // Quick Options
    private ytr qkPvpToggle, qkKeepInvToggle, qkMobSpawnToggle, qkNatRegenToggle, qkTileDropsToggle;
    private ytr stepperDec, stepperInc;
    private cv stepperVal;

    // Footer Actions
    private ytr cancelBtn, createBtn, backBtn;

    private int activeTab = 0;
    /**
     * These codes are shared by setGameMode, the mode cards and createWorld. 2 and 3 are created
     * as Survival.
     */
    private int activeGameMode = 0; // 0=Survival, 1=Creative, 2=Adventure, 3=Spectator
    /**
     * Indexes both DIFFICULTY_NAMES and DIFFICULTIES, which must stay in the same order; 2 is
     * Normal in both.
     */
    private int difficultyIndex = 2; // Normal
    private boolean allowCheats = false;
    private boolean generateStructures = true;
    private boolean bonusChest = false;
    /**
     * While true, the cheat and difficulty controls ignore changes, and createWorld uses the
     * hardcore mode and Hard difficulty.
     */
    private boolean hardcoreMode = false;

    // Reactive Game Rule States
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
     * Kept within 0..128 by the stepper and restored to 5 by resetDefaults.
     */
    private int respawnRadius = 5;

    private java.util.List<class_8100.class_8101> worldTypes;
    private int worldTypeIndex = 0;

    public WishCreateWorldPage(class_437 screen, class_525 vanillaScreen, class_437 parentScreen) {
        super("CreateWorld");
        this.screen = screen;
        this.vanillaScreen = vanillaScreen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        // worldTypes stays null without a vanilla screen or its world creator. The world type
        // select then offers only "Default", and createWorld skips setting a type.
        if (vanillaScreen != null) {
            class_8100 wgs = vanillaScreen.method_48657();
            if (wgs != null) {
                this.worldTypes = wgs.method_48732();
            }
        }

        wh root = ul.hv("wish:ui/menu/create-world.xml").qs(this);
        bindControls(root);
    }

    /**
     * Any lookup failure, including a wrong type or a missing id, returns null instead of
     * throwing. Every caller null-checks, so a layout without an element simply leaves that
     * control unbound.
     */
    private <T extends yi> T find(wh root, String id, Class<T> type) {
        if (root == null || id == null) return null;
        try {
            return root.yp(id, type);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * One try covers all bindings: if something throws, the error is logged and every control
     * after that point stays unbound, while the page itself is still built.
     */
    private void bindControls(wh root) {
        try {
            // Header Title
            cv cwTitle = find(root, "cwTitle", cv.class);
            if (cwTitle != null) cwTitle.ky(hh.kx("Create New World"));

            cv cwSubtitle = find(root, "cwSubtitle", cv.class);
            if (cwSubtitle != null) cwSubtitle.ky(hh.kx("Configure your world settings and start a new adventure."));

            cv cwFooterHint = find(root, "cwFooterHint", cv.class);
            if (cwFooterHint != null) cwFooterHint.ky(hh.kx("Wish Client • Minecraft 1.21.11"));

            backBtn = find(root, "backBtn", ytr.class);
            if (backBtn != null) {
                backBtn.cd(hh.kx("Back"));
                backBtn.aq(this::closeScreen);
            }

            cancelBtn = find(root, "cancelBtn", ytr.class);
            if (cancelBtn != null) {
                if (cancelBtn.ltd() != null) cancelBtn.ltd().ba(false);
                cancelBtn.cd(hh.kx("Cancel"));
                cancelBtn.aq(this::closeScreen);
            }

            createBtn = find(root, "createBtn", ytr.class);
            if (createBtn != null) {
                if (createBtn.ltd() != null) createBtn.ltd().ba(false);
                createBtn.cd(hh.kx("Create World"));
                createBtn.aq(this::createWorld);
            }

            closeBtn = find(root, "closeBtn", ytr.class);
            if (closeBtn != null) {
                if (closeBtn.ltd() != null) closeBtn.ltd().ba(false);
                closeBtn.cd(hh.kx("✕"));
                closeBtn.aq(this::closeScreen);
            }

            // Tab Nav buttons
            tabGeneral = find(root, "tabGeneral", ytr.class);
            if (tabGeneral != null) {
                tabGeneral.cd(hh.kx("General"));
                tabGeneral.aq(() -> switchTab(0));
            }

            tabAdvanced = find(root, "tabAdvanced", ytr.class);
            if (tabAdvanced != null) {
                tabAdvanced.cd(hh.kx("Advanced"));
                tabAdvanced.aq(() -> switchTab(1));
            }

            tabGameRules = find(root, "tabGameRules", ytr.class);
            if (tabGameRules != null) {
                tabGameRules.cd(hh.kx("Game Rules"));
                tabGameRules.aq(() -> switchTab(2));
            }

            tabPermissions = find(root, "tabPermissions", ytr.class);
            if (tabPermissions != null) {
                tabPermissions.cd(hh.kx("Player Permissions"));
                tabPermissions.aq(() -> switchTab(3));
            }

            tabExperiments = find(root, "tabExperiments", ytr.class);
            if (tabExperiments != null) {
                tabExperiments.cd(hh.kx("Experiments"));
                tabExperiments.aq(() -> switchTab(4));
            }

            tabDataPacks = find(root, "tabDataPacks", ytr.class);
            if (tabDataPacks != null) {
                tabDataPacks.cd(hh.kx("Data Packs"));
                tabDataPacks.aq(() -> switchTab(5));
            }

            tabResourcePacks = find(root, "tabResourcePacks", ytr.class);
            if (tabResourcePacks != null) {
                tabResourcePacks.cd(hh.kx("Resource Packs"));
                tabResourcePacks.aq(() -> switchTab(6));
            }

            tabBackup = find(root, "tabBackup", ytr.class);
            if (tabBackup != null) {
                tabBackup.cd(hh.kx("Backup"));
                tabBackup.aq(() -> switchTab(7));
            }

            // Cache Panels
            panelGeneral = find(root, "panelGeneral", no.class);
            panelAdvanced = find(root, "panelAdvanced", no.class);
            panelGameRules = find(root, "panelGameRules", no.class);
            panelPermissions = find(root, "panelPermissions", no.class);
            panelExperiments = find(root, "panelExperiments", no.class);
            panelDataPacks = find(root, "panelDataPacks", no.class);
            panelResourcePacks = find(root, "panelResourcePacks", no.class);
            panelBackup = find(root, "panelBackup", no.class);

            // --- Binding Advanced Controls ---
            cv lblSimDist = find(root, "lblSimDist", cv.class);
            if (lblSimDist != null) lblSimDist.ky(hh.kx("Simulation Distance"));
            setLabel(root, "lblSimDistDesc", "Controls the radius around players where entities and redstone are ticked.");
            simDistBtn = find(root, "simDistBtn", hdc.class);
            if (simDistBtn != null) {
                List<hh> simOpts = Arrays.asList(
                        hh.kx("4 Chunks"), hh.kx("8 Chunks"), hh.kx("12 Chunks"),
                        hh.kx("16 Chunks"), hh.kx("24 Chunks")
                );
                simDistBtn.pk(simOpts);
                simDistBtn.qa(320f);
                // Starts on index 0, "4 Chunks".
                simDistBtn.gy(0);
                initSelectChevron(simDistBtn);
            }

            resetIconBtn = find(root, "resetIconBtn", ytr.class);
            openFolderBtn = find(root, "openFolderBtn", ytr.class);
            optimizeWorldBtn = find(root, "optimizeWorldBtn", ytr.class);
            makeBackupBtn = find(root, "makeBackupBtn", ytr.class);
            openBackupsBtn = find(root, "openBackupsBtn", ytr.class);

            setLabel(root, "lblAdvHeader", "Advanced Options");
            setLabel(root, "lblAdvHeaderDesc", "Configure hardcore mode, world folders, and backup directories.");

            setLabel(root, "lblResetIcon", "Reset World Icon");
            setLabel(root, "lblResetIconDesc", "Available after creating the world.");
            if (resetIconBtn != null) {
                resetIconBtn.cd(hh.kx("Reset"));
                resetIconBtn.ba(false);
            }

            setLabel(root, "lblOpenFolder", "Open Saves Folder");
            setLabel(root, "lblOpenFolderDesc", "Open Minecraft worlds saves folder in file manager.");
            if (openFolderBtn != null) {
                openFolderBtn.cd(hh.kx("Open Folder"));
                openFolderBtn.aq(() -> {
                    try {
                        // The folder is created first so the open call always gets an existing
                        // directory. Any error is swallowed so the click never throws into the UI.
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
                optimizeWorldBtn.cd(hh.kx("N/A"));
                optimizeWorldBtn.ba(false);
            }

            setLabel(root, "lblMakeBackup", "Make Backup");
            setLabel(root, "lblMakeBackupDesc", "Available after creating the world.");
            if (makeBackupBtn != null) {
                makeBackupBtn.cd(hh.kx("N/A"));
                makeBackupBtn.ba(false);
            }

            setLabel(root, "lblOpenBackups", "Open Backups Folder");
            setLabel(root, "lblOpenBackupsDesc", "Open Minecraft world backups folder.");
            if (openBackupsBtn != null) {
                openBackupsBtn.cd(hh.kx("Open Backups"));
                openBackupsBtn.aq(() -> {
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
            permSelectBtn = find(root, "permSelectBtn", hdc.class);
            if (permSelectBtn != null) {
                List<hh> permOpts = Arrays.asList(
                        hh.kx("Visitor"), hh.kx("Member"), hh.kx("Operator")
                );
                permSelectBtn.pk(permOpts);
                permSelectBtn.qa(320f);
                // Starts on index 1, "Member".
                permSelectBtn.gy(1);
                initSelectChevron(permSelectBtn);
            }

            permCommandsToggle = find(root, "permCommandsToggle", ytr.class);
            expFeaturesToggle = find(root, "expFeaturesToggle", ytr.class);
            openDataPacksBtn = find(root, "openDataPacksBtn", ytr.class);
            openResourcePacksBtn = find(root, "openResourcePacksBtn", ytr.class);
            backupMakeBtn = find(root, "backupMakeBtn", ytr.class);
            backupOpenFolderBtn = find(root, "backupOpenFolderBtn", ytr.class);

            setLabel(root, "lblPermHeader", "Player Permissions");
            setLabel(root, "lblPermHeaderDesc", "Set default player permission level and command access.");

            setLabel(root, "lblDefaultPerm", "Default Player Level");
            setLabel(root, "lblAllowCommands", "Allow Commands");
            setLabel(root, "lblAllowCommandsDesc", "Allow players to use slash commands in this world.");
            updateToggleState(permCommandsToggle, allowCheats);
            if (permCommandsToggle != null) {
                permCommandsToggle.aq(() -> {
                    // Ignored in hardcore. Otherwise this flips the same allowCheats field as the
                    // General tab toggle and repaints both toggles.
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
            // The experimental state lives only in this one-element array, which lets the lambda
            // change it. It starts off.
            final boolean[] expVal = {false};
            updateToggleState(expFeaturesToggle, false);
            if (expFeaturesToggle != null) {
                expFeaturesToggle.aq(() -> {
                    expVal[0] = !expVal[0];
                    updateToggleState(expFeaturesToggle, expVal[0]);
                });
            }

            setLabel(root, "lblDpHeader", "Data Packs");
            setLabel(root, "lblDpHeaderDesc", "Manage custom data packs for this world.");
            setLabel(root, "lblOpenPacks", "Open Saves Folder");
            setLabel(root, "lblOpenPacksDesc", "Open your world saves & datapacks directory.");
            if (openDataPacksBtn != null) {
                if (openDataPacksBtn.ltd() != null) {
                    openDataPacksBtn.ltd().ba(false);
                }
                openDataPacksBtn.cd(hh.kx("Open Folder"));
                openDataPacksBtn.aq(() -> {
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
                if (openResourcePacksBtn.ltd() != null) {
                    openResourcePacksBtn.ltd().ba(false);
                }
                openResourcePacksBtn.cd(hh.kx("Open Folder"));
                openResourcePacksBtn.aq(() -> {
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
                if (backupMakeBtn.ltd() != null) {
                    backupMakeBtn.ltd().ba(false);
                }
                backupMakeBtn.cd(hh.kx("After Creation"));
            }

            setLabel(root, "lblBkOpen", "Open Backups Folder");
            setLabel(root, "lblBkOpenDesc", "Browse existing world backup archives.");
            if (backupOpenFolderBtn != null || openBackupsBtn != null) {
                if (backupOpenFolderBtn != null) {
                    if (backupOpenFolderBtn.ltd() != null) {
                        backupOpenFolderBtn.ltd().ba(false);
                    }
                    backupOpenFolderBtn.cd(hh.kx("Open Folder"));
                }
                // One action opens the backups folder for both the Backup tab button and the
                // Advanced tab button.
                Runnable bkAction = () -> {
                    try {
                        File backupsDir = new File(client.field_1697, "backups");
                        if (!backupsDir.exists()) {
                            backupsDir.mkdirs();
                        }
                        class_156.method_668().method_672(backupsDir);
                    } catch (Throwable ignored) {}
                };
                if (backupOpenFolderBtn != null) backupOpenFolderBtn.aq(bkAction);
                if (openBackupsBtn != null) openBackupsBtn.aq(bkAction);
            }

            // --- Binding General Controls ---
            cv lblWorldName = find(root, "lblWorldName", cv.class);
            if (lblWorldName != null) lblWorldName.ky(hh.kx("World Name"));
            worldNameInput = find(root, "worldNameInput", vg.class);
            if (worldNameInput != null) {
                worldNameInput.fx("New World");
            }

            cv lblGameMode = find(root, "lblGameMode", cv.class);
            if (lblGameMode != null) lblGameMode.ky(hh.kx("Game Mode"));
            
            modeDesc = find(root, "modeDesc", cv.class);
            if (modeDesc != null) modeDesc.ky(hh.kx("Search for resources, craft, gain levels, health and hunger."));

            modeSurvival = find(root, "modeSurvival", ytr.class);
            modeCreative = find(root, "modeCreative", ytr.class);
            modeAdventure = find(root, "modeAdventure", ytr.class);
            modeSpectator = find(root, "modeSpectator", ytr.class);

            if (modeSurvival != null) { modeSurvival.cd(hh.kx("Survival")); modeSurvival.aq(() -> setGameMode(0)); }
            if (modeCreative != null) { modeCreative.cd(hh.kx("Creative")); modeCreative.aq(() -> setGameMode(1)); }
            if (modeAdventure != null) { modeAdventure.cd(hh.kx("Adventure")); modeAdventure.aq(() -> setGameMode(2)); }
            if (modeSpectator != null) { modeSpectator.cd(hh.kx("Spectator")); modeSpectator.aq(() -> setGameMode(3)); }

            cv lblDifficulty = find(root, "lblDifficulty", cv.class);
            if (lblDifficulty != null) lblDifficulty.ky(hh.kx("Difficulty"));
            
            difficultyBtn = find(root, "difficultyBtn", hdc.class);
            if (difficultyBtn != null) {
                difficultyBtn.qa(320f);
                initSelectChevron(difficultyBtn);
            }
            updateDifficultyBtn();
            if (difficultyBtn != null) {
                // While hardcore is on, any selection is undone by rebuilding the locked list.
                // Otherwise only indices within DIFFICULTIES (0..3) are kept.
                difficultyBtn.el((IntConsumer) idx -> {
                    if (hardcoreMode) {
                        updateDifficultyBtn();
                        return;
                    }
                    if (idx >= 0 && idx < DIFFICULTIES.length) {
                        difficultyIndex = idx;
                    }
                });
            }

            cv lblCheats = find(root, "lblCheatsTitle", cv.class);
            if (lblCheats != null) lblCheats.ky(hh.kx("Allow Cheats"));
            cv lblCheatsDesc = find(root, "lblCheatsDesc", cv.class);
            if (lblCheatsDesc != null) lblCheatsDesc.ky(hh.kx("Enable cheats for this world. Commands like /gamemode, /tp, and /give will be available."));
            
            cheatsToggle = find(root, "cheatsToggle", ytr.class);
            updateToggleState(cheatsToggle, allowCheats);
            if (cheatsToggle != null) {
                cheatsToggle.aq(() -> {
                    // Ignored in hardcore so cheats cannot be turned back on once hardcore has
                    // cleared them.
                    if (hardcoreMode) return;
                    allowCheats = !allowCheats;
                    updateToggleState(cheatsToggle, allowCheats);
                });
            }

            cv lblStructures = find(root, "lblStructuresTitle", cv.class);
            if (lblStructures != null) lblStructures.ky(hh.kx("Generate Structures"));
            cv lblStructuresDesc = find(root, "lblStructuresDesc", cv.class);
            if (lblStructuresDesc != null) lblStructuresDesc.ky(hh.kx("Villages, dungeons, mineshafts and more will be generated."));
            
            structuresToggle = find(root, "structuresToggle", ytr.class);
            updateToggleState(structuresToggle, generateStructures);
            if (structuresToggle != null) {
                structuresToggle.aq(() -> {
                    generateStructures = !generateStructures;
                    updateToggleState(structuresToggle, generateStructures);
                });
            }

            cv lblWorldType = find(root, "lblWorldType", cv.class);
            if (lblWorldType != null) lblWorldType.ky(hh.kx("World Type"));
            
            worldTypeBtn = find(root, "worldTypeBtn", hdc.class);
            if (worldTypeBtn != null) {
                worldTypeBtn.qa(320f);
                initSelectChevron(worldTypeBtn);
            }
            updateWorldTypeBtn();
            if (worldTypeBtn != null) {
                // Selections outside the loaded world types are ignored, which covers the single
                // "Default" placeholder shown when worldTypes is null.
                worldTypeBtn.el((IntConsumer) idx -> {
                    if (worldTypes != null && idx >= 0 && idx < worldTypes.size()) {
                        worldTypeIndex = idx;
                    }
                });
            }

            cv lblWorldSeed = find(root, "lblWorldSeed", cv.class);
            if (lblWorldSeed != null) lblWorldSeed.ky(hh.kx("Seed"));
            seedInput = find(root, "seedInput", vg.class);
            
            seedRandomBtn = find(root, "seedRandomBtn", ytr.class);
            if (seedRandomBtn != null) {
                if (seedRandomBtn.ltd() != null) {
                    seedRandomBtn.ltd().ba(false);
                }
                seedRandomBtn.cd(hh.kx("Random"));
                seedRandomBtn.aq(() -> {
                    if (seedInput != null) {
                        // Any long can result, negatives included, and it is stored as decimal
                        // text. Worked example: -12 becomes "-12".
                        long seed = new Random().nextLong();
                        seedInput.fx(String.valueOf(seed));
                    }
                });
            }

            // --- Binding Game Rules Controls ---
            cv lblGrHeader = find(root, "lblGrHeader", cv.class);
            if (lblGrHeader != null) lblGrHeader.ky(hh.kx("Game Rules"));
            cv lblGrHeaderDesc = find(root, "lblGrHeaderDesc", cv.class);
            if (lblGrHeaderDesc != null) lblGrHeaderDesc.ky(hh.kx("Customize gameplay mechanics, world physics, and player abilities."));

            grPvpToggle = find(root, "grPvpToggle", ytr.class);
            // The callbacks read qk*Toggle fields when clicked, not when bound, so they see the
            // quick toggles that are only looked up further below.
            bindGameRuleRow(root, "lblGrPvp", "Friendly Fire", "lblGrPvpDesc", "Players can damage each other.", "grPvpToggle", pvpEnabled, (val) -> { pvpEnabled = val; updateToggleState(qkPvpToggle, val); });
            bindGameRuleRow(root, "lblGrKeepInv", "Keep Inventory", "lblGrKeepInvDesc", "Your items will be kept on death.", "grKeepInvToggle", keepInventory, (val) -> { keepInventory = val; updateToggleState(qkKeepInvToggle, val); applyGameRule(class_1928.field_19392, val); });
            bindGameRuleRow(root, "lblGrMobSpawn", "Mob Spawning", "lblGrMobSpawnDesc", "Mobs will spawn naturally in the world.", "grMobSpawnToggle", mobSpawning, (val) -> { mobSpawning = val; updateToggleState(qkMobSpawnToggle, val); applyGameRule(class_1928.field_19394, val); });
            bindGameRuleRow(root, "lblGrMobGrief", "Mob Griefing", "lblGrMobGriefDesc", "Allow creepers, endermen, and withers to destroy blocks.", "grMobGriefToggle", mobGriefing, (val) -> { mobGriefing = val; applyGameRule(class_1928.field_19406, val); });
            bindGameRuleRow(root, "lblGrNatRegen", "Natural Regeneration", "lblGrNatRegenDesc", "Health will regenerate over time from food level.", "grNatRegenToggle", naturalRegen, (val) -> { naturalRegen = val; updateToggleState(qkNatRegenToggle, val); applyGameRule(class_1928.field_20635, val); });
            bindGameRuleRow(root, "lblGrTileDrops", "Tile Drops", "lblGrTileDropsDesc", "Blocks will drop items when broken.", "grTileDropsToggle", tileDrops, (val) -> { tileDrops = val; updateToggleState(qkTileDropsToggle, val); applyGameRule(class_1928.field_19404, val); });
            bindGameRuleRow(root, "lblGrDaylight", "Daylight Cycle", "lblGrDaylightDesc", "The day and night cycle progresses normally.", "grDaylightToggle", daylightCycle, (val) -> { daylightCycle = val; applyGameRule(class_1928.field_20636, val); });
            bindGameRuleRow(root, "lblGrWeather", "Weather Cycle", "lblGrWeatherDesc", "Rain, snow, and thunder will occur naturally.", "grWeatherToggle", weatherCycle, (val) -> { weatherCycle = val; applyGameRule(class_1928.field_20638, val); });
            bindGameRuleRow(root, "lblGrFireTick", "Fire Spread", "lblGrFireTickDesc", "Fire spreads naturally to nearby flammable blocks.", "grFireTickToggle", fireTick, (val) -> { fireTick = val; applyGameRule(class_1928.field_19396, val); });
            bindGameRuleRow(root, "lblGrFallDamage", "Fall Damage", "lblGrFallDamageDesc", "Players and entities take damage from falling.", "grFallDamageToggle", fallDamage, (val) -> { fallDamage = val; applyGameRule(class_1928.field_19407, val); });
            bindGameRuleRow(root, "lblGrDrownDamage", "Drowning Damage", "lblGrDrownDamageDesc", "Players take damage when oxygen runs out underwater.", "grDrownDamageToggle", drownDamage, (val) -> { drownDamage = val; applyGameRule(class_1928.field_19397, val); });

            // --- Binding World Generation Options ---
            cv lblWoHeader = find(root, "lblWoHeader", cv.class);
            if (lblWoHeader != null) lblWoHeader.ky(hh.kx("World Generation Options"));
            cv lblWoHeaderDesc = find(root, "lblWoHeaderDesc", cv.class);
            if (lblWoHeaderDesc != null) lblWoHeaderDesc.ky(hh.kx("Additional world generation parameters and challenges."));

            cv lblWoBonusChest = find(root, "lblBonusChestTitle", cv.class);
            if (lblWoBonusChest == null) lblWoBonusChest = find(root, "lblWoBonusChest", cv.class);
            if (lblWoBonusChest != null) lblWoBonusChest.ky(hh.kx("Bonus Chest"));
            
            cv lblWoBonusChestDesc = find(root, "lblBonusChestDesc", cv.class);
            if (lblWoBonusChestDesc == null) lblWoBonusChestDesc = find(root, "lblWoBonusChestDesc", cv.class);
            if (lblWoBonusChestDesc != null) lblWoBonusChestDesc.ky(hh.kx("Give a chest with useful items at spawn."));
            
            // Two element ids are tried, first bonusChestToggle and then woBonusChestToggle, so
            // either layout naming binds. The same fallback is used for both labels above.
            woBonusChestToggle = find(root, "bonusChestToggle", ytr.class);
            if (woBonusChestToggle == null) {
                woBonusChestToggle = find(root, "woBonusChestToggle", ytr.class);
            }
            updateToggleState(woBonusChestToggle, bonusChest);
            if (woBonusChestToggle != null) {
                woBonusChestToggle.aq(() -> {
                    bonusChest = !bonusChest;
                    updateToggleState(woBonusChestToggle, bonusChest);
                });
            }

            cv lblWoHardcore = find(root, "lblWoHardcore", cv.class);
            if (lblWoHardcore != null) lblWoHardcore.ky(hh.kx("Hardcore Mode"));
            cv lblWoHardcoreDesc = find(root, "lblWoHardcoreDesc", cv.class);
            if (lblWoHardcoreDesc != null) lblWoHardcoreDesc.ky(hh.kx("World is locked to Hard difficulty, and only one life is given."));
            
            woHardcoreToggle = find(root, "woHardcoreToggle", ytr.class);
            updateToggleState(woHardcoreToggle, hardcoreMode);
            if (woHardcoreToggle != null) {
                woHardcoreToggle.aq(() -> {
                    hardcoreMode = !hardcoreMode;
                    updateToggleState(woHardcoreToggle, hardcoreMode);
                    if (hardcoreMode) {
                        // Hardcore forces index 3 (Hard) and turns cheats off. Turning hardcore
                        // off keeps index 3, so the rebuilt four-option list opens on Hard.
                        difficultyIndex = 3; // Hard
                        allowCheats = false;
                        updateDifficultyBtn();
                        updateToggleState(cheatsToggle, false);
                    } else {
                        // Unlock the difficulty options again
                        updateDifficultyBtn();
                    }
                });
            }

            // --- Binding More Options Controls ---
            cv lblMoHeader = find(root, "lblMoHeader", cv.class);
            if (lblMoHeader != null) lblMoHeader.ky(hh.kx("Advanced Configuration"));
            cv lblMoHeaderDesc = find(root, "lblMoHeaderDesc", cv.class);
            if (lblMoHeaderDesc != null) lblMoHeaderDesc.ky(hh.kx("Manage datapacks and reset configurations."));

            cv lblMoPacks = find(root, "lblMoPacks", cv.class);
            if (lblMoPacks != null) lblMoPacks.ky(hh.kx("Datapacks Folder"));
            cv lblMoPacksDesc = find(root, "lblMoPacksDesc", cv.class);
            if (lblMoPacksDesc != null) lblMoPacksDesc.ky(hh.kx("Open system folder to install custom datapacks for this world."));
            
            moPacksBtn = find(root, "moPacksBtn", ytr.class);
            if (moPacksBtn != null) {
                moPacksBtn.cd(hh.kx("Open Folder"));
                moPacksBtn.aq(() -> {
                    try {
                        // Unlike the other folder buttons, this one logs its failure instead of
                        // ignoring it.
                        File savesDir = new File(client.field_1697, "saves");
                        if (!savesDir.exists()) savesDir.mkdirs();
                        class_156.method_668().method_672(savesDir);
                    } catch (Throwable t) {
                        System.err.println("[WishCreateWorld] Error opening saves folder: " + t);
                    }
                });
            }

            cv lblMoReset = find(root, "lblMoReset", cv.class);
            if (lblMoReset != null) lblMoReset.ky(hh.kx("Reset to Defaults"));
            cv lblMoResetDesc = find(root, "lblMoResetDesc", cv.class);
            if (lblMoResetDesc != null) lblMoResetDesc.ky(hh.kx("Restore all world settings and gamerules back to default values."));

            moResetBtn = find(root, "moResetBtn", ytr.class);
            if (moResetBtn != null) {
                moResetBtn.cd(hh.kx("Reset Defaults"));
                moResetBtn.aq(this::resetDefaults);
            }

            // --- Binding Quick Options Panel ---
            cv lblPreviewTitle = find(root, "lblPreviewTitle", cv.class);
            if (lblPreviewTitle != null) lblPreviewTitle.ky(hh.kx("Preview"));
            cv lblPreviewSub = find(root, "lblPreviewSub", cv.class);
            if (lblPreviewSub != null) lblPreviewSub.ky(hh.kx("This is how your world might look."));

            cv lblQuickHeader = find(root, "lblQuickHeader", cv.class);
            if (lblQuickHeader != null) lblQuickHeader.ky(hh.kx("World Options"));

            cv lblQkPvp = find(root, "lblQkPvp", cv.class);
            if (lblQkPvp != null) lblQkPvp.ky(hh.kx("Friendly Fire"));
            cv lblQkPvpDesc = find(root, "lblQkPvpDesc", cv.class);
            if (lblQkPvpDesc != null) lblQkPvpDesc.ky(hh.kx("Players can hurt each other."));
            qkPvpToggle = find(root, "qkPvpToggle", ytr.class);
            updateToggleState(qkPvpToggle, pvpEnabled);
            if (qkPvpToggle != null) {
                qkPvpToggle.aq(() -> {
                    pvpEnabled = !pvpEnabled;
                    updateToggleState(qkPvpToggle, pvpEnabled);
                    updateToggleState(grPvpToggle, pvpEnabled);
                });
            }

            cv lblQkKeepInv = find(root, "lblQkKeepInv", cv.class);
            if (lblQkKeepInv != null) lblQkKeepInv.ky(hh.kx("Keep Inventory"));
            cv lblQkKeepInvDesc = find(root, "lblQkKeepInvDesc", cv.class);
            if (lblQkKeepInvDesc != null) lblQkKeepInvDesc.ky(hh.kx("Your items will be kept on death."));
            qkKeepInvToggle = find(root, "qkKeepInvToggle", ytr.class);
            updateToggleState(qkKeepInvToggle, keepInventory);
            if (qkKeepInvToggle != null) {
                qkKeepInvToggle.aq(() -> {
                    keepInventory = !keepInventory;
                    updateToggleState(qkKeepInvToggle, keepInventory);
                    updateToggleState(grKeepInvToggle, keepInventory);
                    applyGameRule(class_1928.field_19392, keepInventory);
                });
            }

            cv lblQkMobSpawn = find(root, "lblQkMobSpawn", cv.class);
            if (lblQkMobSpawn != null) lblQkMobSpawn.ky(hh.kx("Mob Spawning"));
            cv lblQkMobSpawnDesc = find(root, "lblQkMobSpawnDesc", cv.class);
            if (lblQkMobSpawnDesc != null) lblQkMobSpawnDesc.ky(hh.kx("Mobs will spawn in the world."));
            qkMobSpawnToggle = find(root, "qkMobSpawnToggle", ytr.class);
            updateToggleState(qkMobSpawnToggle, mobSpawning);
            if (qkMobSpawnToggle != null) {
                qkMobSpawnToggle.aq(() -> {
                    mobSpawning = !mobSpawning;
                    updateToggleState(qkMobSpawnToggle, mobSpawning);
                    updateToggleState(grMobSpawnToggle, mobSpawning);
                    applyGameRule(class_1928.field_19394, mobSpawning);
                });
            }

            cv lblQkNatRegen = find(root, "lblQkNatRegen", cv.class);
            if (lblQkNatRegen != null) lblQkNatRegen.ky(hh.kx("Natural Regeneration"));
            cv lblQkNatRegenDesc = find(root, "lblQkNatRegenDesc", cv.class);
            if (lblQkNatRegenDesc != null) lblQkNatRegenDesc.ky(hh.kx("Health will regenerate over time."));
            qkNatRegenToggle = find(root, "qkNatRegenToggle", ytr.class);
            updateToggleState(qkNatRegenToggle, naturalRegen);
            if (qkNatRegenToggle != null) {
                qkNatRegenToggle.aq(() -> {
                    naturalRegen = !naturalRegen;
                    updateToggleState(qkNatRegenToggle, naturalRegen);
                    updateToggleState(grNatRegenToggle, naturalRegen);
                    applyGameRule(class_1928.field_20635, naturalRegen);
                });
            }

            cv lblQkTileDrops = find(root, "lblQkTileDrops", cv.class);
            if (lblQkTileDrops != null) lblQkTileDrops.ky(hh.kx("Tile Drops"));
            cv lblQkTileDropsDesc = find(root, "lblQkTileDropsDesc", cv.class);
            if (lblQkTileDropsDesc != null) lblQkTileDropsDesc.ky(hh.kx("Blocks will drop items when broken."));
            qkTileDropsToggle = find(root, "qkTileDropsToggle", ytr.class);
            updateToggleState(qkTileDropsToggle, tileDrops);
            if (qkTileDropsToggle != null) {
                qkTileDropsToggle.aq(() -> {
                    tileDrops = !tileDrops;
                    updateToggleState(qkTileDropsToggle, tileDrops);
                    updateToggleState(grTileDropsToggle, tileDrops);
                    applyGameRule(class_1928.field_19404, tileDrops);
                });
            }

            cv lblQkRadius = find(root, "lblQkRadius", cv.class);
            if (lblQkRadius != null) lblQkRadius.ky(hh.kx("Respawn Radius"));
            cv lblQkRadiusDesc = find(root, "lblQkRadiusDesc", cv.class);
            if (lblQkRadiusDesc != null) lblQkRadiusDesc.ky(hh.kx("Set the respawn point radius."));
            stepperVal = find(root, "stepperVal", cv.class);
            if (stepperVal != null) stepperVal.ky(hh.kx(String.valueOf(respawnRadius)));
            
            stepperDec = find(root, "stepperDec", ytr.class);
            if (stepperDec != null) {
                stepperDec.cd(hh.kx("−"));
                stepperDec.aq(() -> {
                    // Steps stay within 0..128. A click at either end changes nothing and sends no
                    // rule update. Each real step is pushed to the rule immediately.
                    if (respawnRadius > 0) {
                        respawnRadius--;
                        if (stepperVal != null) stepperVal.ky(hh.kx(String.valueOf(respawnRadius)));
                        applyGameRule(class_1928.field_19408, respawnRadius);
                    }
                });
            }
            stepperInc = find(root, "stepperInc", ytr.class);
            if (stepperInc != null) {
                stepperInc.cd(hh.kx("+"));
                stepperInc.aq(() -> {
                    // Worked example: from 128 a click does nothing; from 127 the value becomes
                    // 128 and is applied.
                    if (respawnRadius < 128) {
                        respawnRadius++;
                        if (stepperVal != null) stepperVal.ky(hh.kx(String.valueOf(respawnRadius)));
                        applyGameRule(class_1928.field_19408, respawnRadius);
                    }
                });
            }

        } catch (Throwable t) {
            System.err.println("[WishCreateWorld] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    private void bindGameRuleRow(wh root, String lblTitleId, String lblTitle, String lblDescId, String lblDesc, String toggleId, boolean initialVal, Consumer<Boolean> onChange) {
        cv title = find(root, lblTitleId, cv.class);
        if (title != null) title.ky(hh.kx(lblTitle));
        cv desc = find(root, lblDescId, cv.class);
        if (desc != null) desc.ky(hh.kx(lblDesc));
        
        ytr toggle = find(root, toggleId, ytr.class);
        if (toggle != null) {
            // Caches the row toggle into its field so the quick options and resetDefaults can
            // repaint it. The PvP row is not in this chain, so its field is looked up separately
            // before binding.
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
            
            // Each row keeps its own one-element state array seeded from initialVal and flips that
            // array on click. The page field only follows through onChange.
            final boolean[] state = {initialVal};
            updateToggleState(toggle, state[0]);
            toggle.aq(() -> {
                state[0] = !state[0];
                updateToggleState(toggle, state[0]);
                onChange.accept(state[0]);
            });
        }
    }

    /**
     * Exactly one tab button is marked active and exactly one panel is shown for 0..7. Any other
     * index marks none active and hides every panel.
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

    private void updateTabBtnStyle(ytr btn, boolean active) {
        if (btn == null) return;
        ysw style = btn.ecv();
        if (active) {
            style.kj("active");
        } else {
            style.fn("active");
        }
    }

    /**
     * Calls ba(visible) and toggles the cw-hidden class, keeping the two in step. A missing panel
     * is skipped.
     */
    private void setPanelVisible(no panel, boolean visible) {
        if (panel == null) return;
        panel.ba(visible);
        ysw style = panel.ecv();
        if (visible) {
            style.fn("cw-hidden");
        } else {
            style.kj("cw-hidden");
        }
    }

    /**
     * Choosing Creative (1) forces allowCheats on and updates the general cheats toggle. Leaving
     * Creative does not turn it off again.
     */
    private void setGameMode(int index) {
        activeGameMode = index;
        if (modeSurvival != null) updateModeCardStyle(modeSurvival, index == 0);
        if (modeCreative != null) updateModeCardStyle(modeCreative, index == 1);
        if (modeAdventure != null) updateModeCardStyle(modeAdventure, index == 2);
        if (modeSpectator != null) updateModeCardStyle(modeSpectator, index == 3);

        if (modeDesc != null) {
            switch (index) {
                case 0: modeDesc.ky(hh.kx("Search for resources, craft, gain levels, health and hunger.")); break;
                case 1: modeDesc.ky(hh.kx("Unlimited resources, free flying and destroy blocks instantly.")); break;
                case 2: modeDesc.ky(hh.kx("Explore custom worlds, blocks cannot be placed or destroyed without tools.")); break;
                case 3: modeDesc.ky(hh.kx("Invisible, fly through blocks and view without interacting.")); break;
            }
        }
        if (index == 1) {
            allowCheats = true;
            updateToggleState(cheatsToggle, true);
        }
    }

    private void updateModeCardStyle(ytr btn, boolean active) {
        if (btn == null) return;
        ysw style = btn.ecv();
        if (active) {
            style.kj("active");
        } else {
            style.fn("active");
        }
    }

    /**
     * The toggle's text and its active/inactive classes always change as a pair, so exactly one of
     * the two classes is present. The same pair is mirrored onto the related tjh() element inside
     * its own try, so a failure there still leaves the text and classes updated.
     */
    private void updateToggleState(ytr toggle, boolean active) {
        if (toggle == null) return;
        ysw style = toggle.ecv();
        if (active) {
            toggle.cd(hh.kx("ON"));
            style.kj("active");
            style.fn("inactive");
            try {
                if (toggle.tjh() != null && toggle.tjh().ecv() != null) {
                    toggle.tjh().ecv().kj("active");
                    toggle.tjh().ecv().fn("inactive");
                }
            } catch (Throwable ignored) {}
        } else {
            toggle.cd(hh.kx("OFF"));
            style.kj("inactive");
            style.fn("active");
            try {
                if (toggle.tjh() != null && toggle.tjh().ecv() != null) {
                    toggle.tjh().ecv().kj("inactive");
                    toggle.tjh().ecv().fn("active");
                }
            } catch (Throwable ignored) {}
        }
    }

    private void setLabel(wh root, String id, String content) {
        cv lbl = find(root, id, cv.class);
        if (lbl != null) lbl.ky(hh.kx(content));
    }

    /**
     * Only child labels with the select-arrow-icon class get the glyph. Any failure leaves the
     * select usable without it.
     */
    private void initSelectChevron(hdc<hh> select) {
        if (select == null) return;
        try {
            for (cv lb : select.yp(cv.class)) {
                ysw styles = lb.ecv();
                if (styles != null && styles.wh("select-arrow-icon")) {
                    WishPageHelper.setGlyph(lb, '\uF078');
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Same order as DIFFICULTIES; an index into one names the entry at the same index in the
     * other.
     */
    private static final String[] DIFFICULTY_NAMES = {"Peaceful", "Easy", "Normal", "Hard"};
    private static final class_1267[] DIFFICULTIES = {
            class_1267.field_5801, class_1267.field_5802, class_1267.field_5805, class_1267.field_5807
    };

    /**
     * In hardcore the select holds a single "Hard (Locked)" entry at index 0, which no longer
     * lines up with difficultyIndex. The listener's hardcore guard stops that 0 from being written
     * back as Peaceful.
     */
    private void updateDifficultyBtn() {
        if (difficultyBtn != null) {
            if (hardcoreMode) {
                difficultyBtn.pk(Collections.singletonList(hh.kx("Hard (Locked)")));
                difficultyBtn.gy(0);
            } else {
                List<hh> opts = new ArrayList<>();
                for (String d : DIFFICULTY_NAMES) {
                    opts.add(hh.kx(d));
                }
                difficultyBtn.pk(opts);
                // The clamp keeps the selection in range. Worked example: difficultyIndex 7 shows
                // index 3, and -1 shows index 0. Only the display is clamped, not the field.
                int safeIdx = Math.max(0, Math.min(difficultyIndex, opts.size() - 1));
                difficultyBtn.gy(safeIdx);
            }
            // The arrow glyph is set again after every option rebuild, the same way
            // updateWorldTypeBtn does.
            initSelectChevron(difficultyBtn);
        }
    }

    /**
     * Each world type is shown by its name and falls back to "Default" when the entry or its name
     * is null. With no world types at all the select holds one "Default" option, and
     * worldTypeIndex is not changed.
     */
    private void updateWorldTypeBtn() {
        if (worldTypeBtn != null) {
            List<hh> opts = new ArrayList<>();
            if (worldTypes != null && !worldTypes.isEmpty()) {
                for (class_8100.class_8101 wt : worldTypes) {
                    String name = (wt != null && wt.method_48737() != null) ? wt.method_48737().getString() : "Default";
                    opts.add(hh.kx(name));
                }
            } else {
                opts.add(hh.kx("Default"));
            }
            worldTypeBtn.pk(opts);
            int safeIdx = Math.max(0, Math.min(worldTypeIndex, opts.size() - 1));
            worldTypeBtn.gy(safeIdx);
            initSelectChevron(worldTypeBtn);
        }
    }

    /**
     * Pushes a single rule straight into the vanilla creator's rules as soon as a toggle changes.
     * It does nothing when there is no vanilla screen or no rules object, and errors are logged,
     * not thrown, so a toggle click always completes.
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
     * setGameMode(0) does not clear allowCheats, so cheats are turned off explicitly afterwards;
     * the order keeps a Creative-set true from surviving the reset.
     */
    private void resetDefaults() {
        activeGameMode = 0; setGameMode(0);
        difficultyIndex = 2; updateDifficultyBtn();
        allowCheats = false; updateToggleState(cheatsToggle, false);
        generateStructures = true; updateToggleState(structuresToggle, true);
        bonusChest = false; updateToggleState(woBonusChestToggle, false);
        hardcoreMode = false; updateToggleState(woHardcoreToggle, false);
        worldTypeIndex = 0; updateWorldTypeBtn();

        keepInventory = false; updateToggleState(grKeepInvToggle, false); updateToggleState(qkKeepInvToggle, false); applyGameRule(class_1928.field_19392, false);
        mobSpawning = true; updateToggleState(grMobSpawnToggle, true); updateToggleState(qkMobSpawnToggle, true); applyGameRule(class_1928.field_19394, true);
        naturalRegen = true; updateToggleState(grNatRegenToggle, true); updateToggleState(qkNatRegenToggle, true); applyGameRule(class_1928.field_20635, true);
        tileDrops = true; updateToggleState(grTileDropsToggle, true); updateToggleState(qkTileDropsToggle, true); applyGameRule(class_1928.field_19404, true);
        respawnRadius = 5; if (stepperVal != null) stepperVal.ky(hh.kx("5")); applyGameRule(class_1928.field_19408, 5);
    }

    /**
     * Reads every field of this page and copies it into the vanilla world creator. If
     * vanillaScreen is null, it instead calls class_525.method_31130 with a callback that opens
     * the singleplayer screen. Any failure is logged and never thrown to the button handler.
     */
    private void createWorld() {
        try {
            String rawName = "New World";
            if (worldNameInput != null) {
                // Input is trimmed before the empty check, so a name of only spaces falls back to
                // "New World".
                String val = WishPageHelper.getInputValue(worldNameInput).trim();
                if (!val.isEmpty()) rawName = val;
            }

            // Unwrap an "Optional[...]" form of the name
            if (rawName.contains("Optional[") && rawName.contains("]")) {
                int start = rawName.indexOf("Optional[") + "Optional[".length();
                int end = rawName.indexOf("]", start);
                if (end > start) {
                    rawName = rawName.substring(start, end).trim();
                }
            }
            
            // Strip a "TextInput:" prefix
            rawName = rawName.replace("TextInput:", "").trim();
            if (rawName.isEmpty()) rawName = "New World";
            
            String cleanName = rawName;
            String cleanSeed = (seedInput != null) ? WishPageHelper.getInputValue(seedInput).trim() : "";
            
            System.out.println("[WishCreateWorld] Committing world creation: '" + cleanName + "' (Mode=" + activeGameMode + ", Diff=" + activeDifficulty() + ", Cheats=" + allowCheats + ", Seed='" + cleanSeed + "')...");

            if (vanillaScreen != null) {
                class_8100 wgs = vanillaScreen.method_48657();
                if (wgs != null) {
                    wgs.method_48710(cleanName.trim());
                    // Hardcore takes priority over the chosen game mode card, and
                    // activeDifficulty() likewise returns Hard for it.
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

                    wgs.method_48696(activeDifficulty());
                    wgs.method_48717(allowCheats);
                    wgs.method_48720(generateStructures);
                    wgs.method_48713(bonusChest);
                    // Bounds are checked against the live list rather than the select, because
                    // worldTypeIndex can be out of range when worldTypes is null or empty.
                    if (worldTypes != null && worldTypeIndex >= 0 && worldTypeIndex < worldTypes.size()) {
                        wgs.method_48705(worldTypes.get(worldTypeIndex));
                    }
                    // A blank seed is never passed on, so the vanilla creator keeps whatever seed
                    // it already has.
                    if (!cleanSeed.trim().isEmpty()) {
                        wgs.method_48716(cleanSeed.trim());
                    }

                    // Update Gamerules
                    class_1928 rules = wgs.method_48734();
                    // All rules are written again here, including those the toggles already pushed
                    // through applyGameRule, so the created world always gets this page's field
                    // values. Rules changed only through the game-rule rows (mob griefing,
                    // daylight, weather, fire, fall, drowning) reach the world at this point at
                    // the latest.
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

                    // Runs after every setter above, so it sees the final name, mode, difficulty,
                    // seed and rules.
                    wgs.method_48695();
                }

                // Size the vanilla screen to the window, then invoke its private method_2736 via reflection
                try {
                    // The vanilla screen is sized to the current scaled window first so its own
                    // state matches the window before its create method runs.
                    vanillaScreen.method_25423(client.method_22683().method_4486(), client.method_22683().method_4502());

                    // The lookup is by exact declared name with no parameters. If that method is
                    // absent or throws, the error is logged and the user stays on this page,
                    // because the world name, rules and options have already been written into the
                    // vanilla world creator.
                    Method createWorldMethod = class_525.class.getDeclaredMethod("method_2736");
                    createWorldMethod.setAccessible(true);
                    createWorldMethod.invoke(vanillaScreen);
                } catch (Throwable reflectionEx) {
                    System.err.println("[WishCreateWorld] Error calling method_2736: " + reflectionEx);
                    reflectionEx.printStackTrace();
                }
            } else {
                // Fallback
                class_525.method_31130(client, () -> {
                    client.method_1507(new WishSingleplayerScreen(null));
                });
            }
        } catch (Throwable t) {
            System.err.println("[WishCreateWorld] Error creating world: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Hardcore always yields field_5807, which sits at index 3 of DIFFICULTIES next to "Hard". An
     * out-of-range index yields field_5805, the index 2 entry next to "Normal", which matches the
     * default difficultyIndex.
     */
    private class_1267 activeDifficulty() {
        if (hardcoreMode) return class_1267.field_5807;
        if (difficultyIndex >= 0 && difficultyIndex < DIFFICULTIES.length) {
            return DIFFICULTIES[difficultyIndex];
        }
        return class_1267.field_5805;
    }

    private void closeScreen() {
        // A WishCreateWorldScreen handles its own close, so nothing below runs for it: the vanilla
        // screen is not closed and no navigation happens here.
        if (this.screen instanceof WishCreateWorldScreen createWorldScreen) {
            createWorldScreen.closeScreen();
            return;
        }

        if (this.vanillaScreen != null) {
            try {
                // A failure here is logged and navigation below still runs.
                this.vanillaScreen.method_25419();
            } catch (Throwable t) {
                System.err.println("[WishCreateWorld] Error closing vanilla screen: " + t);
            }
        }

        // Falls back to a fresh client lookup if the field is null, and stops when there is still
        // no client.
        class_310 client = this.client != null ? this.client : class_310.method_1551();
        if (client == null) return;

        // Navigation only happens when one of these screens is current, so a close that another
        // screen has already replaced is left alone. The parent is reused unless it is a loading
        // screen or a class_435, which would put the user back on a transient screen; otherwise
        // the singleplayer screen is opened. The Object cast keeps the class_435 check legal in
        // Java even if class_435 is not a subtype of class_437.
        if (client.field_1755 == this.screen || client.field_1755 == this.vanillaScreen ||
            client.field_1755 instanceof WishLoadingScreen || client.field_1755 instanceof class_424) {
            // Restore navigation targets if parents exist
            if (this.parentScreen != null && !(this.parentScreen instanceof WishLoadingScreen) && !(this.parentScreen instanceof class_424) && !((Object) this.parentScreen instanceof class_435)) {
                client.method_1507(this.parentScreen);
            } else {
                client.method_1507(new WishSingleplayerScreen(null));
            }
        }
    }
}
