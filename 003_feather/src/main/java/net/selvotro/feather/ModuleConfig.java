/*
 * Declares the core settings module and the startup and helper logic that uses those settings. The
 * nested Builder holds annotated setting fields that are read as this.config (always cast to
 * Builder). The outer class gets its collaborators by injection. onInit starts a background task
 * for account and backend work, then registers keybinds, screen and tick listeners on the calling
 * thread. onConfigUpdate reapplies settings and rebuilds derived state after each change. The
 * shared state is the cached borderless flag, the favourite-world id set saved to
 * favorite_worlds.json, the effect blacklist set, and the ban flag that the tick listener reads.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.selvotro.feather.mixin.client.WindowAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_124;
import net.minecraft.class_155;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_5125;
import net.minecraft.class_5250;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Injected as a singleton. The metadata marks it as a core module in the "General" category at
 * order index 0. Its Builder type parameter is why every method can cast this.config to Builder.
 */
@Singleton
@ModuleDefinition(
    type = ModuleType.CORE,
    info = @ModuleInfo2(
        name = "feather.modulename.general",
        icon = "https://assets.static.example/game/sidebar/general.svg",
        description = "feather.moduledescription.general",
        tags = {},
        category = @ModuleInfo2.ModuleInfoEntry(
            name = "General",
            order = @Order(index = 0)
        )
    )
)
public class ModuleConfig extends Module<ModuleConfig.Builder> {

    // Each Setting field declares an id, a display key, a default string, an order index and,
    // optionally, a dependency on another setting's id. The ModInfo fields carry only a title key
    // and an order index (0, 20, 40 and so on), which places each one just before its group of
    // settings.
    public static class Builder extends ModuleConfig2 {
        @Order(index = 0)
        public ModInfo generalHeader = new ModInfo("feather.titles.generalsettings");

        // =================
        // = General Setting
        // =================
        @Setting(id = "mainColor", name = "feather.commonterm.maincolor", defaultValue = "221/53/56", order = @Order(index = 1))
        public Color mainColor;

        @Setting(id = "menuLogoColor", name = "feather.modules.core.menuLogoColor", defaultValue = "255/255/255", order = @Order(index = 2))
        public Color menuLogoColor;

        /**
         * Has no defaultValue, unlike most settings here. onInit caches this value, and
         * onConfigUpdate compares against that cache to act only when the value actually changes.
         */
        @Setting(id = "borderlessFullscreen", name = "feather.modules.core.borderlessFullscreen", order = @Order(index = 3))
        public boolean borderlessFullscreen;

        @Setting(id = "disableHotbarLooping", name = "feather.modules.core.disableHotbarLooping", defaultValue = "false", order = @Order(index = 4))
        public boolean disableHotbarLooping;

        @Setting(id = "favoriteWorlds", name = "feather.modules.core.favoriteWorlds", defaultValue = "true", order = @Order(index = 5))
        public boolean favoriteWorlds;

        @Setting(id = "deleteWorldToTrash", name = "feather.modules.core.deleteWorldToTrash", defaultValue = "false", order = @Order(index = 6))
        public boolean deleteWorldToTrash;

        @Setting(id = "sendWarningToastInChat", name = "feather.modules.core.sendWarningToastInChat", defaultValue = "true", order = @Order(index = 7))
        public boolean sendWarningToastInChat;

        @Setting(id = "translateFormattingCodes", name = "feather.modules.core.translateFormattingCodes", defaultValue = "true", order = @Order(index = 10))
        public boolean translateFormattingCodes;

        @Order(index = 20)
        public ModInfo serverlistHeader = new ModInfo("feather.titles.serverlistSettings");

        // ======================
        // = Server List Settings
        // ======================
        @Setting(id = "serverSearchBar", name = "feather.modules.core.serverSearchBar", defaultValue = "true", order = @Order(index = 21))
        public boolean serverSearchBar;

        @Setting(id = "serverDrag", name = "feather.modules.core.serverDrag", defaultValue = "true", order = @Order(index = 22))
        public boolean serverDrag;

        /**
         * Depends on serverDrag. When this is false, onConfigUpdate clears every folder through
         * ServerListManager on each update, not only when the value changes.
         */
        @Setting(id = "serverFolders", name = "feather.modules.core.serverFolders", defaultValue = "true", dependency = @Dependency(id = "serverDrag"), order = @Order(index = 23))
        public boolean serverFolders;

        @Setting(id = "serverFolderClickJoin", name = "feather.modules.core.serverFolderClickJoin", defaultValue = "true", dependency = @Dependency(id = "serverDrag"), order = @Order(index = 24))
        public boolean serverFolderClickJoin;

        @Setting(id = "directJoinPreview", name = "feather.modules.core.directJoinPreview", defaultValue = "true", order = @Order(index = 25))
        public boolean directJoinPreview;

        @Setting(id = "serverBanners", name = "feather.modules.core.serverBanners", defaultValue = "true", order = @Order(index = 26))
        public boolean serverBanners;

        /**
         * Besides its current id, the setting's Order carries the legacy id "hideSponsored".
         */
        @Setting(id = "hideSponsoredServers", name = "feather.modules.core.hideSponsoredServers", defaultValue = "false", order = @Order(index = 27, legacyId = "hideSponsored"))
        public boolean hideSponsoredServers;

        @Setting(id = "hideServerEvents", name = "feather.modules.core.hideServerEvents", defaultValue = "false", order = @Order(index = 28))
        public boolean hideServerEvents;

        @Order(index = 40)
        public ModInfo geolocationHeader = new ModInfo("feather.titles.geolocationTitle");

        // ==========================
        // = Server Geolocation Title
        // ==========================
        @Setting(id = "serverGeolocation", name = "feather.modules.core.serverGeolocation", defaultValue = "true", order = @Order(index = 41))
        public boolean serverGeolocation;

