/*
 * Passes the module's lifecycle and configuration on to an injected set of ServerInfoFeature
 * submodules, keeping each submodule's activation in line with whether it reports support.
 * initialize, onLoad, onUnload, onReload and setConfig each loop over the same set, so a submodule
 * only sees what the module itself receives. HypixelConfig holds the settings for all submodules
 * in one object, which setConfig hands to each of them. Its Order values group the fields into
 * sections of ten, each headed by a ModDescriptor title.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

@Singleton
@ThemeBinding(
        primaryType = ModuleType.HYPIXEL,
        secondaryType = @ModuleInfo2(
                sides = {
                        Module.Category.HYPIXEL
                },
                iconUrl = "https://assets.wishclient.net/assets/game/mods/hypixel.svg",
                translationKey = "wish.modulename.hypixel",
                description = "wish.moduledescription.hypixel"
        )
)
public class HypixelModule extends ModBase<HypixelModule.HypixelConfig> {

    // Filled by injection; every lifecycle method below walks this set in its iteration order.
    private final Set<ServerInfoFeature> submodules;

    @Inject
    HypixelModule(Set<ServerInfoFeature> submodules) {
        this.submodules = submodules;
    }

    @Override
    public void initialize() {
        // Only forwards initialize; activation is left to onLoad and onReload.
        for (ServerInfoFeature submodule : this.submodules) {
            submodule.initialize();
        }
    }

    @Override
    public void onReload() {
        // Reconciles each submodule with its current support. Example: an active submodule that is
        // now unsupported is deactivated, and an inactive supported one is activated. onDisconnect
        // is then called on every submodule, whichever branch ran.
        for (ServerInfoFeature submodule : this.submodules) {

            // The two conditions exclude each other, so at most one of activate and deactivate
            // runs for a given submodule.
            if (submodule.isSupported() && !submodule.isActivated()) {
                submodule.activate();
            }

            if (!submodule.isSupported() && submodule.isActivated()) {
                submodule.deactivate();
            }

            submodule.onDisconnect();
        }
    }

    @Override
    public void onLoad() {
        for (ServerInfoFeature submodule : this.submodules) {
            // Unsupported submodules stay inactive on load; onReload can activate them once they
            // report support.
            if (submodule.isSupported()) {
                submodule.activate();
            }
        }
    }

    @Override
    public void onUnload() {
        for (ServerInfoFeature submodule : this.submodules) {
            // Checking isActivated means submodules that were never activated get no deactivate
            // call.
            if (submodule.isActivated()) {
                submodule.deactivate();
            }
        }
    }

    @Override
    public void setConfig(@NotNull HypixelConfig config) {
        // The base config is set first, then the same config object goes to each submodule, so all
        // of them read one shared set of values.
        super.setConfig(config);
        for (ServerInfoFeature submodule : this.submodules) {
            submodule.setConfig(config);
        }
    }

    // Returns the first LevelHeadModule met while iterating the set, or null when the set holds
    // none.
    public LevelHeadModule findTypedSubmodule() {
        for (ServerInfoFeature submodule : this.submodules) {
            if (submodule instanceof LevelHeadModule) {
                return (LevelHeadModule) submodule;
            }
        }
        return null;
    }

    public static class HypixelConfig extends ModuleConfig {

        /**
         * Section headers are ModDescriptor fields carrying only an Order, placed at each multiple
         * of ten ahead of their settings.
         */
        @Order(value = 0)
        public ModDescriptor autoFriendTitle = new ModDescriptor("wish.titles.autofriend");

        @SettingInfo(
                key = "autoFriendEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(value = 1)
        )
        public boolean autoFriendEnabled;

        /**
         * dependsOn names autoFriendEnabled by its key string, so that string must match the other
         * field's SettingInfo key exactly.
         */
        @SettingInfo(
                key = "friendMessages",
                translationKey = "wish.modules.hypixel.friendMessages",
                dependsOn = @Dependency(key = "autoFriendEnabled"),
                order = @Order(value = 2)
        )
        public boolean friendMessages;

        @Order(value = 10)
        public ModDescriptor autoTipTitle = new ModDescriptor("wish.titles.autotip");

        @SettingInfo(
                key = "autoTipEnabled",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "true",
                order = @Order(value = 11)
        )
        public boolean autoTipEnabled;

        /**
         * The default of 900 lies inside the range 0 to 3600, where the upper bound is written as
         * 60 * 60; the range also allows 0.
         */
        @SettingInfo(
                key = "autoTipInterval",
                translationKey = "wish.modules.hypixel.autoTipInterval",
                defaultValue = "900",
                dependsOn = @Dependency(key = "autoTipEnabled"),
                order = @Order(value = 12)
        )
        @Range(min = 0, max = 60 * 60)
        public int autoTipInterval;

        @Order(value = 20)
        public ModDescriptor autoGGTitle = new ModDescriptor("wish.titles.autogg");

        @SettingInfo(
                key = "autoGGEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(value = 21)
        )
        public boolean autoGGEnabled;

        /**
         * Range sets only a minimum of 1 and declares no upper bound; the default is 20.
         */
        @SettingInfo(
                key = "autoGGDelay",
                translationKey = "wish.modules.hypixel.autoGGDelay",
                defaultValue = "20",
                dependsOn = @Dependency(key = "autoGGEnabled"),
                order = @Order(value = 22)
        )
        @Range(min = 1)
        public int autoGGDelay;

        /**
         * TextLength requires at least one character here, unlike the LevelHead prefix and suffix
         * texts, which allow empty strings.
         */
        @SettingInfo(
                key = "ggString",
                translationKey = "wish.modules.hypixel.ggString",
                defaultValue = "/ac gg",
                dependsOn = @Dependency(key = "autoGGEnabled"),
                order = @Order(value = 23)
        )
        @TextLength(min = 1, max = 48)
        public String ggString;

        @Order(value = 30)
        public ModDescriptor antiGGTitle = new ModDescriptor("wish.titles.antigg");

        @SettingInfo(
                key = "antiGGEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(value = 31)
        )
        public boolean antiGGEnabled;

        @Order(value = 40)
        public ModDescriptor antiLobbyJoinTitle = new ModDescriptor("wish.titles.antilobbyjoin");

        @SettingInfo(
                key = "antiLobbyJoinEnabled",
                translationKey = "wish.commonterm.enabled",
                order = @Order(value = 41)
        )
        public boolean antiLobbyJoinEnabled;

        @Order(value = 50)
        public ModDescriptor levelHeadTitle = new ModDescriptor("wish.titles.levelhead");

        @SettingInfo(
                key = "levelHeadEnabled",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(value = 51)
        )
        public boolean levelHeadEnabled;

        /**
         * The annotation declares no defaultValue; the field initializer supplies false instead.
         */
        @SettingInfo(
                key = "levelHeadShowSelf",
                translationKey = "wish.modules.hypixel.levelHeadShowSelf",
                dependsOn = @Dependency(key = "levelHeadEnabled"),
                order = @Order(value = 52)
        )
        public boolean levelHeadShowSelf = false;

        /**
         * Color defaults are written as slash-separated strings in the annotation.
         */
        @SettingInfo(
                key = "levelHeadLevelColor",
                translationKey = "wish.modules.hypixel.levelHeadLevelColor",
                defaultValue = "false/255/255/0",
                dependsOn = @Dependency(key = "levelHeadEnabled"),
                order = @Order(value = 53)
        )
        public ColorSetting levelHeadLevelColor;

        @Order(value = 60)
        public ModDescriptor levelHeadPrefixTitle = new ModDescriptor("wish.titles.levelheadprefix");

        @SettingInfo(
                key = "levelHeadPrefixEnabled",
                translationKey = "wish.modules.hypixel.levelHeadPrefixEnabled",
                defaultValue = "true",
                order = @Order(value = 61)
        )
        public boolean levelHeadPrefixEnabled;

        @SettingInfo(
                key = "levelHeadPrefixText",
                translationKey = "wish.commonterm.text",
                defaultValue = "Level:",
                dependsOn = @Dependency(key = "levelHeadPrefixEnabled"),
                order = @Order(value = 62)
        )
        @TextLength(min = 0, max = 32)
        public String levelHeadPrefixText;

        @SettingInfo(
                key = "levelHeadPrefixColor",
                translationKey = "wish.commonterm.color",
                defaultValue = "false/0/255/255",
                dependsOn = @Dependency(key = "levelHeadPrefixEnabled"),
                order = @Order(value = 63)
        )
        public ColorSetting levelHeadPrefixColor;

        /**
         * The suffix block uses orders 64 to 67, continuing the prefix section that starts at 60
         * rather than opening a new multiple of ten.
         */
        @Order(value = 64)
        public ModDescriptor levelHeadSuffixTitle = new ModDescriptor("wish.titles.levelheadsuffix");

        @SettingInfo(
                key = "levelHeadSuffixEnabled",
                translationKey = "wish.modules.hypixel.levelHeadSuffixEnabled",
                order = @Order(value = 65)
        )
        public boolean levelHeadSuffixEnabled;

        @SettingInfo(
                key = "levelHeadSuffixText",
                translationKey = "wish.commonterm.text",
                defaultValue = "Level",
                dependsOn = @Dependency(key = "levelHeadSuffixEnabled"),
                order = @Order(value = 66)
        )
        @TextLength(min = 0, max = 32)
        public String levelHeadSuffixText;

        @SettingInfo(
                key = "levelHeadSuffixColor",
                translationKey = "wish.commonterm.color",
                defaultValue = "false/0/255/255",
                dependsOn = @Dependency(key = "levelHeadSuffixEnabled"),
                order = @Order(value = 67)
        )
        public ColorSetting levelHeadSuffixColor;

        @Order(value = 70)
        public ModDescriptor oofModTitle = new ModDescriptor("wish.titles.oofmod");

        @SettingInfo(
                key = "oofModEnabled",
                translationKey = "wish.commonterm.enabled",
                defaultValue = "false",
                order = @Order(value = 71)
        )
        public boolean oofModEnabled;

        /**
         * The Options key "sounds" ties this field to getSoundOptions, which supplies the
         * selectable names.
         */
        @SettingInfo(
                key = "selectedSound",
                translationKey = "wish.modules.hypixel.selectedSound",
                defaultValue = "oof.wav",
                dependsOn = @Dependency(key = "oofModEnabled"),
                order = @Order(value = 72)
        )
        @Options(key = "sounds")
        @FieldMarker2
        public String selectedSound;

        /**
         * Range gives only a maximum of 30; the default of 10 sits below it.
         */
        @SettingInfo(
                key = "volume",
                translationKey = "wish.modules.hypixel.volume",
                defaultValue = "10",
                dependsOn = @Dependency(key = "oofModEnabled"),
                order = @Order(value = 73)
        )
        @Range(max = 30)
        public int volume;

        /**
         * Each call reloads the names from OofSoundLibrary and also stores that same list in its
         * static soundNames field before returning it.
         */
        @Options(key = "sounds")
        public static List<String> getSoundOptions() {
            List<String> sounds = OofSoundLibrary.loadSoundNames();
            OofSoundLibrary.soundNames = sounds;
            return sounds;
        }
    }
}
