/*
 * Parent module that owns the injected set of Module2 submodules and passes every lifecycle call
 * on to them. init lets each submodule register its listeners once. tick first brings each
 * submodule's active flag in line with its enabled setting and then ticks it. applyConfig hands
 * one HypixelSettings object to all submodules, which read it through getSettings. The nested
 * HypixelSettings declares every option the submodules read, grouped by DisplayOrder index into
 * one block per feature.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

@Singleton
@ModuleDescriptor(type = ModuleType.HYPIXEL, info = @ModuleDetails(name = "feather.modulename.hypixel", icon = "https://assets.modcdn.example/game/mods/hypixel.svg", description = "feather.moduledescription.hypixel", category = ModMetadata2.ModCategory.HYPIXEL))
public class HypixelModule extends Module<HypixelModule.HypixelSettings> {

    /**
     * Filled by the Set<Module2> multibinding in FeatherModules; the loops below follow the set's
     * own iteration order, so no submodule should rely on running before another.
     */
    private final Set<Module2> modules;

    @Inject
    HypixelModule(Set<Module2> modules) {
        this.modules = modules;
    }

    @Override
    public void init() {
        // Each submodule registers its event listeners here. Those listeners check canRun on every
        // event, so they stay registered when the submodule is later disabled.
        for (Module2 module : this.modules) {
            module.init();
        }
    }

    @Override
    public void tick() {
        for (Module2 module : this.modules) {
            // Runs every tick, so toggling an option takes effect on the next tick without a
            // separate activate call. For example, turning autoTipEnabled off makes isEnabled
            // false while active is still true, so deactivate runs and AutoTip cancels its tip
            // task.
            if (module.isEnabled() && !module.isActive()) {
                module.activate();
            }

            if (!module.isEnabled() && module.isActive()) {
                module.deactivate();
            }

            // Called for every submodule whatever its state; each override decides for itself
            // whether to act. AutoTip returns early through canRun, while OofMod's override only
            // checks whether its clip is playing.
            module.tick();
        }
    }

    @Override
    public void activate() {
        for (Module2 module : this.modules) {
            // Only enabled submodules are switched on here; a disabled one stays inactive until
            // tick sees its option turned on.
            if (module.isEnabled()) {
                module.activate();
            }
        }
    }

    @Override
    public void deactivate() {
        for (Module2 module : this.modules) {
            // Skips submodules that are already inactive, so a deactivate override runs only for a
            // submodule that activate or tick switched on.
            if (module.isActive()) {
                module.deactivate();
            }
        }
    }

    @Override
    public void applyConfig(@NotNull HypixelSettings settings) {
        // The base class call runs first. Then the same settings instance is handed to every
        // submodule, so later changes to its fields are seen by all of them without another
        // applyConfig. Module2.getSettings returns null until this has run.
        super.applyConfig(settings);

        for (Module2 module : this.modules) {
            module.setSettings(settings);
        }
    }

    /**
     * Linear search that returns the first LevelHead in the set, or null if there is none.
     * FeatherModules binds LevelHead once.
     */
    public LevelHead getLevelHead() {
        for (Module2 module : this.modules) {
            if (module instanceof LevelHead) {
                return (LevelHead) module;
            }
        }
        return null;
    }

    /**
     * Holds every submodule option as a public annotated field that submodules read directly.
     * DisplayOrder indices give each feature its own block starting at a ModInfo title (0 friend,
     * 10 tip, 20 GG, 30 anti-GG, 40 lobby join, 50 to 67 LevelHead, 70 oof). DependsOn names
     * another option by its key string, so renaming a key means updating every DependsOn that
     * cites it.
     */
    public static class HypixelSettings extends ModuleConfig2 {
        @DisplayOrder(index = 0)
        public ModInfo autoFriendTitle = new ModInfo("feather.titles.autofriend");

        @ConfigOption(
                key = "autoFriendEnabled",
                name = "feather.commonterm.enabled",
                order = @DisplayOrder(index = 1))
        public boolean autoFriendEnabled;

        /**
         * Tied to autoFriendEnabled through its key in DependsOn.
         */
        @ConfigOption(
                key = "friendMessages",
                name = "feather.modules.hypixel.friendMessages",
                dependsOn = @DependsOn(key = "autoFriendEnabled"),
                order = @DisplayOrder(index = 2))
        public boolean friendMessages;

        @DisplayOrder(index = 10)
        public ModInfo autoTipTitle = new ModInfo("feather.titles.autotip");

        @ConfigOption(
                key = "autoTipEnabled",
                name = "feather.commonterm.enabled",
                defaultValue = "true",
                order = @DisplayOrder(index = 11))
        public boolean autoTipEnabled;

        /**
         * AutoTip multiplies this by TICKS_PER_SECOND when it schedules the repeating tip, so the
         * default 900 becomes 18000 and the allowed 0 to 3600 becomes 0 to 72000. The value is
         * read only when the task is scheduled.
         */
        @ConfigOption(
                key = "autoTipInterval",
                name = "feather.modules.hypixel.autoTipInterval",
                defaultValue = "900",
                dependsOn = @DependsOn(key = "autoTipEnabled"),
                order = @DisplayOrder(index = 12))
        @IntRange(min = 0, max = 3600)
        public int autoTipInterval;

        @DisplayOrder(index = 20)
        public ModInfo autoGGTitle = new ModInfo("feather.titles.autogg");

        @ConfigOption(
                key = "autoGGEnabled",
                name = "feather.commonterm.enabled",
                order = @DisplayOrder(index = 21))
        public boolean autoGGEnabled;

        /**
         * AutoGG loads this into its countdown when a win line arrives and counts it down once per
         * START tick. With the default 20, ggString is sent on the 21st START tick after the win
         * line. The minimum of 1 means at least one tick passes before sending.
         */
        @ConfigOption(
                key = "autoGGDelay",
                name = "feather.modules.hypixel.autoGGDelay",
                defaultValue = "20",
                dependsOn = @DependsOn(key = "autoGGEnabled"),
                order = @DisplayOrder(index = 22))
        @IntRange(min = 1)
        public int autoGGDelay;

        /**
         * Passed unchanged to ChatCommandSender.sendAsPlayer when the AutoGG countdown reaches
         * zero. TextLength keeps it between 1 and 48 characters.
         */
        @ConfigOption(
                key = "ggString",
                name = "feather.modules.hypixel.ggString",
                defaultValue = "/ac gg",
                dependsOn = @DependsOn(key = "autoGGEnabled"),
                order = @DisplayOrder(index = 23))
        @TextLength(min = 1, max = 48)
        public String ggString;

        @DisplayOrder(index = 30)
        public ModInfo antiGGTitle = new ModInfo("feather.titles.antigg");

        @ConfigOption(
                key = "antiGGEnabled",
                name = "feather.commonterm.enabled",
                order = @DisplayOrder(index = 31))
        public boolean antiGGEnabled;

        @DisplayOrder(index = 40)
        public ModInfo antiLobbyJoinTitle = new ModInfo("feather.titles.antilobbyjoin");

        @ConfigOption(
                key = "antiLobbyJoinEnabled",
                name = "feather.commonterm.enabled",
                order = @DisplayOrder(index = 41))
        public boolean antiLobbyJoinEnabled;

        @DisplayOrder(index = 50)
        public ModInfo levelHeadTitle = new ModInfo("feather.titles.levelhead");

        /**
         * LevelHead.isEnabled returns this field, so with the false default the level display
         * starts off.
         */
        @ConfigOption(
                key = "levelHeadEnabled",
                name = "feather.commonterm.enabled",
                defaultValue = "false",
                order = @DisplayOrder(index = 51))
        public boolean levelHeadEnabled;

        /**
         * Read by getLevelText for the entity matching client.field_1724's UUID. Other players
         * instead must first pass the reveal threshold.
         */
        @ConfigOption(
                key = "levelHeadShowSelf",
                name = "feather.modules.hypixel.levelHeadShowSelf",
                dependsOn = @DependsOn(key = "levelHeadEnabled"),
                order = @DisplayOrder(index = 52))
        public boolean levelHeadShowSelf = false;

        @ConfigOption(
                key = "levelHeadLevelColor",
                name = "feather.modules.hypixel.levelHeadLevelColor",
                defaultValue = "false/255/255/0",
                dependsOn = @DependsOn(key = "levelHeadEnabled"),
                order = @DisplayOrder(index = 53))
        public ColorSetting levelHeadLevelColor;

        @DisplayOrder(index = 60)
        public ModInfo levelHeadPrefixTitle = new ModInfo("feather.titles.levelheadprefix");

        @ConfigOption(
                key = "levelHeadPrefixEnabled",
                name = "feather.modules.hypixel.levelHeadPrefixEnabled",
                defaultValue = "true",
                order = @DisplayOrder(index = 61))
        public boolean levelHeadPrefixEnabled;

        /**
         * buildText trims this and appends one space when the prefix is enabled, so "Level:" and
         * level "42" give "Level: 42".
         */
        @ConfigOption(
                key = "levelHeadPrefixText",
                name = "feather.commonterm.text",
                defaultValue = "Level:",
                dependsOn = @DependsOn(key = "levelHeadPrefixEnabled"),
                order = @DisplayOrder(index = 62))
        @TextLength(min = 0, max = 32)
        public String levelHeadPrefixText;

        @ConfigOption(
                key = "levelHeadPrefixColor",
                name = "feather.commonterm.color",
                defaultValue = "false/0/255/255",
                dependsOn = @DependsOn(key = "levelHeadPrefixEnabled"),
                order = @DisplayOrder(index = 63))
        public ColorSetting levelHeadPrefixColor;

        @DisplayOrder(index = 64)
        public ModInfo levelHeadSuffixTitle = new ModInfo("feather.titles.levelheadsuffix");

        @ConfigOption(
                key = "levelHeadSuffixEnabled",
                name = "feather.modules.hypixel.levelHeadSuffixEnabled",
                order = @DisplayOrder(index = 65))
        public boolean levelHeadSuffixEnabled;

        /**
         * buildText trims this and puts one space before it when the suffix is enabled, so level
         * "42" becomes "42 Level".
         */
        @ConfigOption(
                key = "levelHeadSuffixText",
                name = "feather.commonterm.text",
                defaultValue = "Level",
                dependsOn = @DependsOn(key = "levelHeadSuffixEnabled"),
                order = @DisplayOrder(index = 66))
        @TextLength(min = 0, max = 32)
        public String levelHeadSuffixText;

        @ConfigOption(
                key = "levelHeadSuffixColor",
                name = "feather.commonterm.color",
                defaultValue = "false/0/255/255",
                dependsOn = @DependsOn(key = "levelHeadSuffixEnabled"),
                order = @DisplayOrder(index = 67))
        public ColorSetting levelHeadSuffixColor;

        @DisplayOrder(index = 70)
        public ModInfo oofModTitle = new ModInfo("feather.titles.oofmod");

        /**
         * OofMod.isEnabled returns this field; OofMod's page-update handler also checks it before
         * comparing sound lists.
         */
        @ConfigOption(
                key = "oofModEnabled",
                name = "feather.commonterm.enabled",
                defaultValue = "false",
                order = @DisplayOrder(index = 71))
        public boolean oofModEnabled;

        /**
         * File name that OofMod opens inside its sound directory each time it loads the clip. The
         * choices come from listSounds through the "sounds" option source. The default oof.wav is
         * extracted before each load if it is missing, so the default has a file to open.
         */
        @ConfigOption(
                key = "selectedSound",
                name = "feather.modules.hypixel.selectedSound",
                defaultValue = "oof.wav",
                dependsOn = @DependsOn(key = "oofModEnabled"),
                order = @DisplayOrder(index = 72))
        @OptionSource(key = "sounds")
        @Dropdown
        public String selectedSound;

        /**
         * OofMod sets master gain to this value minus 30, so the default 10 gives -20 and the
         * maximum 30 gives 0. IntRange sets only an upper bound here.
         */
        @ConfigOption(
                key = "volume",
                name = "feather.modules.hypixel.volume",
                defaultValue = "10",
                dependsOn = @DependsOn(key = "oofModEnabled"),
                order = @DisplayOrder(index = 73))
        @IntRange(max = 30)
        public int volume;

        // Supplies the choices for the "sounds" option and remembers them for change detection
        @OptionSource(key = "sounds")
        public static List<String> listSounds() {
            // Assigning to OofMod.soundNames stores the list that soundsChanged later compares
            // with a fresh directory listing. Before this first runs, that static field is null.
            return OofMod.soundNames = OofMod.listSounds();
        }

    }
}