        /**
         * An enum default must equal one of the enum's EnumOption ids, here "top" from
         * CountryPlacement, not a constant name such as TOP.
         */
        @Setting(id = "serverCountryPlacement", name = "feather.modules.core.serverCountryPlacement", defaultValue = "top", order = @Order(index = 42))
        public CountryPlacement serverCountryPlacement;

        @Setting(id = "serverLocationTooltip", name = "feather.modules.core.serverLocationTooltip", defaultValue = "true", order = @Order(index = 43))
        public boolean serverLocationTooltip;

        /**
         * Like the next setting, it depends on serverLocationTooltip by id.
         */
        @Setting(id = "locationTooltipPlace", name = "feather.modules.core.locationTooltipPlace", defaultValue = "true", dependency = @Dependency(id = "serverLocationTooltip"), order = @Order(index = 44))
        public boolean locationTooltipPlace;

        /**
         * The setting id is locationTooltipISP, while the field is locationTooltipIsp.
         * Dependencies and defaults use the id, so searching by one name won't find the other.
         */
        @Setting(id = "locationTooltipISP", name = "feather.modules.core.locationTooltipISP", defaultValue = "true", dependency = @Dependency(id = "serverLocationTooltip"), order = @Order(index = 45))
        public boolean locationTooltipIsp;

        @Setting(id = "serverCountryBorder", name = "feather.modules.core.serverCountryBorder", defaultValue = "false", order = @Order(index = 46))
        public boolean serverCountryBorder;

        /**
         * Unlike the plain Color defaults, this ColorSetting default starts with an extra false
         * part before three numbers, so the two types' default strings are not interchangeable.
         */
        @Setting(id = "serverCountryBorderColor", name = "feather.modules.core.serverCountryBorderColor", defaultValue = "false/180/180/180", dependency = @Dependency(id = "serverCountryBorder"), order = @Order(index = 46))
        public ColorSetting serverCountryBorderColor;

        /**
         * Limited to 0.05 to 2.0 and shown only while serverCountryBorder is on.
         */
        @Setting(id = "serverCountryBorderThickness", name = "feather.modules.core.serverCountryBorderThickness", defaultValue = "0.5", dependency = @Dependency(id = "serverCountryBorder"), order = @Order(index = 47))
        @Range(min = 0.05, max = 2.0)
        public double serverCountryBorderThickness;

        @Order(index = 50)
        public ModInfo chromaHeader = new ModInfo("feather.titles.chromasettings");

        // =======================
        // = Chroma Settings
        // =======================
        @Setting(id = "chromaMode", name = "feather.commonterm.type", defaultValue = "normal", order = @Order(index = 51))
        public ChromaMode chromaMode;

        /**
         * The dependency lists "normal" as the only value, so this setting and chromaScale depend
         * on chromaMode having the option id normal.
         */
        @Setting(id = "chromaSpeed", name = "feather.modules.core.chromaSpeed", defaultValue = "10", dependency = @Dependency(id = "chromaMode", values = "normal"), order = @Order(index = 52))
        @Range(min = 1, max = 25)
        public double chromaSpeed;

        /**
         * The id is chromaScale1, not the field name chromaScale.
         */
        @Setting(id = "chromaScale1", name = "feather.modules.core.chromaScale", defaultValue = "1.75", dependency = @Dependency(id = "chromaMode", values = "normal"), order = @Order(index = 53))
        @Range(min = 1, max = 10)
        public double chromaScale;

        @Order(index = 60)
        public ModInfo modsHeader = new ModInfo("feather.titles.mods");

        /**
         * Has no defaultValue, like borderlessFullscreen and militaryTime.
         */
        @Setting(id = "showModsInChat", name = "feather.modules.core.showModsInChat", order = @Order(index = 61))
        public boolean showModsInChat;

        @Setting(id = "showModsInInventory", name = "feather.modules.core.showModsInInventory", defaultValue = "true", order = @Order(index = 62))
        public boolean showModsInInventory;

        /**
         * getBackgroundRadius caps this value at half the size it is given. For example, with the
         * default 4 and a size of 6, the result is 3.
         */
        @Setting(id = "backgroundRadius", name = "feather.module.core.backgroundRadius", defaultValue = "4", order = @Order(index = 63))
        @IntRange(min = 0, max = 12)
        public int backgroundRadius;

        @Order(index = 70)
        public ModInfo modPreviewHeader = new ModInfo("feather.titles.modpreview");

        // =======================
        // = Mod Preview Settings
        // =======================
        @Setting(id = "modPreviewBackground", name = "feather.commonterm.background", defaultValue = "mountains", order = @Order(index = 71), dependency = @Dependency(id = "modPreview"))
        public PreviewBackground modPreviewBackground;

        @Order(index = 80)
        public ModInfo uiHeader = new ModInfo("feather.titles.ui");

        // ===============
        // = UI Settings
        // ===============
        @Setting(id = "originalMenuToggle", name = "feather.modules.core.originalMenuToggle", defaultValue = "false", order = @Order(index = 81))
        public boolean originalMenuToggle;

        /**
         * The id says disableFeatherPauseScreen, but the field is named disableCustomPauseScreen.
         */
        @Setting(id = "disableFeatherPauseScreen", name = "feather.modules.core.disableFeatherPauseScreen", defaultValue = "false", order = @Order(index = 82))
        public boolean disableCustomPauseScreen;

        @Setting(id = "leaveConfirm", name = "feather.modules.core.leaveConfirm", defaultValue = "false", order = @Order(index = 83))
        public boolean leaveConfirm;

        @Setting(id = "uiScaling", name = "feather.modules.core.uiScaling", defaultValue = "1.0", order = @Order(index = 84))
        @Range(min = 0.5, max = 1.5)
        public double uiScaling;

        @Setting(id = "uiQuality", name = "feather.modules.core.uiQuality", defaultValue = "ultra", order = @Order(index = 85))
        public BrowserQuality uiQuality;

        @Setting(id = "militaryTime", name = "feather.modules.core.militaryTime", order = @Order(index = 86))
        public boolean militaryTime;

