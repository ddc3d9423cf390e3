/*
 * Builds a tabbed create-world page from the "wish:ui/menu/create-world.xml" template and wires
 * each label, text input and button it finds by id to fields that hold the chosen settings. When
 * the page wraps a vanilla class_525 screen, the game-rule toggles and the respawn radius stepper
 * write into that screen's creator rules as soon as they change. createWorld later pushes every
 * setting into the same creator, calls its method_48695, resizes the vanilla screen and invokes
 * its private method_2736 by reflection. The quick toggles on the right and the rows on the Game
 * Rules tab share boolean fields and redraw each other through updateToggleState, which also keeps
 * the per-row click cells in gameRuleStates current. Nearly every node lookup is null-checked, so
 * a control missing from the template is skipped instead of breaking the page.
 */
package net.selvotro.feather;

import java.io.File;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.class_12279;
import net.minecraft.class_1267;
import net.minecraft.class_156;
import net.minecraft.class_1928;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_8100;

import wish.client.ui.WishSingleplayerScreen;

/**
 * Passes "CreateWorld" to the RoutedPanel constructor; all settings live in instance fields and
 * change only through the button actions bound in bindControls.
 */
public class WishCreateWorldPage extends RoutedPanel {

    private final class_437 screen;
    /**
     * May be null; every use checks it first, and createWorld takes its class_525.method_31130
     * branch when it is null.
     */
    private final class_525 vanillaScreen;
    /**
     * Target of Back and Cancel; when null, closeScreen opens a fresh WishSingleplayerScreen
     * instead.
     */
    private final class_437 parentScreen;
    /**
     * Taken once from class_310.method_1551() in the constructor and used for the game directory,
     * the window size and switching screens.
     */
    private final class_310 client;

    // ── Tab state ──────────────────────────────────────────────────
    private int activeTab = 0; // 0=General, 1=Game Rules, 2=World Options, 3=More Options
    /**
     * Tab buttons in index order 0 to 3, matching the index each one's action passes to switchTab.
     */
    private Button tabGeneral, tabGameRules, tabWorldOptions, tabMoreOptions;
    /**
     * Panels in the same 0 to 3 order; switchTab shows one by removing the "cw-hidden" style name
     * and hides the rest by adding it.
     */
    private Box panelGeneral, panelGameRules, panelWorldOptions, panelMoreOptions;

    // ── Interactive controls ──────────────────────────────────────
    // General
    private TextInput worldNameInput;
    /**
     * Read only at commit time through describe(); the Random button inserts text into it.
     */
    private TextInput seedInput;
    /**
     * Its text is replaced by setGameMode to match the selected mode.
     */
    private TextElement modeDesc;
    private Button modeSurvival, modeCreative, modeAdventure, modeSpectator;
    private Button difficultyBtn;
    private Button cheatsToggle;
    private Button structuresToggle;
    private Button worldTypeBtn;
    private Button seedRandomBtn;

    // Game Rules
    private Button grKeepInvToggle, grMobSpawnToggle, grMobGriefToggle, grNatRegenToggle, grTileDropsToggle;
    private Button grDaylightToggle, grWeatherToggle, grFireTickToggle, grFallDamageToggle, grDrownDamageToggle;

    // World Options
    private Button woBonusChestToggle, woHardcoreToggle;

    // More Options
    private Button moPacksBtn, moResetBtn;

    // Right Side (Quick Options)
    private Button qkPvpToggle, qkKeepInvToggle, qkMobSpawnToggle, qkNatRegenToggle, qkTileDropsToggle;
    /**
     * Stepper buttons for respawnRadius, bounded to 0..128 inside their actions.
     */
    private Button stepperDec, stepperInc;
    /**
     * Shows respawnRadius as decimal text; each stepper click and resetDefaults rewrite it.
     */
    private TextElement stepperVal;

    // Footer
    private Button cancelBtn, createBtn;
    /**
     * Shares closeScreen with the Cancel button, so neither one commits anything.
     */
    private Button backBtn;

    // ── Field values state ─────────────────────────────────────────
    private int activeGameMode = 0; // 0: Survival, 1: Creative, 2: Adventure, 3: Spectator
    /**
     * Indexes both DIFFICULTY_NAMES and DIFFICULTIES, cycles 0 to 3 through the difficulty button,
     * and is forced to 3 when hardcore is switched on.
     */
    private int difficultyIndex = 2; // 0: Peaceful, 1: Easy, 2: Normal, 3: Hard
    /**
     * Forced to false when hardcore is switched on and to true when Creative is chosen while
     * hardcore is off.
     */
    private boolean allowCheats = false;
    /**
     * Pushed to the creator at commit; changed only by its toggle and by resetDefaults.
     */
    private boolean generateStructures = true;
    /**
     * Pushed to the creator at commit; changed only by its toggle and by resetDefaults.
     */
    private boolean bonusChest = false;
    /**
     * While true, the difficulty and cheats buttons ignore clicks, activeDifficulty returns
     * field_5807, and createWorld chooses field_20625 as the game-mode constant.
     */
    private boolean hardcoreMode = false;

    /**
     * Changed only by qkPvpToggle and resetDefaults.
     */
    private boolean pvpEnabled = true;
    /**
     * This field and the nine booleans after it each back one game rule and are written to the
     * creator's rules at commit. Four of them (keep inventory, mob spawning, natural regeneration,
     * tile drops) can be changed from both a Game Rules row and a quick toggle.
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
     * Kept within 0..128 by the stepper checks; the default of 5 is restored by resetDefaults.
     */
    private int respawnRadius = 5;

    /** Click-state cells of the Game Rules row buttons, kept in step by updateToggleState. */
    private final Map<Button, boolean[]> gameRuleStates = new IdentityHashMap<>();

    /**
     * Stays null when there is no vanilla screen or creator; otherwise it holds the list from
     * creator.method_48732.
     */
    private List<class_8100.class_8101> worldTypes;
    /**
     * Wraps modulo the list size on each click; resetDefaults returns it to 0.
     */
    private int worldTypeIndex = 0;

    /**
     * Parallel to DIFFICULTIES: entry i labels DIFFICULTIES[i], so both arrays must keep the same
     * length and order.
     */
    private static final String[] DIFFICULTY_NAMES = {"Peaceful", "Easy", "Normal", "Hard"};
    private static final class_1267[] DIFFICULTIES = {
            class_1267.field_5801, // PEACEFUL
            class_1267.field_5802, // EASY
            class_1267.field_5805, // NORMAL
            class_1267.field_5807  // HARD
    };