        @Setting(id = "featherIconPlacement", name = "feather.modules.core.featherIconPlacement", defaultValue = "bottomright", order = @Order(index = 87))
        public IconPlacement featherIconPlacement;

        @Order(index = 90)
        public ModInfo hudEditorHeader = new ModInfo("feather.titles.hudeditor");

        // =============
        // = HUD Editor
        // =============
        @Setting(id = "keyHudEditor", name = "feather.modules.core.keyHudEditor", defaultValue = "10016", order = @Order(index = 91))
        public KeyCombination keyHudEditor;

        /**
         * The default has four slash-separated parts, while mainColor and menuLogoColor have
         * three.
         */
        @Setting(id = "snappingLineColor", name = "feather.commonterm.linecolor", defaultValue = "128/255/255/255", order = @Order(index = 92))
        public Color snappingLineColor;

        @Setting(id = "snappingLineWidth", name = "feather.modules.core.snappingLineWidth", defaultValue = "1", order = @Order(index = 93))
        @IntRange(min = 1, max = 7)
        public int snappingLineWidth;

        @Setting(id = "snappingMagnetRadius", name = "feather.modules.core.snappingMagnetRadius", defaultValue = "6", order = @Order(index = 94))
        @IntRange(min = 1, max = 15)
        public int snappingMagnetRadius;

        /**
         * The range carries an explicit step of 0.01 between its 0.01 minimum and 1 maximum.
         */
        @Setting(id = "scalingStep", name = "feather.modules.core.scalingStep", defaultValue = "0.05", order = @Order(index = 95))
        @Range(min = 0.01, max = 1, step = 0.01)
        public double scalingStep;

        /**
         * Only a maximum of 20 is given. The minimum is whatever IntRange uses by default.
         */
        @Setting(id = "scrollScaleLinger", name = "feather.modules.core.scrollScaleLinger", defaultValue = "4", order = @Order(index = 96))
        @IntRange(max = 20)
        public int scrollScaleLinger;

        @Order(index = 100)
        public ModInfo soundHeader = new ModInfo("feather.titles.sound");

        // =============
        // = Sound
        // =============
        @Setting(id = "portalSound", name = "feather.modules.core.portalSound", defaultValue = "true", order = @Order(index = 101))
        public boolean portalSound;

        @Order(index = 110)
        public ModInfo keybindsHeader = new ModInfo("feather.titles.keybinds");

        // ===============
        // = Keybinds
        // ===============
        @Setting(id = "customDropStack", name = "feather.modules.core.customDropStack", defaultValue = "17", order = @Order(index = 111))
        @Keybind
        public KeyCombination customDropStack;

        @Setting(id = "serverLeaveKeybind", name = "feather.modules.core.serverLeaveKeybind", defaultValue = "0", order = @Order(index = 112))
        public KeyCombination serverLeaveKeybind;

        /**
         * onConfigUpdate registers or unregisters the "modKeybind" flag when this value differs
         * from the flag's current state.
         */
        @Setting(id = "toggleModKeybinds", name = "feather.modules.core.toggleModKeybinds", defaultValue = "false", order = @Order(index = 113))
        public boolean toggleModKeybinds;

        @Order(index = 120)
        public ModInfo inactiveGameHeader = new ModInfo("feather.titles.inactivegamesettings");

        // ==========================
        // = Inactive Game Settings
        // ==========================
        @Setting(id = "inactiveFPS", name = "feather.modules.core.inactiveFPS", defaultValue = "30", order = @Order(index = 121))
        @IntRange(min = 10, max = 10_000)
        public int inactiveFps;

        @Setting(id = "limitWhenUnfocused", name = "feather.modules.core.limitWhenUnfocused", defaultValue = "true", order = @Order(index = 122))
        public boolean limitWhenUnfocused;

        @Setting(id = "limitWhenIdle", name = "feather.modules.core.limitWhenIdle", defaultValue = "true", order = @Order(index = 123))
        public boolean limitWhenIdle;

        /**
         * idleMinutes and idleSeconds together form the idle threshold. With the defaults of 5 and
         * 0 it is 300 seconds. If both are 0, getInactiveFps returns -1 without checking focus or
         * idleness.
         */
        @Setting(id = "idleMinutes", name = "feather.modules.core.idleMinutes", defaultValue = "5", dependency = @Dependency(id = "limitWhenIdle"), order = @Order(index = 124))
        @IntRange(min = 0, max = 60)
        public int idleMinutes;

        @Setting(id = "idleSeconds", name = "feather.modules.core.idleSeconds", defaultValue = "0", dependency = @Dependency(id = "limitWhenIdle"), order = @Order(index = 125))
        @IntRange(min = 0, max = 60)
        public int idleSeconds;

        /**
         * getInactiveFps subtracts this from TaskScheduler.getSeconds(), so it must be kept in the
         * same seconds unit. It has no Setting annotation and is marked transient.
         */
        public transient long lastActivityTime;

        @Order(index = 130)
        public ModInfo vanillaEffectHeader = new ModInfo("feather.titles.vanillaeffectoverlay");

        /**
         * The next seven settings list "text" and "both" as the values they depend on. With "off"
         * or "bar" they are hidden.
         */
        @Setting(id = "overlayEffectTime", name = "feather.modules.core.overlayEffectTime", defaultValue = "both", order = @Order(index = 131))
        public StatusOverlayMode overlayEffectTime;

        @Setting(id = "effectTextScale", name = "feather.modules.core.effectTextScale", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "0.75", order = @Order(index = 132))
        @Range(min = 0.25, max = 2)
        public double effectTextScale;

        @Setting(id = "effectTimeFormat", name = "feather.modules.core.effectTimeFormat", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "shorthand", order = @Order(index = 133))
        public EffectTimeFormat effectTimeFormat;

        @Setting(id = "effectTimeShowAmplifier", name = "feather.modules.core.effectTimeShowAmplifier", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "true", order = @Order(index = 134))
        public boolean effectTimeShowAmplifier;

        @Setting(id = "effectTimeColor", name = "feather.modules.core.effectTimeColor", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "255/255/255/110", order = @Order(index = 135))
        public Color effectTimeColor;

        @Setting(id = "warnEffectLow", name = "feather.modules.core.warnEffectLow", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "true", order = @Order(index = 136))
        public boolean warnEffectLow;

        @Setting(id = "warnEffectLowDurationSeconds", name = "feather.modules.core.warnEffectLowDurationSeconds", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "15", order = @Order(index = 137))
        @IntRange(min = 1, max = 120)
        public int warnEffectLowDurationSeconds;

        @Setting(id = "warnEffectLowColor", name = "feather.modules.core.warnEffectLowColor", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "255/0/0/170", order = @Order(index = 138))
        public Color warnEffectLowColor;

        @Setting(id = "warnEffectLowAnimationDuration", name = "feather.modules.core.warnEffectLowAnimationDuration", dependency = @Dependency(id = "overlayEffectTime", values = { "text",
            "both" }), defaultValue = "0.5", order = @Order(index = 139))
        @Range(min = 0.05, max = 2.0)
        public double warnEffectLowAnimationDuration;

        /**
         * When this is on, the comma-separated ids in the next setting are parsed by
         * loadBlacklistedEffects and checked by isBlacklistedEffect.
         */
        @Setting(id = "effectSquareOverlayBlacklist", name = "feather.modules.core.effectSquareOverlayBlacklist", defaultValue = "false", order = @Order(index = 140))
        public boolean effectSquareOverlayBlacklist;

        /**
         * Limited to 256 characters. Spaces around each comma-separated entry are trimmed when it
         * is parsed.
         */
        @Setting(id = "effectSquareOverlayBlacklistContent", name = "feather.modules.core.effectSquareOverlayBlacklistContent", defaultValue = "", dependency = @Dependency(id = "effectSquareOverlayBlacklist"), order = @Order(index = 141))
        @StringLength(min = 0, max = 256)
        public String effectSquareOverlayBlacklistContent;

        /**
         * Package-private, unlike the other enums. Each constant carries the background URL that
         * onConfigUpdate hands to the preview.
         */
        enum PreviewBackground {
            @EnumOption(id = "mountains", name = "feather.modules.core.Core.PreviewBackground.mountains") MOUNTAINS("https://assets.static.example/game/modpreview/background1.webp"),
            @EnumOption(id = "ocean", name = "feather.modules.core.Core.PreviewBackground.ocean") OCEAN("https://assets.static.example/game/modpreview/background2.webp"),
            @EnumOption(id = "skyblock", name = "feather.modules.core.Core.PreviewBackground.skyblock") SKYBLOCK("https://assets.static.example/game/modpreview/background3.webp"),
            @EnumOption(id = "stone", name = "feather.modules.core.Core.PreviewBackground.stone") STONE("https://assets.static.example/game/modpreview/stone.webp");

            private final String url;

            PreviewBackground(String url) {
                this.url = url;
            }

            public String getURL() {
                return url;
            }
        }

        /**
         * Defaults and dependency values refer to these EnumOption ids, such as "both" and "text",
         * so renaming an id breaks every string that names it.
         */
        public static enum StatusOverlayMode {
            @EnumOption(id = "off", name = "feather.commonterm.off") OFF,
            @EnumOption(id = "text", name = "feather.commonterm.text") TEXT,
            @EnumOption(id = "bar", name = "feather.modules.core.Core.StatusOverlay.bar") BAR,
            @EnumOption(id = "both", name = "feather.commonterm.both") BOTH;
        }

        public static enum EffectTimeFormat {
            @EnumOption(id = "shorthand", name = "feather.modules.core.Core.shorthand") SHORTHAND,
            @EnumOption(id = "full", name = "feather.commonterm.full") FULL;
        }

        public static enum IconPlacement {
            @EnumOption(id = "bottomright", name = "feather.commonterm.bottomright") BOTTOM_RIGHT,
            @EnumOption(id = "aboveinventory", name = "feather.modules.core.Core.aboveInventory") ABOVE_INVENTORY,
            @EnumOption(id = "belowinventory", name = "feather.modules.core.Core.belowInventory") BELOW_INVENTORY;
        }

        public static enum CountryPlacement {
            @EnumOption(id = "bottom", name = "feather.commonterm.bottom") BOTTOM,
            @EnumOption(id = "top", name = "feather.commonterm.top") TOP,
            @EnumOption(id = "right", name = "feather.commonterm.right") RIGHT;
        }