    /**
     * The order matters: worldTypes is filled before the template is loaded, because bindControls
     * calls updateWorldTypeBtn, which reads the list to label the button.
     */
    public WishCreateWorldPage(class_437 screen, class_525 vanillaScreen, class_437 parentScreen) {
        super("CreateWorld");
        this.screen = screen;
        this.vanillaScreen = vanillaScreen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        if (vanillaScreen != null) {
            // The creator is fetched here and again at each later use instead of being cached in a
            // field.
            class_8100 creator = vanillaScreen.method_48657();
            if (creator != null) {
                this.worldTypes = creator.method_48732();
            }
        }

        // The template is instantiated against this panel, and the returned UiRoot is used only
        // for the id lookups in bindControls.
        UiRoot nodes = UiLoader.loadTemplate("wish:ui/menu/create-world.xml")
                .instantiate(this);

        bindControls(nodes);
    }

    /**
     * One try block covers all bindings, so a throwable from any lookup or setter stops the
     * remaining bindings and leaves their fields null. The null checks in the helpers then keep
     * those unbound controls inert. Actions that refer to fields bound later, such as the
     * game-rule consumers that touch the quick toggles, still work because the lambdas read the
     * fields only when clicked.
     */
    private void bindControls(UiRoot nodes) {
        try {
            // Static headers
            TextElement title = nodes.getNode("cwTitle", TextElement.class);
            if (title != null) title.setContent(TextSequence.of("Create New World"));

            TextElement subtitle = nodes.getNode("cwSubtitle", TextElement.class);
            if (subtitle != null) subtitle.setContent(TextSequence.of("Configure your world settings and start a new adventure."));

            // Back button
            backBtn = nodes.getNode("backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of("Back"));
                // Back only switches screens through closeScreen; nothing typed or toggled is read
                // or committed.
                backBtn.setAction(this::closeScreen);
            }

            // Footer buttons
            cancelBtn = nodes.getNode("cancelBtn", Button.class);
            if (cancelBtn != null) {
                cancelBtn.clearIcon();
                if (cancelBtn.getIconWidget() != null) cancelBtn.getIconWidget().setShown(false);
                cancelBtn.setText(TextSequence.of("Cancel"));
                cancelBtn.setAction(this::closeScreen);
            }

            createBtn = nodes.getNode("createBtn", Button.class);
            if (createBtn != null) {
                createBtn.clearIcon();
                if (createBtn.getIconWidget() != null) createBtn.getIconWidget().setShown(false);
                createBtn.setText(TextSequence.of("Create World"));
                // The only control on the page that leads to createWorld.
                createBtn.setAction(this::createWorld);
            }

            // Tab buttons
            tabGeneral = nodes.getNode("tabGeneral", Button.class);
            if (tabGeneral != null) {
                tabGeneral.setText(TextSequence.of("General"));
                // Each tab lambda captures a fixed index from 0 to 3.
                tabGeneral.setAction(() -> switchTab(0));
            }

            tabGameRules = nodes.getNode("tabGameRules", Button.class);
            if (tabGameRules != null) {
                tabGameRules.setText(TextSequence.of("Game Rules"));
                tabGameRules.setAction(() -> switchTab(1));
            }

            tabWorldOptions = nodes.getNode("tabWorldOptions", Button.class);
            if (tabWorldOptions != null) {
                tabWorldOptions.setText(TextSequence.of("World Options"));
                tabWorldOptions.setAction(() -> switchTab(2));
            }

            tabMoreOptions = nodes.getNode("tabMoreOptions", Button.class);
            if (tabMoreOptions != null) {
                tabMoreOptions.setText(TextSequence.of("More Options"));
                tabMoreOptions.setAction(() -> switchTab(3));
            }

            // Panels
            panelGeneral = nodes.getNode("panelGeneral", Box.class);
            panelGameRules = nodes.getNode("panelGameRules", Box.class);
            panelWorldOptions = nodes.getNode("panelWorldOptions", Box.class);
            panelMoreOptions = nodes.getNode("panelMoreOptions", Box.class);

            // General controls
            TextElement lblWorldName = nodes.getNode("lblWorldName", TextElement.class);
            if (lblWorldName != null) lblWorldName.setContent(TextSequence.of("World Name"));
            worldNameInput = nodes.getNode("worldNameInput", TextInput.class);
            if (worldNameInput != null) {
                // Prefills the default name; createWorld falls back to the same text when the
                // input reads blank.
                worldNameInput.insertText("New World");
            }

            TextElement lblGameMode = nodes.getNode("lblGameMode", TextElement.class);
            if (lblGameMode != null) lblGameMode.setContent(TextSequence.of("Game Mode"));
            modeDesc = nodes.getNode("modeDesc", TextElement.class);
            // The starting text equals case 0 of setGameMode, so the page opens with the Survival
            // description without calling setGameMode.
            if (modeDesc != null) modeDesc.setContent(TextSequence.of("Search for resources, craft, gain levels, health and hunger."));

            modeSurvival = nodes.getNode("modeSurvival", Button.class);
            modeCreative = nodes.getNode("modeCreative", Button.class);
            modeAdventure = nodes.getNode("modeAdventure", Button.class);
            modeSpectator = nodes.getNode("modeSpectator", Button.class);

            // Each card passes the index that activeGameMode uses: 0 Survival, 1 Creative, 2
            // Adventure, 3 Spectator.
            if (modeSurvival != null) { modeSurvival.setText(TextSequence.of("Survival")); modeSurvival.setAction(() -> setGameMode(0)); }
            if (modeCreative != null) { modeCreative.setText(TextSequence.of("Creative")); modeCreative.setAction(() -> setGameMode(1)); }
            if (modeAdventure != null) { modeAdventure.setText(TextSequence.of("Adventure")); modeAdventure.setAction(() -> setGameMode(2)); }
            if (modeSpectator != null) { modeSpectator.setText(TextSequence.of("Spectator")); modeSpectator.setAction(() -> setGameMode(3)); }

            TextElement lblDifficulty = nodes.getNode("lblDifficulty", TextElement.class);
            if (lblDifficulty != null) lblDifficulty.setContent(TextSequence.of("Difficulty"));
            difficultyBtn = nodes.getNode("difficultyBtn", Button.class);
            if (difficultyBtn != null) {
                difficultyBtn.clearIcon();
            }
            // Draws the label before the action is attached; with the default index 2 the button
            // reads "Normal  v".
            updateDifficultyBtn();
            if (difficultyBtn != null) {
                difficultyBtn.setAction(() -> {
                    // While hardcore is on, clicks are swallowed so the locked Hard level cannot
                    // be cycled away.
                    if (hardcoreMode) return;
                    // Wraps around the four levels: from Hard, (3 + 1) % 4 = 0 gives Peaceful.
                    difficultyIndex = (difficultyIndex + 1) % DIFFICULTIES.length;
                    updateDifficultyBtn();
                });
            }

            TextElement lblCheatsTitle = nodes.getNode("lblCheatsTitle", TextElement.class);
            if (lblCheatsTitle != null) lblCheatsTitle.setContent(TextSequence.of("Allow Cheats"));
            TextElement lblCheatsDesc = nodes.getNode("lblCheatsDesc", TextElement.class);
            if (lblCheatsDesc != null) lblCheatsDesc.setContent(TextSequence.of("Enable cheats for this world. Commands like /gamemode, /tp, and /give will be available."));
            cheatsToggle = nodes.getNode("cheatsToggle", Button.class);
            // The toggle is drawn from the field before its action is attached, so the first click
            // flips away from the state the player sees.
            updateToggleState(cheatsToggle, allowCheats);
            if (cheatsToggle != null) {
                cheatsToggle.setAction(() -> {
                    // Cheats cannot be switched on while hardcore is on, which keeps the
                    // cheats-off rule the hardcore action sets.
                    if (hardcoreMode) return;
                    allowCheats = !allowCheats;
                    updateToggleState(cheatsToggle, allowCheats);
                });
            }

            TextElement lblStructuresTitle = nodes.getNode("lblStructuresTitle", TextElement.class);
            if (lblStructuresTitle != null) lblStructuresTitle.setContent(TextSequence.of("Generate Structures"));
            TextElement lblStructuresDesc = nodes.getNode("lblStructuresDesc", TextElement.class);
            if (lblStructuresDesc != null) lblStructuresDesc.setContent(TextSequence.of("Villages, dungeons, mineshafts and more will be generated."));
            structuresToggle = nodes.getNode("structuresToggle", Button.class);
            // Starts ON because generateStructures defaults to true.
            updateToggleState(structuresToggle, generateStructures);
            if (structuresToggle != null) {
                structuresToggle.setAction(() -> {
                    generateStructures = !generateStructures;
                    updateToggleState(structuresToggle, generateStructures);
                });
            }

            TextElement lblWorldType = nodes.getNode("lblWorldType", TextElement.class);
            if (lblWorldType != null) lblWorldType.setContent(TextSequence.of("World Type"));
            worldTypeBtn = nodes.getNode("worldTypeBtn", Button.class);
            if (worldTypeBtn != null) {
                worldTypeBtn.clearIcon();
            }
            // Shows the first entry's name, or "Default" when no list is available.
            updateWorldTypeBtn();
            if (worldTypeBtn != null) {
                worldTypeBtn.setAction(() -> {
                    // With no list or an empty one the click does nothing, which also avoids a
                    // modulo by zero on the next line.
                    if (worldTypes == null || worldTypes.isEmpty()) return;
                    // With three types, index 2 becomes (2 + 1) % 3 = 0, back to the first entry.
                    worldTypeIndex = (worldTypeIndex + 1) % worldTypes.size();
                    updateWorldTypeBtn();
                });
            }

            TextElement lblWorldSeed = nodes.getNode("lblWorldSeed", TextElement.class);
            if (lblWorldSeed != null) lblWorldSeed.setContent(TextSequence.of("Seed"));
            seedInput = nodes.getNode("seedInput", TextInput.class);
            seedRandomBtn = nodes.getNode("seedRandomBtn", Button.class);
            if (seedRandomBtn != null) {
                seedRandomBtn.clearIcon();
                seedRandomBtn.setText(TextSequence.of("Random"));
                seedRandomBtn.setAction(() -> {
                    if (seedInput != null) {
                        // A new Random is made on each click and any long, including negative
                        // ones, can result; its decimal text goes into the seed input, which
                        // createWorld reads back through describe().
                        long rand = new Random().nextLong();
                        seedInput.insertText(String.valueOf(rand));
                    }
                });
            }

            // Game Rules controls
            TextElement lblGrHeader = nodes.getNode("lblGrHeader", TextElement.class);
            if (lblGrHeader != null) lblGrHeader.setContent(TextSequence.of("Game Rules"));
            TextElement lblGrHeaderDesc = nodes.getNode("lblGrHeaderDesc", TextElement.class);
            if (lblGrHeaderDesc != null) lblGrHeaderDesc.setContent(TextSequence.of("Customize gameplay mechanics, world physics, and player abilities."));

            // Each row call passes the label, description and button ids, the field's current
            // value, and a consumer that runs after the row's own cell flips. The consumer stores
            // the new value, mirrors it onto the matching quick toggle where one exists, and
            // writes it into the creator's live rules.
            bindGameRuleRow(nodes, "lblGrKeepInv", "Keep Inventory", "lblGrKeepInvDesc", 
                    "Your items will be kept on death.", "grKeepInvToggle", keepInventory, val -> {
                        keepInventory = val;
                        // qkKeepInvToggle is still unbound when this row is bound, but the
                        // consumer reads the field only on click, after the quick toggles further
                        // down have been bound.
                        updateToggleState(qkKeepInvToggle, val);
                        applyGameRule(class_1928.field_19392, val);
                    });

            bindGameRuleRow(nodes, "lblGrMobSpawn", "Mob Spawning", "lblGrMobSpawnDesc", 
                    "Mobs will spawn naturally in the world.", "grMobSpawnToggle", mobSpawning, val -> {
                        mobSpawning = val;
                        updateToggleState(qkMobSpawnToggle, val);
                        applyGameRule(class_1928.field_19394, val);
                    });

            // Rows without a quick toggle (this one, daylight, weather, fire spread, fall damage
            // and drowning damage) only store the value and apply the rule.
            bindGameRuleRow(nodes, "lblGrMobGrief", "Mob Griefing", "lblGrMobGriefDesc", 
                    "Allow creepers, endermen, and withers to destroy blocks.", "grMobGriefToggle", mobGriefing, val -> {
                        mobGriefing = val;
                        applyGameRule(class_1928.field_19406, val);
                    });

            bindGameRuleRow(nodes, "lblGrNatRegen", "Natural Regeneration", "lblGrNatRegenDesc", 
                    "Health will regenerate over time from food level.", "grNatRegenToggle", naturalRegen, val -> {
                        naturalRegen = val;
                        updateToggleState(qkNatRegenToggle, val);
                        applyGameRule(class_1928.field_20635, val);
                    });

            bindGameRuleRow(nodes, "lblGrTileDrops", "Tile Drops", "lblGrTileDropsDesc", 
                    "Blocks will drop items when broken.", "grTileDropsToggle", tileDrops, val -> {
                        tileDrops = val;
                        updateToggleState(qkTileDropsToggle, val);
                        applyGameRule(class_1928.field_19404, val);
                    });

            bindGameRuleRow(nodes, "lblGrDaylight", "Daylight Cycle", "lblGrDaylightDesc", 
                    "The day and night cycle progresses normally.", "grDaylightToggle", daylightCycle, val -> {
                        daylightCycle = val;
                        applyGameRule(class_1928.field_20636, val);
                    });

            bindGameRuleRow(nodes, "lblGrWeather", "Weather Cycle", "lblGrWeatherDesc", 
                    "Rain, snow, and thunder will occur naturally.", "grWeatherToggle", weatherCycle, val -> {
                        weatherCycle = val;
                        applyGameRule(class_1928.field_20638, val);
                    });

            bindGameRuleRow(nodes, "lblGrFireTick", "Fire Spread", "lblGrFireTickDesc", 
                    "Fire spreads naturally to nearby flammable blocks.", "grFireTickToggle", fireTick, val -> {
                        fireTick = val;
                        applyGameRule(class_1928.field_19396, val);
                    });

            bindGameRuleRow(nodes, "lblGrFallDamage", "Fall Damage", "lblGrFallDamageDesc", 
                    "Players and entities take damage from falling.", "grFallDamageToggle", fallDamage, val -> {
                        fallDamage = val;
                        applyGameRule(class_1928.field_19407, val);
                    });

            bindGameRuleRow(nodes, "lblGrDrownDamage", "Drowning Damage", "lblGrDrownDamageDesc", 
                    "Players take damage when oxygen runs out underwater.", "grDrownDamageToggle", drownDamage, val -> {
                        drownDamage = val;
                        applyGameRule(class_1928.field_19397, val);
                    });

            // World Options controls
            TextElement lblWoHeader = nodes.getNode("lblWoHeader", TextElement.class);
            if (lblWoHeader != null) lblWoHeader.setContent(TextSequence.of("World Generation Options"));
            TextElement lblWoHeaderDesc = nodes.getNode("lblWoHeaderDesc", TextElement.class);
            if (lblWoHeaderDesc != null) lblWoHeaderDesc.setContent(TextSequence.of("Additional world generation parameters and challenges."));

            TextElement lblWoBonusChest = nodes.getNode("lblWoBonusChest", TextElement.class);
            if (lblWoBonusChest != null) lblWoBonusChest.setContent(TextSequence.of("Bonus Chest"));
            TextElement lblWoBonusChestDesc = nodes.getNode("lblWoBonusChestDesc", TextElement.class);
            if (lblWoBonusChestDesc != null) lblWoBonusChestDesc.setContent(TextSequence.of("Spawns a starter chest containing useful tools and food near spawn."));
            woBonusChestToggle = nodes.getNode("woBonusChestToggle", Button.class);
            // The bonus chest flag only lives in this field until createWorld passes it to the
            // creator.
            updateToggleState(woBonusChestToggle, bonusChest);
            if (woBonusChestToggle != null) {
                woBonusChestToggle.setAction(() -> {
                    bonusChest = !bonusChest;
                    updateToggleState(woBonusChestToggle, bonusChest);
                });
            }

            TextElement lblWoHardcore = nodes.getNode("lblWoHardcore", TextElement.class);
            if (lblWoHardcore != null) lblWoHardcore.setContent(TextSequence.of("Hardcore Mode"));
            TextElement lblWoHardcoreDesc = nodes.getNode("lblWoHardcoreDesc", TextElement.class);
            if (lblWoHardcoreDesc != null) lblWoHardcoreDesc.setContent(TextSequence.of("World is locked to Hard difficulty, and only one life is given."));
            woHardcoreToggle = nodes.getNode("woHardcoreToggle", Button.class);
            updateToggleState(woHardcoreToggle, hardcoreMode);
            if (woHardcoreToggle != null) {
                woHardcoreToggle.setAction(() -> {
                    // Switching hardcore on forces Hard and cheats off and redraws both controls;
                    // switching it off only flips the flag and its toggle, and difficultyIndex
                    // stays at 3 until it is changed.
                    hardcoreMode = !hardcoreMode;
                    updateToggleState(woHardcoreToggle, hardcoreMode);
                    if (hardcoreMode) {
                        difficultyIndex = 3; // Set to HARD
                        allowCheats = false;
                        updateDifficultyBtn();
                        // cheatsToggle is bound earlier in this method, and updateToggleState
                        // returns early on null in any case.
                        updateToggleState(cheatsToggle, false);
                    }
                });
            }

            // More Options controls
            TextElement lblMoHeader = nodes.getNode("lblMoHeader", TextElement.class);
            if (lblMoHeader != null) lblMoHeader.setContent(TextSequence.of("Advanced Configuration"));
            TextElement lblMoHeaderDesc = nodes.getNode("lblMoHeaderDesc", TextElement.class);
            if (lblMoHeaderDesc != null) lblMoHeaderDesc.setContent(TextSequence.of("Manage datapacks and reset configurations."));

            TextElement lblMoPacks = nodes.getNode("lblMoPacks", TextElement.class);
            if (lblMoPacks != null) lblMoPacks.setContent(TextSequence.of("Datapacks Folder"));
            TextElement lblMoPacksDesc = nodes.getNode("lblMoPacksDesc", TextElement.class);
            if (lblMoPacksDesc != null) lblMoPacksDesc.setContent(TextSequence.of("Open system folder to install custom datapacks for this world."));
            moPacksBtn = nodes.getNode("moPacksBtn", Button.class);
            if (moPacksBtn != null) {
                moPacksBtn.setText(TextSequence.of("Open Folder"));
                moPacksBtn.setAction(() -> {
                    try {
                        // Resolves the "saves" directory under client.field_1697 and creates it
                        // when absent, so the open call below gets an existing path.
                        File saves = new File(client.field_1697, "saves");
                        if (!saves.exists()) saves.mkdirs();
                        // Passes the folder to class_156.method_668().method_672; any throwable is
                        // caught and logged, so a failure cannot escape the click handler.
                        class_156.method_668().method_672(saves);
                    } catch (Throwable e) {
                        System.err.println("[WishCreateWorld] Error opening saves folder: " + e);
                    }
                });
            }

            TextElement lblMoReset = nodes.getNode("lblMoReset", TextElement.class);
            if (lblMoReset != null) lblMoReset.setContent(TextSequence.of("Reset to Defaults"));
            TextElement lblMoResetDesc = nodes.getNode("lblMoResetDesc", TextElement.class);
            if (lblMoResetDesc != null) lblMoResetDesc.setContent(TextSequence.of("Restore all world settings and gamerules back to default values."));
            moResetBtn = nodes.getNode("moResetBtn", Button.class);
            if (moResetBtn != null) {
                moResetBtn.setText(TextSequence.of("Reset Defaults"));
                // Reset goes through resetDefaults, which redraws every control it resets.
                moResetBtn.setAction(this::resetDefaults);
            }

            // Preview controls
            TextElement lblPreviewTitle = nodes.getNode("lblPreviewTitle", TextElement.class);
            if (lblPreviewTitle != null) lblPreviewTitle.setContent(TextSequence.of("Preview"));
            TextElement lblPreviewSub = nodes.getNode("lblPreviewSub", TextElement.class);
            if (lblPreviewSub != null) lblPreviewSub.setContent(TextSequence.of("This is how your world might look."));

            // Right side (Quick Options)
            TextElement lblQuickHeader = nodes.getNode("lblQuickHeader", TextElement.class);
            if (lblQuickHeader != null) lblQuickHeader.setContent(TextSequence.of("World Options"));

            TextElement lblQkPvp = nodes.getNode("lblQkPvp", TextElement.class);
            if (lblQkPvp != null) lblQkPvp.setContent(TextSequence.of("Friendly Fire"));
            TextElement lblQkPvpDesc = nodes.getNode("lblQkPvpDesc", TextElement.class);
            if (lblQkPvpDesc != null) lblQkPvpDesc.setContent(TextSequence.of("Players can hurt each other."));
            qkPvpToggle = nodes.getNode("qkPvpToggle", Button.class);
            // Friendly Fire has no Game Rules row, so its action touches only pvpEnabled and its
            // own toggle.
            updateToggleState(qkPvpToggle, pvpEnabled);
            if (qkPvpToggle != null) {
                qkPvpToggle.setAction(() -> {
                    pvpEnabled = !pvpEnabled;
                    updateToggleState(qkPvpToggle, pvpEnabled);
                });
            }

            TextElement lblQkKeepInv = nodes.getNode("lblQkKeepInv", TextElement.class);
            if (lblQkKeepInv != null) lblQkKeepInv.setContent(TextSequence.of("Keep Inventory"));
            TextElement lblQkKeepInvDesc = nodes.getNode("lblQkKeepInvDesc", TextElement.class);
            if (lblQkKeepInvDesc != null) lblQkKeepInvDesc.setContent(TextSequence.of("Your items will be kept on death."));
            qkKeepInvToggle = nodes.getNode("qkKeepInvToggle", Button.class);
            updateToggleState(qkKeepInvToggle, keepInventory);
            if (qkKeepInvToggle != null) {
                // Keeps the quick toggle, the Game Rules row button and the live rule in step. The
                // row's own click state follows through updateToggleState.
                qkKeepInvToggle.setAction(() -> {
                    // The order is: field, then both buttons, then the live rule, so the row's
                    // cell already holds the new value before the rule is written.
                    keepInventory = !keepInventory;
                    updateToggleState(qkKeepInvToggle, keepInventory);
                    updateToggleState(grKeepInvToggle, keepInventory);
                    applyGameRule(class_1928.field_19392, keepInventory);
                });
            }

            TextElement lblQkMobSpawn = nodes.getNode("lblQkMobSpawn", TextElement.class);
            if (lblQkMobSpawn != null) lblQkMobSpawn.setContent(TextSequence.of("Mob Spawning"));
            TextElement lblQkMobSpawnDesc = nodes.getNode("lblQkMobSpawnDesc", TextElement.class);
            if (lblQkMobSpawnDesc != null) lblQkMobSpawnDesc.setContent(TextSequence.of("Mobs will spawn in the world."));
            qkMobSpawnToggle = nodes.getNode("qkMobSpawnToggle", Button.class);
            updateToggleState(qkMobSpawnToggle, mobSpawning);
            if (qkMobSpawnToggle != null) {
                qkMobSpawnToggle.setAction(() -> {
                    // Same three-way sync as keep inventory: field, quick toggle, Game Rules row
                    // (and its click cell), then the live rule.
                    mobSpawning = !mobSpawning;
                    updateToggleState(qkMobSpawnToggle, mobSpawning);
                    updateToggleState(grMobSpawnToggle, mobSpawning);
                    applyGameRule(class_1928.field_19394, mobSpawning);
                });
            }

            TextElement lblQkNatRegen = nodes.getNode("lblQkNatRegen", TextElement.class);
            if (lblQkNatRegen != null) lblQkNatRegen.setContent(TextSequence.of("Natural Regeneration"));
            TextElement lblQkNatRegenDesc = nodes.getNode("lblQkNatRegenDesc", TextElement.class);
            if (lblQkNatRegenDesc != null) lblQkNatRegenDesc.setContent(TextSequence.of("Health will regenerate over time."));
            qkNatRegenToggle = nodes.getNode("qkNatRegenToggle", Button.class);
            updateToggleState(qkNatRegenToggle, naturalRegen);
            if (qkNatRegenToggle != null) {
                qkNatRegenToggle.setAction(() -> {
                    // Same sync pattern for natural regeneration.
                    naturalRegen = !naturalRegen;
                    updateToggleState(qkNatRegenToggle, naturalRegen);
                    updateToggleState(grNatRegenToggle, naturalRegen);
                    applyGameRule(class_1928.field_20635, naturalRegen);
                });
            }

            TextElement lblQkTileDrops = nodes.getNode("lblQkTileDrops", TextElement.class);
            if (lblQkTileDrops != null) lblQkTileDrops.setContent(TextSequence.of("Tile Drops"));
            TextElement lblQkTileDropsDesc = nodes.getNode("lblQkTileDropsDesc", TextElement.class);
            if (lblQkTileDropsDesc != null) lblQkTileDropsDesc.setContent(TextSequence.of("Blocks will drop items when broken."));
            qkTileDropsToggle = nodes.getNode("qkTileDropsToggle", Button.class);
            updateToggleState(qkTileDropsToggle, tileDrops);
            if (qkTileDropsToggle != null) {
                qkTileDropsToggle.setAction(() -> {
                    // Same sync pattern for tile drops.
                    tileDrops = !tileDrops;
                    updateToggleState(qkTileDropsToggle, tileDrops);
                    updateToggleState(grTileDropsToggle, tileDrops);
                    applyGameRule(class_1928.field_19404, tileDrops);
                });
            }

            TextElement lblQkRadius = nodes.getNode("lblQkRadius", TextElement.class);
            if (lblQkRadius != null) lblQkRadius.setContent(TextSequence.of("Respawn Radius"));
            TextElement lblQkRadiusDesc = nodes.getNode("lblQkRadiusDesc", TextElement.class);
            if (lblQkRadiusDesc != null) lblQkRadiusDesc.setContent(TextSequence.of("Set the respawn point radius."));
            stepperVal = nodes.getNode("stepperVal", TextElement.class);
            // Shows the starting radius, "5", before any click.
            if (stepperVal != null) stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));