        /**
         * Always returns true, so this module cannot be switched off through the enabled check.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    public static final String CONFIRM_DISCONNECT_TITLE_KEY = "feather.modules.core.confirmDisconnectTitle";
    public static final String CONFIRM_DISCONNECT_MSG_KEY = "feather.modules.core.confirmDisconnectMsg";

    // drawStar picks between these two textures by its filled flag. FLAGS_TEXTURE is public and is
    // the sheet that drawFlag samples from.
    private final static class_2960 STAR_TEXTURE = Identifiers.ofClient("textures/gui/icon/star.png");
    private final static class_2960 EMPTY_STAR_TEXTURE = Identifiers.ofClient("textures/gui/icon/empty_star.png");
    public static final class_2960 FLAGS_TEXTURE = Identifiers.ofClient("textures/gui/flags/flags.png");

    // FILE_TRASH_TITLE_KEY, TRASH_TITLE_KEY and TRASH_TITLE_ALT_KEY hold the same key.
    // moveFileToTrash passes literal strings equal to the title, success and fail keys rather than
    // these constants, so editing a constant does not change those toasts.
    public static final String FILE_TRASH_TITLE_KEY = "feather.modules.core.fileMoveToTrashTitle";
    public static final String FILE_TRASH_SUCCESS_KEY = "feather.modules.core.notification.fileMovedToTrashSuccess";
    public static final String FILE_TRASH_FAIL_KEY = "feather.modules.core.notification.fileMovedToTrashFail";

    public static final String ERROR_KEY = "feather.commonterm.error";

    public static final String TRASH_UNSUPPORTED_KEY = "feather.modules.core.notification.moveToTrashUnsupported";
    public static final String TRASH_TITLE_KEY = "feather.modules.core.fileMoveToTrashTitle";
    public static final String FILE_TRASH_SUBTITLE_KEY = "feather.modules.core.fileMoveToTrashSubtitle";
    public static final String TRASH_TITLE_ALT_KEY = "feather.modules.core.fileMoveToTrashTitle";

    // \Q&\E matches a literal ampersand, followed by exactly one listed character. For example,
    // "&a" and "&l" match, but "&z" does not. Because only lowercase letters are listed, "&A"
    // matches only if the caller adds a case-insensitive flag. The section-sign pattern follows
    // the same rule.
    public static String AMPERSAND_FORMAT_PATTERN = "\\Q&\\E(0|1|2|3|4|5|6|7|8|9|r|a|b|c|d|e|f|u|l|o|m|k)";
    public static String SECTION_FORMAT_PATTERN = "\\Q§\\E(0|1|2|3|4|5|6|7|8|9|r|a|b|c|d|e|f|u|l|o|m|k)";

    public final class_310 client;

    // Every collaborator is stored unchanged from the constructor. Several field names differ from
    // their types (banService is a ProfileService, fileManager a PlayerListTracker, friendService
    // a PlayerTracker), so follow the declared type when tracing a call.
    private final CosmeticsTextureManager authService;
    private final KeybindHandler accountService;
    private final AccountManager serverListService;
    private final ServerAutoLogin updateService;
    private final NotificationHandler toastService;
    private final ScreenStateHandler backendSync;
    private final CosmeticOverlay settingsService;
    private final BlurTransition telemetryService;
    private final WidgetBlurRenderer configPathProvider;
    private final RefreshCoordinator keybindService;
    private final ProfileService banService;
    private final PlayerListTracker fileManager;
    private final PlayerTracker friendService;
    private final CosmeticsService cosmeticsService;
    private final NotificationService notificationService;
    private final ChatService chatService;
    private final SocialModule chatOverlay;
    private final PauseScreenButtons disconnectHandler;
    private final CrosshairModule analyticsService;
    private final ThumbnailGenerator geolocationService;
    private final PartnerServerNotifier sidebarService;
    private final LanguageChangeHandler hudService;
    private final OpenWorldManager modListService;
    private final MainMenuHandler themeService;
    private final TaskScheduler scheduler;

    // Holds the value seen by onInit or the last onConfigUpdate. onConfigUpdate compares against
    // it so the window mode is reapplied only when the setting changes.
    private boolean borderlessFullscreen;
    // The background task in onInit sets bannedNotice before userBanned. The tick listener, which
    // checks userBanned first, therefore finds a screen to pass on.
    private BanScreen bannedNotice;
    private boolean userBanned = false;
    private final File favoriteWorldsFile;
    // Filled by loadFavoriteWorlds, changed by setFavoriteWorld, and written whole by
    // saveFavoriteWorlds after every change.
    private final Set<String> favoriteWorldIds = new HashSet<>();
    private final PackManager resourceLoader;

    // Rebuilt from the blacklist setting by loadBlacklistedEffects, which only onConfigUpdate
    // calls. It stays empty until the first config update.
    private final Set<class_2960> blacklistedEffectIds = new HashSet<>();
    private final Renderer renderer;


    // The injector supplies every argument. The order of the parameters differs from the order of
    // the fields. The qualified Path is used only to locate favorite_worlds.json.
    @Inject
    ModuleConfig(
        final class_310 client,
        final CosmeticsTextureManager authService,
        final KeybindHandler accountService,
        final AccountManager serverListService,
        final TaskScheduler scheduler,
        final ServerAutoLogin updateService,
        final ScreenStateHandler backendSync,
        final CosmeticOverlay settingsService,
        final BlurTransition telemetryService,
        final WidgetBlurRenderer configPathProvider,
        @P2pJoinRequest.MiscDirQualifier final Path path,
        final ProfileService banService,
        final PlayerListTracker fileManager,
        final CosmeticsService cosmeticsService,
        final NotificationService notificationService,
        final RefreshCoordinator keybindService,
        final NotificationHandler toastService,
        final PlayerTracker friendService,
        final ChatService chatService,
        final SocialModule chatOverlay,
        final PauseScreenButtons disconnectHandler,
        final CrosshairModule analyticsService,
        final PackManager resourceLoader,
        final ThumbnailGenerator geolocationService,
        final PartnerServerNotifier sidebarService,
        final LanguageChangeHandler hudService,
        final OpenWorldManager modListService,
        final MainMenuHandler themeService,
        final Renderer renderer
    ) {
        this.client = client;
        this.authService = authService;
        this.accountService = accountService;
        this.serverListService = serverListService;
        this.updateService = updateService;
        this.toastService = toastService;
        this.backendSync = backendSync;
        this.settingsService = settingsService;
        this.telemetryService = telemetryService;
        this.configPathProvider = configPathProvider;
        this.banService = banService;
        this.fileManager = fileManager;
        this.friendService = friendService;
        this.cosmeticsService = cosmeticsService;
        this.notificationService = notificationService;
        this.chatService = chatService;
        this.chatOverlay = chatOverlay;
        this.disconnectHandler = disconnectHandler;
        this.keybindService = keybindService;
        this.scheduler = scheduler;
        this.analyticsService = analyticsService;
        this.resourceLoader = resourceLoader;
        // The file sits directly in the injected directory. saveFavoriteWorlds creates that
        // directory if it is missing.
        this.favoriteWorldsFile = path.resolve("favorite_worlds.json").toFile();
        this.geolocationService = geolocationService;
        this.sidebarService = sidebarService;
        this.hudService = hudService;
        this.modListService = modListService;
        this.themeService = themeService;
        this.renderer = renderer;
    }

    // Hands account and backend work to the scheduler's background task. Without waiting for it,
    // it continues on the calling thread: registering services, keybinds and listeners, loading
    // favourites and setting the window title.
    @Override
    public void onInit() {
        // Everything in this lambda runs in order on the scheduler's async path. A failure in the
        // ban check is caught, so the registration calls after the try still run.
        this.scheduler.runAsync(() -> {
            try {
                this.banService.refresh();
                // The code treats isPremium() returning true as the banned case: it logs "User is
                // banned" and builds the notice from the first entry of getFriends().
                if (this.banService.isPremium()) {
                    Loggers.LOGGER.error("User is banned");
                    // Assumes the list has at least one entry and that the entry is a Reason.
                    // Otherwise get or the cast throws, and neither IndexOutOfBoundsException nor
                    // ClassCastException is caught by this try.
                    Reason reason = (Reason) this.banService.getFriends().get(0);
                    // A null expiry is shown as "Permanent". Otherwise the expiry string is shown
                    // as it is.
                    String expires = reason.getExpires() == null ? "Permanent" : reason.getExpires();
                    this.bannedNotice = new BanScreen(TextUtil.literal(reason.getReason()), TextUtil.literal(expires));
                    this.userBanned = true;
                    // client.method_1507 is called through runOnMainThread rather than from this
                    // background thread. The client::method_1592 call that follows is scheduled
                    // with a delay argument of 400.
                    this.scheduler.runOnMainThread(() -> {
                        this.client.method_1507(this.bannedNotice);
                    });
                    this.scheduler.scheduleOnMainThread(this.client::method_1592, 400L);
                }
            } catch (IOException | CoreBackendException e) {
                try {
                    GeoLocationApi.getLocation();
                } catch (Exception locationError) {
                    Loggers.LOGGER.error("Failed to fetch user geolocation", locationError);
                }

                Loggers.LOGGER.error("Error while trying to authenticate with core backend", e);
            }

            // Runs whether or not the ban check succeeded. The account sync, privacy settings and
            // friendService initialisation happen only when the profile service reports a login.
            this.backendSync.publishUserInfo();
            this.hudService.register();
            if (this.banService.isLoggedIn()) {
                this.backendSync.syncAccount();
                this.chatService.loadPrivacySettings();

                try {
                    this.friendService.init();
                } catch (Throwable e) {
                    System.err.println("Failed to initialize chat server module");
                }
            }

            this.fileManager.register();
            this.serverListService.init();
            this.sidebarService.enable();
        });
        // These calls do not wait for the background task above, so they may run before the ban
        // check or account sync finish.
        this.themeService.refreshNews();
        this.modListService.init();
        this.disconnectHandler.updateHudSelection();
        this.accountService.registerKeybinds();
        this.updateService.init();
        this.settingsService.onScreenRender();
        this.telemetryService.register();
        this.analyticsService.onLoad();
        // backendSync.initialize is deferred through Feather.enqueueTask. The main colour is
        // applied only after it, inside the same task.
        Feather.enqueueTask(
            () -> {
                this.backendSync.initialize();
                this.backendSync.applyBackgroundColor(((Builder) this.config).mainColor);
            }
        );
        this.geolocationService.register();
        // The test command is registered only in test mode, through the shared registrar list.
        if (Feather.isTestMode()) {
            CommandRegistrar.registrars.register(dispatcher -> new TestCommand().register(dispatcher));
        }

        // Loaded after the listeners above are set up. If the file is missing or unreadable, the
        // set stays as it was.
        this.loadFavoriteWorlds();
        // Both keybinds read their key combination through a supplier each time, so later config
        // edits apply. This one opens InjectedScreen only while client.field_1755 is null.
        this.accountService.addKeybind(() -> ((Builder) this.config).keyHudEditor, () -> {
            if (this.client.field_1755 != null) {
                return;
            }

            InjectedScreen.open();
        });
        this.accountService.addKeybind(() -> ((Builder) this.config).serverLeaveKeybind, () -> {
            // Disconnect through chatOverlay only while client.field_1687 is non-null; otherwise
            // the key press does nothing.
            if (this.client.field_1687 == null) {
                return;
            }

            this.chatOverlay.disconnect();
        });
        // Every opened screen is returned unchanged. For screens that are not class_500, the
        // active Refreshable registry entry, if any, is reset first.
        ScreenEvents2.openScreenEvent.register(screen -> {
            if (screen instanceof class_500) {
                return screen;
            } else {
                if (Refreshable.REGISTRY.get() != null && Refreshable.REGISTRY.get().isActive()) {
                    Refreshable.REGISTRY.get().reset();
                }

                return screen;
            }
        });
        // Only the END phase is handled. Once userBanned is set, bannedNotice is passed to
        // client.method_1507 again on every end tick, not just once.
        TickEvents.tickListeners.register(phase -> {
            if (phase != TickEvents.TickPhase.END) {
                return;
            }
            if (this.userBanned) {
                this.client.method_1507(this.bannedNotice);
            }
        });
        // Seeds the cache that onConfigUpdate compares against. Without this, the first config
        // update would see false and could reapply the window mode needlessly.
        this.borderlessFullscreen = ((Builder) this.config).borderlessFullscreen;
        this.applyWindowTitle();
        ImmediatelyFastCompat.applyCompat();
        ExordiumCompat.disableExordiumVignette();
    }

    // Maps the release channel to a short label. For example, BETA gives "beta", placed in
    // parentheses after the version string with a fixed suffix.
    public static String getTitle() {
        String channel;
        switch (NetworkManager.releaseChannel) {
            case RELEASE:
                channel = "release";
                break;
            case DEVELOPMENT:
                channel = "dev";
                break;
            case BETA:
                channel = "beta";
                break;
            // Any channel other than RELEASE, DEVELOPMENT or BETA gets the label "ide".
            default:
                channel = "ide";
                break;
        }
        return "Example Client " + class_155.method_16673().comp_4025() + " (" + channel + "/91b9349b)";
    }

    // Sets the title once from onInit. The title is not recomputed later in this file.
    private void applyWindowTitle() {
        this.client.method_22683().method_24286(getTitle());
    }

    // Clears and refills the set from the comma-separated setting. For example, "speed, haste"
    // yields withPath("speed") and withPath("haste"), because each entry is trimmed first.
    private void loadBlacklistedEffects() {
        this.blacklistedEffectIds.clear();

        // Each comma-separated entry is passed to Identifiers.withPath without its surrounding
        // spaces.
        for (String id : ((Builder) this.config).effectSquareOverlayBlacklistContent.split(",")) {
            this.blacklistedEffectIds.add(Identifiers.withPath(id.trim()));
        }
    }

    // A plain set lookup, valid only after onConfigUpdate has built the set at least once.
    public boolean isBlacklistedEffect(class_2960 effectId) {
        return this.blacklistedEffectIds.contains(effectId);
    }

    // Runs after each settings change and reapplies, in order: the preview background, the main
    // colour, the news refresh, the window mode, server folders, the mod keybind flag and the
    // effect blacklist.
    @Override
    public void onConfigUpdate() {
        this.cosmeticsService.getUi().getPreview().setBackgroundUrl(((Builder) this.config).modPreviewBackground.getURL());
        this.backendSync.applyBackgroundColor(((Builder) this.config).mainColor);
        this.themeService.refreshNews();
        if (((Builder) this.config).borderlessFullscreen != this.borderlessFullscreen) {
            this.borderlessFullscreen = ((Builder) this.config).borderlessFullscreen;
            // The mode is reapplied through WindowAccessor only when
            // client.method_22683().method_4498() is true. Either way, the cached value is already
            // updated.
            if (this.client.method_22683().method_4498()) {
                ((WindowAccessor) this.client.method_22683()).invokeSetMode();
            }
        }

        if (!((Builder) this.config).serverFolders) {
            ServerListManager.getInstance().clearFolders();
        }

        // The flag is registered or unregistered only when its state differs from the setting, and
        // each change requests one keybind refresh. Repeated updates with the same value do
        // nothing.
        String keybindId = "modKeybind";
        if (((Builder) this.config).toggleModKeybinds) {
            if (!SettingsFlags.isRegistered(keybindId)) {
                SettingsFlags.register("modKeybind");
                this.keybindService.requestRefresh();
            }
        } else if (SettingsFlags.isRegistered(keybindId)) {
            SettingsFlags.unregister("modKeybind");
            this.keybindService.requestRefresh();
        }

        this.loadBlacklistedEffects();
    }

    // Tries each supported strategy in array order and stops at the first that returns true. An
    // exception or a false result moves on to the next one. Only when every strategy fails or none
    // is supported does it show the fail toast and return false.
    public boolean moveFileToTrash(class_5125 resource, File file) {
        for (TrashStrategy strategy : TrashStrategy.IMPLEMENTATIONS) {
            if (strategy.isTrashSupported()) {
                try {
                    // The resource is closed before each move attempt, so with several strategies
                    // it can be closed more than once.
                    resource.close();
                    if (strategy.moveToTrash(file)) {
                        this.showToast("feather.modules.core.fileMoveToTrashTitle",
                            "feather.modules.core.notification.fileMovedToTrashSuccess");
                        return true;
                    }
                } catch (Exception e) {
                    Loggers.LOGGER.error(
                        "Failed to move file to trash! - " + file.getAbsolutePath() + " - Error: " + e.getLocalizedMessage());
                }
            }
        }

        this.showToast("feather.modules.core.fileMoveToTrashTitle", "feather.modules.core.notification.fileMovedToTrashFail");
        return false;
    }

    // Both arguments are translation keys, not display text. Every toast from here uses gray and a
    // fixed duration of 2000.
    public void showToast(String title, String message) {
        Notification notification = new Notification(TextUtil.translate(title), TextUtil.translate(message));
        notification.setColor(Color.GRAY);
        notification.setDuration(2000L);
        this.toastService.show(notification);
    }

    // Reports whether any strategy is supported without moving anything, so callers can check
    // before offering the trash option.
    public boolean hasAnyFileHandler() {
        return Arrays.stream(TrashStrategy.IMPLEMENTATIONS).anyMatch(TrashStrategy::isTrashSupported);
    }

    // Despite its name, it sends the title and the message as two chat messages. requireNonNull
    // throws NullPointerException if client.field_1724 is null.
    public void showUnsecureServerToast() {
        class_5250 title = TextUtil.translatable("multiplayer.unsecureserver.toast.title").method_27692(class_124.field_1061).method_27692(
            class_124.field_1067);
        class_5250 message = TextUtil.translatable("multiplayer.unsecureserver.toast").method_27692(class_124.field_1061).method_27692(
            class_124.field_1067);
        GameAccessUtil.sendMessage(Objects.requireNonNull(this.client.field_1724), title);
        GameAccessUtil.sendMessage(Objects.requireNonNull(this.client.field_1724), message);
    }

    // The quad spans -16 to 0 horizontally and -8 to 8 vertically. After the 0.5 scale and the
    // translate to (x - 8, y), it covers x - 16 to x - 8 and y - 4 to y + 4. The Matrix4f copy
    // keeps the quad's matrix unaffected by popMatrix.
    public void drawStar(boolean filled, int x, int y) {
        RenderMatrices.pushMatrix();
        RenderMatrices.translate(x - 8, y, 0.0F);
        RenderMatrices.scale(0.5, 0.5, 1.0);
        TextureRegion region = new TextureRegion(filled ? STAR_TEXTURE : EMPTY_STAR_TEXTURE, 0.0F, 0.0F, 16, 16, 16, 16);
        this.renderer.renderElement(new TexturedQuad(RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.getMatrix()), -16.0F, -8.0F, 0.0F, 16.0F,
            16.0F, ShapeStyle.ShapeStyleBuilder.defaults().setBackground(region).build()
        ));
        RenderMatrices.popMatrix();
    }

    // Draws the flag at (x, y) with the given size using the current matrix, which it does not
    // push. The optional overlay is a second quad drawn on top.
    public void drawFlag(SpriteFrame frame, int x, int y, float width, float height, boolean showOverlay, int overlayColor, float overlayOpacity) {
        ShapeStyle baseStyle = ShapeStyle.ShapeStyleBuilder.defaults()
            .setBackground(new TextureRegion(FLAGS_TEXTURE,
                frame.getOffsetX(), frame.getOffsetY(),
                64, 64, 1024, 1024
            ))
            .build();

        TexturedQuad baseQuad = new TexturedQuad(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.getMatrix()),
            x,
            y,
            0.0F,
            width,
            height,
            baseStyle
        );

        this.renderer.renderElement(baseQuad);

        // Without the overlay, only the base quad is drawn.
        if (!showOverlay) return;

        ShapeStyle overlayStyle = ShapeStyle.ShapeStyleBuilder.defaults()
            .setBackground((TextureSource) null)
            .setOverlay(new SolidColor(overlayColor))
            .setBorderWidth(overlayOpacity)
            .build();

        // Offset by 0.5 and 3 from the base, with 10/16 of its height. For example, a height of 16
        // gives an overlay from y + 3 to y + 13.
        TexturedQuad overlayQuad = new TexturedQuad(
            RenderLayer.WITH_CATEGORY,
            new Matrix4f(RenderMatrices.getMatrix()),
            x + 0.5F,
            y + 3,
            0.0F,
            width,
            10.0F * height / 16.0F,
            overlayStyle
        );

        this.renderer.renderElement(overlayQuad);
    }

    @Deprecated
    public void onDeprecatedHook() {
    }

    // True only when the setting is on and ServerFlagsCompat reports that its flags are not
    // loaded. This reads getConfig(), unlike the other methods, which use this.config.
    public boolean isGeolocationEnabled() {
        return ((Builder) this.getConfig()).serverGeolocation && !ServerFlagsCompat.isServerCountryFlagsLoaded();
    }

    public boolean isFavoriteWorld(String worldId) {
        return this.favoriteWorldIds.contains(worldId);
    }

    // Every call saves the whole set to disk, even when adding an id that is already present or
    // removing one that is absent.
    public void setFavoriteWorld(String worldId, boolean favorite) {
        if (favorite) {
            this.favoriteWorldIds.add(worldId);
        } else {
            this.favoriteWorldIds.remove(worldId);
        }
        this.saveFavoriteWorlds();
    }

    // A missing file leaves the set untouched. The set is cleared only after a successful read, so
    // a failed read keeps the current ids, and a null result leaves it empty. Exceptions are
    // swallowed without logging.
    public void loadFavoriteWorlds() {
        if (this.favoriteWorldsFile.exists()) {
            try {
                Set set = (Set) ResourceLoader.fromFile(this.favoriteWorldsFile).read(new TypeToken<Set<String>>(){}.getType());
                this.favoriteWorldIds.clear();
                if (set != null) {
                    this.favoriteWorldIds.addAll(set);
                }
            } catch (Exception e) {
            }
        }
    }

    // Creates the parent directory before writing. The resolved path always has a parent.
    public void saveFavoriteWorlds() {
        this.favoriteWorldsFile.getParentFile().mkdirs();
        ResourceLoader.fromFile(this.favoriteWorldsFile).openWriter().write(this.favoriteWorldIds);
    }

    // Returns 120 in InputScreen or InjectedScreen. Otherwise it returns inactiveFps when the
    // enabled unfocused or idle check holds, and -1 in every other case.
    public int getInactiveFps() {
        if (this.isInMenuScreen()) {
            return 120;
        } else if (((Builder) this.config).idleMinutes != 0 || ((Builder) this.config).idleSeconds != 0) {
            // 131073 is GLFW_FOCUSED
            boolean unfocused = GLFW.glfwGetWindowAttrib(class_310.method_1551().method_22683().method_4490(), 131073) == 0 &&
                ((Builder) this.config).limitWhenUnfocused;
            // Idle means more than idleMinutes * 60 + idleSeconds seconds have passed since
            // lastActivityTime. For example, with 5 and 0, 301 seconds counts as idle but 300 does
            // not.
            boolean idle = ((Builder) this.config).limitWhenIdle && TaskScheduler.getSeconds() - ((Builder) this.config).lastActivityTime >
                ((Builder) this.config).idleMinutes * 60L + (long) ((Builder) this.config).idleSeconds;
            return unfocused || idle ? ((Builder) this.config).inactiveFps : -1;
        } else {
            return -1;
        }
    }

    @NotNull
    public PlayerListTracker getFileManager() {
        return this.fileManager;
    }

    @NotNull
    public ProfileService getBanService() {
        return this.banService;
    }

    @NotNull
    public CosmeticOverlay getSettingsService() {
        return this.settingsService;
    }

    public float getBackgroundRadius(float size) {
        return Math.min(size / 2.0F, ((Builder) this.config).backgroundRadius);
    }

    // Caps any radius at half of size. For example, a radius of 10 with a size of 8 gives 4.
    public float clampRadius(float radius, float size) {
        return Math.min(size / 2.0F, radius);
    }

    public TaskScheduler getScheduler() {
        return this.scheduler;
    }

    // Checks client.field_1755 from class_310.method_1551() against the two screen types that
    // getInactiveFps treats as menus.
    private boolean isInMenuScreen() {
        return class_310.method_1551().field_1755 instanceof InputScreen || class_310.method_1551().field_1755 instanceof InjectedScreen;
    }

}