            stepperDec = nodes.getNode("stepperDec", Button.class);
            if (stepperDec != null) {
                stepperDec.setText(TextSequence.of("\u2212"));
                stepperDec.setAction(() -> {
                    // Lower bound: a click at 0 does nothing. Going from 1 to 0 shows "0", and
                    // further clicks are ignored.
                    if (respawnRadius > 0) {
                        respawnRadius--;
                        if (stepperVal != null) stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));
                        // Each step writes the new radius into the live rules at once, passing
                        // respawnRadius as the rule's value type.
                        applyGameRule(class_1928.field_19408, respawnRadius);
                    }
                });
            }

            stepperInc = nodes.getNode("stepperInc", Button.class);
            if (stepperInc != null) {
                stepperInc.setText(TextSequence.of("+"));
                stepperInc.setAction(() -> {
                    // Upper bound: going from 127 to 128 is the last accepted click, and later
                    // clicks are ignored.
                    if (respawnRadius < 128) {
                        respawnRadius++;
                        if (stepperVal != null) stepperVal.setContent(TextSequence.of(String.valueOf(respawnRadius)));
                        applyGameRule(class_1928.field_19408, respawnRadius);
                    }
                });
            }

        } catch (Throwable t) {
            // The stack trace is printed after the message; controls bound before the failure keep
            // their actions.
            System.err.println("[WishCreateWorld] Error binding controls: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Sets the row's label and description, stores the button in the gr field whose id matches
     * exactly so that quick toggles and resetDefaults can redraw it, and turns it into a
     * self-contained toggle. An id outside the ten checked still gets a working toggle but no
     * field. A missing button gets no cell and no action, so its consumer never runs.
     */
    private void bindGameRuleRow(UiRoot nodes, String lblId, String lblText, String descId, String descText, String btnId, boolean initial, Consumer<Boolean> consumer) {
        TextElement lbl = nodes.getNode(lblId, TextElement.class);
        if (lbl != null) lbl.setContent(TextSequence.of(lblText));
        TextElement desc = nodes.getNode(descId, TextElement.class);
        if (desc != null) desc.setContent(TextSequence.of(descText));
        Button btn = nodes.getNode(btnId, Button.class);
        if (btn != null) {
            // Exact string comparison against the ten fixed ids.
            if (btnId.equals("grKeepInvToggle")) grKeepInvToggle = btn;
            else if (btnId.equals("grMobSpawnToggle")) grMobSpawnToggle = btn;
            else if (btnId.equals("grMobGriefToggle")) grMobGriefToggle = btn;
            else if (btnId.equals("grNatRegenToggle")) grNatRegenToggle = btn;
            else if (btnId.equals("grTileDropsToggle")) grTileDropsToggle = btn;
            else if (btnId.equals("grDaylightToggle")) grDaylightToggle = btn;
            else if (btnId.equals("grWeatherToggle")) grWeatherToggle = btn;
            else if (btnId.equals("grFireTickToggle")) grFireTickToggle = btn;
            else if (btnId.equals("grFallDamageToggle")) grFallDamageToggle = btn;
            else if (btnId.equals("grDrownDamageToggle")) grDrownDamageToggle = btn;

            // One-element array as a mutable cell, since the lambda can only capture effectively
            // final locals. The cell starts from initial and is kept in step by updateToggleState.
            boolean[] state = {initial};
            // The cell is registered before the first draw, so this updateToggleState call writes
            // the same initial value back into it.
            gameRuleStates.put(btn, state);
            updateToggleState(btn, state[0]);
            // A click flips the cell, redraws the button (which writes the same value into the
            // cell again), then calls the consumer. For example, a row starting true shows OFF
            // after the click and the consumer receives false.
            btn.setAction(() -> {
                state[0] = !state[0];
                updateToggleState(btn, state[0]);
                consumer.accept(state[0]);
            });
        }
    }

    private void switchTab(int index) {
        // activeTab is written here but is not read elsewhere on this page.
        this.activeTab = index;
        
        // Exclusive equality tests mark exactly one tab button "active" for indexes 0 to 3; an
        // index outside that range would clear all of them and hide all panels.
        updateTabBtnStyle(tabGeneral, index == 0);
        updateTabBtnStyle(tabGameRules, index == 1);
        updateTabBtnStyle(tabWorldOptions, index == 2);
        updateTabBtnStyle(tabMoreOptions, index == 3);

        // Visibility follows the same index, so the highlighted tab and the shown panel always
        // agree.
        setPanelVisible(panelGeneral, index == 0);
        setPanelVisible(panelGameRules, index == 1);
        setPanelVisible(panelWorldOptions, index == 2);
        setPanelVisible(panelMoreOptions, index == 3);
    }

    /**
     * Null buttons are skipped, so a tab missing from the template does not stop the others from
     * updating.
     */
    private void updateTabBtnStyle(Button btn, boolean active) {
        if (btn == null) return;
        ObservableNameSet m = btn.getStyleSet();
        if (active) {
            m.addName("active");
        } else {
            // removeName is used throughout this file as the counterpart of addName on a style set.
            m.removeName("active");
        }
    }

    /**
     * Showing a panel removes the "cw-hidden" style name and hiding it adds the name; the panel
     * itself is never removed.
     */
    private void setPanelVisible(Box panel, boolean visible) {
        if (panel == null) return;
        ObservableNameSet m = panel.getStyleSet();
        if (visible) {
            m.removeName("cw-hidden");
        } else {
            m.addName("cw-hidden");
        }
    }

    private void setGameMode(int index) {
        this.activeGameMode = index;
        // Only the card whose index matches gets "active"; the other three lose it.
        if (modeSurvival != null) updateModeCardStyle(modeSurvival, index == 0);
        if (modeCreative != null) updateModeCardStyle(modeCreative, index == 1);
        if (modeAdventure != null) updateModeCardStyle(modeAdventure, index == 2);
        if (modeSpectator != null) updateModeCardStyle(modeSpectator, index == 3);

        if (modeDesc != null) {
            // An index outside 0..3 leaves the description unchanged.
            switch (index) {
                case 0: modeDesc.setContent(TextSequence.of("Search for resources, craft, gain levels, health and hunger.")); break;
                case 1: modeDesc.setContent(TextSequence.of("Unlimited resources, free flying and destroy blocks instantly.")); break;
                case 2: modeDesc.setContent(TextSequence.of("Explore custom worlds, blocks cannot be placed or destroyed without tools.")); break;
                case 3: modeDesc.setContent(TextSequence.of("Invisible, fly through blocks and view without interacting.")); break;
            }
        }

        // Cheats are automatically allowed when Creative is selected, unless hardcore is on
        if (index == 1 && !hardcoreMode) {
            // Choosing Creative forces cheats on and redraws the toggle; choosing another mode
            // afterward does not turn them off.
            allowCheats = true;
            updateToggleState(cheatsToggle, true);
        }
    }

    /**
     * Same "active" style-name logic as updateTabBtnStyle, applied to the game-mode cards.
     */
    private void updateModeCardStyle(Button btn, boolean active) {
        if (btn == null) return;
        ObservableNameSet m = btn.getStyleSet();
        if (active) {
            m.addName("active");
        } else {
            m.removeName("active");
        }
    }

    /**
     * Central redraw for every ON/OFF toggle. If the button is a Game Rules row, it also
     * overwrites that row's click cell, so the next row click flips from the shown value. For
     * example, with keep inventory off, turning the quick toggle on sets the row's cell to true,
     * so the next row click yields false instead of true.
     */
    private void updateToggleState(Button btn, boolean active) {
        if (btn == null) return;
        boolean[] cell = gameRuleStates.get(btn);
        if (cell != null) cell[0] = active;
        // The icon is cleared on every redraw, so a toggle shows only its ON/OFF text.
        btn.clearIcon();
        ObservableNameSet m = btn.getStyleSet();
        // "active" and "inactive" are kept mutually exclusive, on the button and on its label.
        if (active) {
            btn.setText(TextSequence.of("ON"));
            m.addName("active");
            m.removeName("inactive");
            // Label styling sits in its own try block, so a failure there is ignored after the
            // text and the button's style have already been set.
            try {
                if (btn.getLabel() != null && btn.getLabel().getStyleSet() != null) {
                    btn.getLabel().getStyleSet().addName("active");
                    btn.getLabel().getStyleSet().removeName("inactive");
                }
            } catch (Throwable ignored) {}
        } else {
            // The OFF branch mirrors the ON branch with the two style names swapped.
            btn.setText(TextSequence.of("OFF"));
            m.addName("inactive");
            m.removeName("active");
            try {
                if (btn.getLabel() != null && btn.getLabel().getStyleSet() != null) {
                    btn.getLabel().getStyleSet().addName("inactive");
                    btn.getLabel().getStyleSet().removeName("active");
                }
            } catch (Throwable ignored) {}
        }
    }

    private void updateDifficultyBtn() {
        if (difficultyBtn != null) {
            difficultyBtn.clearIcon();
            if (difficultyBtn.getIconWidget() != null) difficultyBtn.getIconWidget().setShown(false);
            // The index is guarded; an out-of-range value shows "Normal".
            String diffName = difficultyIndex >= 0 && difficultyIndex < DIFFICULTY_NAMES.length ? DIFFICULTY_NAMES[difficultyIndex] : "Normal";
            // Hardcore overrides the label whatever the index is.
            if (hardcoreMode) diffName = "Hard (Locked)";
            // For example, index 0 without hardcore shows "Peaceful  v", with two spaces before
            // the v.
            difficultyBtn.setText(TextSequence.of(diffName + "  v"));
        }
    }

    private void updateWorldTypeBtn() {
        if (worldTypeBtn != null) {
            worldTypeBtn.clearIcon();
            if (worldTypeBtn.getIconWidget() != null) worldTypeBtn.getIconWidget().setShown(false);
            // "Default" is kept when there is no list, the index is out of range, the entry is
            // null, or its name is null.
            String name = "Default";
            if (worldTypes != null && worldTypeIndex >= 0 && worldTypeIndex < worldTypes.size()) {
                class_8100.class_8101 type = worldTypes.get(worldTypeIndex);
                if (type != null && type.method_48737() != null) {
                    // The label comes from getString on the entry's method_48737 result.
                    name = type.method_48737().getString();
                }
            }
            worldTypeBtn.setText(TextSequence.of(name + "  v"));
        }
    }

    /**
     * The method is generic so that boolean rules and the integer radius share one path. It writes
     * into the creator's rules at once, does nothing when the vanilla screen, creator or rules are
     * missing, and logs and swallows any throwable. Null is always passed as the third argument.
     */
    private <T> void applyGameRule(class_12279<T> rule, T value) {
        try {
            if (vanillaScreen != null) {
                class_8100 creator = vanillaScreen.method_48657();
                if (creator != null) {
                    class_1928 rules = creator.method_48734();
                    if (rules != null) {
                        // The same call form is used again in createWorld when all rules are
                        // rewritten at commit.
                        rules.method_76186(rule, value, null);
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[WishCreateWorld] Error applying gamerule: " + t);
        }
    }

    /**
     * Restores the listed settings and their controls and reapplies the game rules and the
     * radius. Fields not listed here keep their current values.
     */
    private void resetDefaults() {
        // Reset GameMode to Survival
        activeGameMode = 0;
        // setGameMode(0) redraws the cards and the description; it leaves cheats untouched for
        // index 0, so cheats are reset separately below.
        setGameMode(0);

        // Reset Difficulty to Normal
        difficultyIndex = 2;
        // This first redraw can still run with hardcoreMode true and show "Hard (Locked)", which
        // is why the button is redrawn again after hardcore is cleared.
        updateDifficultyBtn();

        // Reset Cheats
        allowCheats = false;
        // The toggle is redrawn together with the field, so the shown state matches what
        // createWorld will read.
        updateToggleState(cheatsToggle, false);

        // Reset Structures
        generateStructures = true;
        updateToggleState(structuresToggle, true);

        // Reset Bonus Chest
        bonusChest = false;
        updateToggleState(woBonusChestToggle, false);

        // Reset Hardcore
        hardcoreMode = false;
        // Clearing hardcore here does not force any difficulty; the index was already set to 2
        // above.
        updateToggleState(woHardcoreToggle, false);
        // With hardcore now off, this redraw shows "Normal  v".
        updateDifficultyBtn();

        // Reset World Type to Default
        worldTypeIndex = 0;
        // Index 0 shows the first entry's name, or "Default" when there is no list.
        updateWorldTypeBtn();

        // Reset GameRules
        keepInventory = false;
        // Both the row and the quick toggle are redrawn, and the row's click cell follows through
        // updateToggleState.
        updateToggleState(grKeepInvToggle, false);
        updateToggleState(qkKeepInvToggle, false);
        applyGameRule(class_1928.field_19392, false);

        mobSpawning = true;
        updateToggleState(grMobSpawnToggle, true);
        updateToggleState(qkMobSpawnToggle, true);
        applyGameRule(class_1928.field_19394, true);

        naturalRegen = true;
        updateToggleState(grNatRegenToggle, true);
        updateToggleState(qkNatRegenToggle, true);
        applyGameRule(class_1928.field_20635, true);

        tileDrops = true;
        updateToggleState(grTileDropsToggle, true);
        updateToggleState(qkTileDropsToggle, true);
        applyGameRule(class_1928.field_19404, true);

        pvpEnabled = true;
        // Friendly Fire has no game rule behind it here, so only the field and the toggle are
        // reset.
        updateToggleState(qkPvpToggle, true);

        mobGriefing = true;
        updateToggleState(grMobGriefToggle, true);
        applyGameRule(class_1928.field_19406, true);

        daylightCycle = true;
        updateToggleState(grDaylightToggle, true);
        applyGameRule(class_1928.field_20636, true);

        weatherCycle = true;
        updateToggleState(grWeatherToggle, true);
        applyGameRule(class_1928.field_20638, true);

        fireTick = true;
        updateToggleState(grFireTickToggle, true);
        applyGameRule(class_1928.field_19396, true);

        fallDamage = true;
        updateToggleState(grFallDamageToggle, true);
        applyGameRule(class_1928.field_19407, true);

        drownDamage = true;
        updateToggleState(grDrownDamageToggle, true);
        applyGameRule(class_1928.field_19397, true);

        // 5 matches the field's initial value.
        respawnRadius = 5;
        if (stepperVal != null) stepperVal.setContent(TextSequence.of("5"));
        // The live rules are updated now even though createWorld writes every rule again at
        // commit.
        applyGameRule(class_1928.field_19408, 5);
    }

    /**
     * Reads the name and seed, logs the choice, pushes every setting into the creator, calls
     * method_48695, then resizes the vanilla screen and invokes its method_2736. Without a vanilla
     * screen it calls class_525.method_31130 with a callback that opens a new
     * WishSingleplayerScreen. The outer catch logs any throwable, and the page stays open.
     */
    private void createWorld() {
        try {
            // Get world name from TextInput
            String name = "New World";
            if (worldNameInput != null) {
                // describe() is tried first; if it returns null or blank text, the selected text
                // is used instead.
                String rawName = worldNameInput.describe();
                if (rawName != null && !rawName.trim().isEmpty()) {
                    name = rawName.trim();
                } else if (worldNameInput.getSelectedText() != null) {
                    name = worldNameInput.getSelectedText().toString().trim();
                }
            }

            // Clean up the name if it contains "Optional[" or "TextInput:"
            if (name.contains("Optional[") && name.contains("]")) {
                // For example, "Optional[My World]": start is 0 + 9 = 9, and end is the index of
                // the following "]", 17, giving "My World".
                int start = name.indexOf("Optional[") + "Optional[".length();
                int end = name.indexOf("]", start);
                // For "Optional[]", end equals start, so the name is left as it was.
                if (end > start) {
                    name = name.substring(start, end).trim();
                }
            }
            // Every occurrence of "TextInput:" is removed, not only a leading one.
            name = name.replace("TextInput:", "").trim();
            // A name that becomes empty after cleanup falls back to "New World".
            if (name.isEmpty()) {
                name = "New World";
            }

            // A missing seed input yields an empty string, and so does a null from describe().
            String seed = seedInput != null ? seedInput.describe() : "";
            if (seed != null) seed = seed.trim();
            else seed = "";

            // activeDifficulty is logged rather than difficultyIndex, so hardcore worlds log Hard
            // whatever the index is.
            System.out.println("[WishCreateWorld] Committing world creation: '" + name + "' (Mode=" + activeGameMode + ", Diff=" + activeDifficulty() + ", Cheats=" + allowCheats + ", Seed='" + seed + "')...");

            // All creator setters run before method_48695, and the reflective call follows after
            // them.
            if (vanillaScreen != null) {
                class_8100 creator = vanillaScreen.method_48657();
                if (creator != null) {
                    // 1. Set world name
                    creator.method_48710(name.trim());

                    // 2. Set game mode
                    if (hardcoreMode) {
                        // Hardcore takes precedence over activeGameMode, and only Creative (index
                        // 1) has its own branch; indexes 0, 2 and 3 all pass field_20624.
                        creator.method_48704(class_8100.class_4539.field_20625);
                    } else if (activeGameMode == 1) {
                        creator.method_48704(class_8100.class_4539.field_20626);
                    } else {
                        creator.method_48704(class_8100.class_4539.field_20624);
                    }

                    // 3. Set difficulty
                    creator.method_48696(activeDifficulty());

                    // 4. Set cheats allowed
                    creator.method_48717(allowCheats);

                    // 5. Set generate structures
                    creator.method_48720(generateStructures);

                    // 6. Set bonus chest
                    creator.method_48713(bonusChest);

                    // 7. Set world type
                    if (worldTypes != null && worldTypeIndex >= 0 && worldTypeIndex < worldTypes.size()) {
                        // The type is passed only for a valid index; otherwise the creator keeps
                        // its own selection.
                        creator.method_48705(worldTypes.get(worldTypeIndex));
                    }

                    // 8. Set seed, if one was entered
                    if (!seed.trim().isEmpty()) {
                        // A blank seed skips this call, so the creator keeps whatever seed value
                        // it already holds.
                        creator.method_48716(seed.trim());
                    }

                    // 9. Apply gamerules
                    class_1928 rules = creator.method_48734();
                    if (rules != null) {
                        // All eleven rules are written again from the fields, so the committed
                        // values do not depend on earlier applyGameRule calls having succeeded.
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

                    // Called only after every setter and rule write above.
                    creator.method_48695();
                }

                // Resize the vanilla screen, then invoke its private method_2736 by reflection
                try {
                    // The vanilla screen is sized with the two dimensions read from
                    // client.method_22683() before its method runs.
                    vanillaScreen.method_25423(client.method_22683().method_4486(), client.method_22683().method_4502());

                    // getDeclaredMethod finds method_2736 even though it is private, and
                    // setAccessible(true) lets invoke call it.
                    Method m = class_525.class.getDeclaredMethod("method_2736");
                    m.setAccessible(true);
                    // A failure here is caught and logged on its own, so it does not reach the
                    // outer catch.
                    m.invoke(vanillaScreen);
                } catch (Throwable reflectErr) {
                    System.err.println("[WishCreateWorld] Error calling method_2736: " + reflectErr);
                    reflectErr.printStackTrace();
                }
            } else {
                // Without a vanilla screen, nothing from the page's fields is passed on; the
                // callback only opens a new WishSingleplayerScreen.
                class_525.method_31130(client, () -> client.method_1507(new WishSingleplayerScreen(null)));
            }
        } catch (Throwable t) {
            System.err.println("[WishCreateWorld] Error creating world: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Single source of the committed difficulty, used by both the log line and the creator.
     */
    private class_1267 activeDifficulty() {
        // Hardcore always yields field_5807, whatever difficultyIndex holds.
        if (hardcoreMode) return class_1267.field_5807;
        // An out-of-range index falls back to field_5805, the same constant stored at index 2.
        return difficultyIndex >= 0 && difficultyIndex < DIFFICULTIES.length ? DIFFICULTIES[difficultyIndex] : class_1267.field_5805;
    }

    /**
     * Switches screens without reading or committing any setting.
     */
    private void closeScreen() {
        // A non-null parent is reopened as it is; otherwise a new WishSingleplayerScreen with a
        // null argument is shown.
        if (parentScreen != null) {
            client.method_1507(parentScreen);
        } else {
            client.method_1507(new WishSingleplayerScreen(null));
        }
    }
}
