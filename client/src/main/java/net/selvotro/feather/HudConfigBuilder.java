/*
 * Converts a JSON object of per-module settings into this program's ModuleConfig objects, keyed by
 * ModuleType. buildConfigs calls register once for each known source key. register skips keys with
 * no section. Otherwise it builds a default config through SettingFactory, reads the enabled flag,
 * and passes the config, the module section and that section's "options" subsection to a mapping
 * lambda. Most lambdas share applyCommonSettings for anchor, offsets, scale and background, and
 * most reads pass the config's current value as the fallback, so absent keys leave defaults in
 * place. registerItemTracker runs last because it merges into the INVENTORY config that an earlier
 * registration may already have put in the shared configs map.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;
import net.selvotro.feather.AnimationsModule.AnimationsConfig;
import net.selvotro.feather.AnimationsModule.AnimationsConfig.HurtAnimationMode;
import net.selvotro.feather.ArmorStatusModule.ArmorStatusConfig;
import net.selvotro.feather.ArmorStatusModule.ArmorStatusConfig.DamageDisplayType;
import net.selvotro.feather.ArmorStatusModule.ArmorStatusConfig.ListMode;
import net.selvotro.feather.ArmorStatusModule.ArmorStatusConfig.TextAlignment;
import net.selvotro.feather.AttackStrengthState.AttackIndicatorConfig;
import net.selvotro.feather.BlockOutlineConfig.ShapeMode;
import net.selvotro.feather.CoordinatesModule.CoordinatesConfig;
import net.selvotro.feather.CrosshairModule.CrosshairSettings.CrosshairType;
import net.selvotro.feather.CustomChatModule.CustomChatSettings;
import net.selvotro.feather.HitboxModule.HitboxConfig;
import net.selvotro.feather.HorseStatsModule.HorseStatsConfig;
import net.selvotro.feather.KeystrokesModule.KeystrokesConfig;
import net.selvotro.feather.KeystrokesModule.KeystrokesConfig.AnimType;
import net.selvotro.feather.KeystrokesModule.KeystrokesConfig.CPSDisplayMode;
import net.selvotro.feather.NametagsModule.NametagsSettings;
import net.selvotro.feather.PackDisplayModule.PackDisplayConfig;
import net.selvotro.feather.ReachDisplayModule.ReachDisplayConfig;
import net.selvotro.feather.SaturationHud.SaturationConfig;
import net.selvotro.feather.ScoreboardModule.ScoreboardConfig;
import net.selvotro.feather.ScreenshotModule.ScreenshotConfig;
import net.selvotro.feather.SpeedMeterModule.SpeedMeterConfig;
import net.selvotro.feather.TeamTracker.TeamTrackerConfig;
import net.selvotro.feather.WaypointsModule.WaypointsConfig;
import net.selvotro.feather.WeatherChangerModule.WeatherChangerSettings.WeatherMode;

public final class HudConfigBuilder {

    /**
     * Base potion names. toPotionKey tests a path against this list after removing "long_" and
     * "strong_", so "long_swiftness" and "strong_healing" both match.
     */
    private static final List<String> POTION_TYPES = List.of(
            "water", "mundane", "thick", "awkward", "night_vision", "invisibility", "leaping",
            "fire_resistance", "swiftness", "slowness", "turtle_master", "water_breathing",
            "healing", "harming", "poison", "regeneration", "strength", "weakness", "luck",
            "slow_falling", "wind_charged", "weaving", "oozing", "infested");

    /**
     * Root settings wrapper. Each top-level key is one module section, read by register and
     * registerItemTracker.
     */
    private final JsonSettings modules;
    /**
     * Filled as buildConfigs runs. Each register call puts at most one entry, and a later put for
     * the same type replaces the earlier one. The map itself is returned, not a copy.
     */
    private final Map<ModuleType, ModuleConfig> configs = new EnumMap<>(ModuleType.class);

    public HudConfigBuilder(JsonObject modules) {
        // Only wraps the object; nothing is read until buildConfigs runs.
        this.modules = JsonSettings.forLunar(modules);
    }

    /**
     * Registrations run in the order written. A source key with no section adds no map entry, so
     * the result holds only the modules the input mentions.
     */
    public Map<ModuleType, ModuleConfig> buildConfigs() {
        register("FPS", ModuleType.FPS, FpsModule.FpsSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.position);
            // Lambdas that set a field only from options keep the default when the key is absent,
            // because the fallback is the field's current value.
            config.reversed = options.getBoolean("reverseOrder", config.reversed);
        });
        register("CPS", ModuleType.CPS, CpsModule.CpsSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.display);
            config.showText = options.getBoolean("showCPSText", config.showText);
            // "rightClick" picks which mouse button this CPS display follows; absent keeps the
            // default.
            config.right = options.getBoolean("rightClick", config.right);
            config.lineColor = options.getChromaColor("lineColor", config.lineColor);
        });
        register("KEYSTROKES", ModuleType.KEYSTROKES, KeystrokesConfig.class, (config, module, options) -> {
            applyCommonSettings(module, config.backgroundStyle);
            applyKeyStrokeSettings(config, options);
        });
        register("COORDINATES", ModuleType.COORDINATES, CoordinatesConfig.class, (config, module, options) -> {
            applyCommonSettings(module, config.background);
            config.showCoordDecimals = options.getBoolean("decimalCoordinates", config.showCoordDecimals);
            // Both keysColor and valuesColor read the one "textColor" key, so they become equal
            // when it is present and keep separate defaults when it is absent.
            config.keysColor = options.getChromaColor("textColor", config.keysColor);
            config.valuesColor = options.getChromaColor("textColor", config.valuesColor);
            config.textShadow = options.getBoolean("textShadow", config.textShadow);
        });
        register("ARMORSTATUS", ModuleType.ARMOR_STATUS, ArmorStatusConfig.class, (config, module, options) -> {
            applyCommonSettings(module, config.position);
            applyArmorStatusSettings(config, module, options);
        });
        register("REACH_DISPLAY", ModuleType.REACH_DISPLAY, ReachDisplayConfig.class, (config, module, options) ->
                applyCommonSettings(module, config.anchor));
        register("COMBO", ModuleType.COMBO_DISPLAY, ComboDisplayModule.ComboDisplaySettings.class, (config, module, options) ->
                applyCommonSettings(module, config.anchor));
        register("POTION_EFFECTS", ModuleType.POTION_EFFECTS, PotionEffectsModule.PotionEffectsSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.featherHud);
            config.showAmplifier = options.getBoolean("showAmplifier", config.showAmplifier);
            config.effectNameColor = options.getChromaColor("textColor", config.effectNameColor);
            config.durationColor = options.getChromaColor("textColor", config.durationColor);
            config.textShadow = options.getBoolean("textShadow", config.textShadow);
        });
        register("SCOREBOARD", ModuleType.SCOREBOARD, ScoreboardConfig.class, (config, module, options) -> {
            applyCommonSettings(module, config.background);
            config.showNumbers = options.getBoolean("numbers", config.showNumbers);
            // The source "headerColor" maps onto titleBackgroundColor and is read with getColor
            // rather than getChromaColor.
            config.titleBackgroundColor = options.getColor("headerColor", config.titleBackgroundColor);
            config.textColor = options.getChromaColor("textColor", config.textColor);
            config.textShadow = options.getBoolean("textShadow", config.textShadow);
        });
        register("MOMENTUM", ModuleType.SPEED_METER, SpeedMeterConfig.class, (config, module, options) ->
                applyCommonSettings(module, config.anchor));
        register("WAILA", ModuleType.BLOCK_INDICATOR, BlockIndicatorModule.BlockIndicatorSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.position);
            // The source's "showBreakTime" flag drives showBlockBreakingPercentage.
            config.showBlockBreakingPercentage = options.getBoolean("showBreakTime", config.showBlockBreakingPercentage);
        });
        register("TAB", ModuleType.TABLIST, TablistModule.TablistSettings.class, (config, module, options) ->
                config.backgroundColor = options.getColor("backgroundColor", config.backgroundColor));
        register("NAMETAG", ModuleType.NAMETAGS, NametagsSettings.class, (config, module, options) -> {
            // Nametags have no anchored position, so applyCommonSettings is not called. Shadow
            // comes from "nametagShadow", not "textShadow".
            config.textShadow = options.getBoolean("nametagShadow", config.textShadow);
            config.background = options.getBoolean("background", config.background);
            config.backgroundColor = options.getColor("backgroundColor", config.backgroundColor);
            config.border = options.getBoolean("border", config.border);
            config.borderColor = options.getChromaColor("borderColor", config.borderColor);
        });
        register("DIRECTION_HUD", ModuleType.DIRECTION, DirectionModule.DirectionSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.hudElement);
            config.shadow = options.getBoolean("textShadow", config.shadow);
            config.directionColor = options.getChromaColor("directionColor", config.directionColor);
            config.markerColor = options.getColor("markerColor", config.markerColor);
            config.backgroundColor = options.getColor("backgroundColor", config.backgroundColor);
            // Width is clamped to 50..300, so a source value of 400 becomes 300.
            config.width = options.getInt("width", config.width, 50, 300);
        });
        register("CLOCK", ModuleType.TIME, TimeModule.Settings.class, (config, module, options) -> {
            applyCommonSettings(module, config.size);
            config.timeColor = options.getChromaColor("textColor", config.timeColor);
            config.worldTimeColor = options.getChromaColor("textColor", config.worldTimeColor);
            config.textShadow = options.getBoolean("textShadow", config.textShadow);
        });
        register("ITEM_COUNTER", ModuleType.ITEM_COUNTER, ItemCounterModule.ItemCounterSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.background);
            applyItemCounterSettings(config, module, options);
        });
        register("HORSE_STATS", ModuleType.HORSES, HorseStatsConfig.class, (config, module, options) ->
                applyCommonSettings(module, config.cursorStats));
        register("STOPWATCH", ModuleType.STOPWATCH, StopwatchModule.StopwatchSettings.class, (config, module, options) ->
                applyCommonSettings(module, config.position));
        register("SERVER_ADDRESS", ModuleType.SERVER_ADDRESS, ServerAddressModule.ServerAddressSettings.class, (config, module, options) ->
                applyCommonSettings(module, config.backgroundStyle));
        register("PLAYTIME", ModuleType.PLAYTIME, PlaytimeModule.PlaytimeSettings.class, (config, module, options) ->
                applyCommonSettings(module, config.hudPosition));
        register("MEMORY", ModuleType.SYSTEM_RESOURCES, SystemResourcesModule.Config.class, (config, module, options) -> {
            applyCommonSettings(module, config.size);
            config.keysColor = options.getChromaColor("textColor", config.keysColor);
            config.valuesColor = options.getChromaColor("textColor", config.valuesColor);
            config.textShadow = options.getBoolean("textShadow", config.textShadow);
        });
        // Registrations without a mapping copy only the enabled flag; every other field keeps the
        // factory default.
        register("TNT_COUNTDOWN", ModuleType.TNT_TIMER, TntTimerModule.TntTimerSettings.class);
        register("PACK_DISPLAY", ModuleType.PACK_DISPLAY, PackDisplayConfig.class, (config, module, options) -> {
            applyCommonSettings(module, config.hudPosition);
            config.titleColor = options.getChromaColor("textColor", config.titleColor);
            config.titleShadow = options.getBoolean("textShadow", config.titleShadow);
        });
        register("BOSSBAR", ModuleType.BOSS_BAR, BossBarModule.BossBarSettings.class, (config, module, options) -> {
            applyCommonSettings(module, config.position);
            config.textColor = options.getChromaColor("textColor", config.textColor);
            config.textShadow = options.getBoolean("textShadow", config.textShadow);
        });
        register("TITLES", ModuleType.TITLE_TWEAKER, TitleTweakerModule.TitleTweakerSettings.class, (config, module, options) -> {
            // The title settings keep their position as a HudLayout, so it is copied across and back.
            AnchoredPosition titlePosition = new AnchoredPosition();
            titlePosition.enabled = config.titleDisplay.enabled;
            // The HudLayout values go into a temporary AnchoredPosition first, so that
            // applyCommonSettings, which accepts only AnchoredPosition, can edit them.
            titlePosition.setAnchorWithScale(config.titleDisplay.anchor, config.titleDisplay.relativeX, config.titleDisplay.relativeY, config.titleDisplay.scale);
            applyCommonSettings(module, titlePosition);
            config.titleDisplay.enabled = titlePosition.enabled;
            // Writes the edited values back. Without this step the changes made by
            // applyCommonSettings would stay on the temporary object.
            config.titleDisplay.setAnchorAndScale(titlePosition.anchor, titlePosition.relativeX, titlePosition.relativeY, titlePosition.scale);
        });
        register("PING", ModuleType.PING, PingModule.PingSettings.class, (config, module, options) -> {
            // Position data sits in the nested "PING_HUD" section, not the module root. The
            // options passed to the lambda go unused here, and the color is read from PING_HUD's
            // own options.
            applyCommonSettings(module.getSection("PING_HUD"), config.hudEnabled);
            JsonSettings pingOptions = module.getSection("PING_HUD").getSection("options");
            config.hudEnabled.textColor = pingOptions.getChromaColor("pingTextColor", config.hudEnabled.textColor);
            // Inverted flag: the fallback is the negation, so an absent key leaves dynamicColor as
            // it was. Example: dynamicColor true gives fallback false, and !false gives true
            // again. "overridePingTextColor": true sets dynamicColor to false.
            config.dynamicColor = !pingOptions.getBoolean("overridePingTextColor", !config.dynamicColor);
        });
        register("SATURATION", ModuleType.SATURATION, SaturationConfig.class, (config, module, options) ->
                applyCommonSettings(module.getSection("SATURATION_HUD_CHILD"), config.saturationHud));
        register("TOTEM_COUNTER", ModuleType.TOTEM, TotemModule.TotemSettings.class);
        register("TOGGLE_SNEAK", ModuleType.TOGGLE_SPRINT, ToggleSprintModule.Settings.class, (config, module, options) -> {
            // HUD position comes from the child section, while the toggles come from the module's
            // own options. flyBoostAmount is clamped to 1..8.
            applyCommonSettings(module.getSection("TOGGLE_SNEAK_HUD_CHILD"), config.hudSettings);
            config.toggleSprint = options.getBoolean("toggleSprint", config.toggleSprint);
            config.toggleSneak = options.getBoolean("toggleSneak", config.toggleSneak);
            config.flyBoostToggle = options.getBoolean("flyBoost", config.flyBoostToggle);
            config.flyBoostAmount = options.getInt("flyBoostAmount", config.flyBoostAmount, 1, 8);
        });
        // The crosshair mapping needs the whole module section, because its data lives in child
        // sections such as "CROSSHAIR_NORMAL".
        register("CROSSHAIR", ModuleType.CROSSHAIR, CrosshairModule.CrosshairSettings.class, HudConfigBuilder::applyCrosshairSettings);
        register("ZOOM", ModuleType.ZOOM, ZoomModule.ZoomSettings.class, (config, module, options) -> {
            config.smoothZoom = options.getBoolean("smoothZoom", config.smoothZoom);
            config.smoothMovement = options.getBoolean("smoothCamera", config.smoothMovement);
            // The zoom settings keep their key as a KeyCombination, so the combo is copied across.
            KeyCombo zoomKey = KeyNameParser.parseKey(options.getString("zoomKeybind", ""), config.keyZoom == null ? null : new KeyCombo(config.keyZoom.getKeys()));
            // A null parse result clears keyZoom. Otherwise the combo's keys are copied into a new
            // KeyCombination.
            config.keyZoom = zoomKey == null ? null : new KeyCombination(zoomKey.getKeys());
        });
        // Lighting, FOV, fog, motion blur and item physics take only their enabled flag.
        register("LIGHTING", ModuleType.BRIGHTNESS, BrightnessModule.BrightnessSettings.class);
        register("FOV", ModuleType.FOV_CHANGER, FovChangerModule.Settings.class);
        register("FOG", ModuleType.CUSTOM_FOG, CustomFogModule.CustomFogSettings.class);
        register("MOTION_BLUR", ModuleType.MOTION_BLUR, MotionBlurModule.Settings.class);
        register("ITEM_PHYSICS", ModuleType.ITEM_PHYSIC, ItemPhysicModule.ItemPhysicSettings.class);
        register("BLOCK_OUTLINE", ModuleType.BLOCK_OVERLAY, BlockOutlineConfig.class, (config, module, options) ->
                applyBlockOutlineSettings(config, options));
        register("SNAPLOOK", ModuleType.SNAPLOOK, SnapLookModule.SnapLookSettings.class);
        register("NICK_HIDER", ModuleType.NICK_HIDER, NickHider.NickHiderSettings.class, (config, module, options) -> {
            // Each name-hiding flag is read on its own; absent keys keep defaults.
            config.hideOwnName = options.getBoolean("hideOwnName", config.hideOwnName);
            config.hideOtherNames = options.getBoolean("hideOtherNames", config.hideOtherNames);
        });
        register("HYPIXEL_MOD", ModuleType.HYPIXEL, HypixelModule.HypixelConfig.class, (config, module, options) -> {
            config.autoGGEnabled = options.getBoolean("autoGG", config.autoGGEnabled);
            config.antiGGEnabled = options.getBoolean("antiGG", config.antiGGEnabled);
            config.levelHeadEnabled = options.getBoolean("levelHead", config.levelHeadEnabled);
            config.autoFriendEnabled = options.getBoolean("autoFriend", config.autoFriendEnabled);
        });
        register("ATTACK_INDICATOR", ModuleType.ATTACK_INDICATOR, AttackIndicatorConfig.class);
        register("SCREENSHOT", ModuleType.SCREENSHOT, ScreenshotConfig.class);
        // Only the real-time flag is mapped; other time-changer fields stay at defaults.
        register("TIME_CHANGER", ModuleType.TIME_CHANGER, TimeChanger.TimeChangerSettings.class, (config, module, options) ->
                config.useRealWorldTime = options.getBoolean("useRealTime", config.useRealWorldTime));
        register("WEATHER_CHANGER", ModuleType.WEATHER_CHANGER, WeatherChangerModule.WeatherChangerSettings.class, (config, module, options) ->
                applyWeatherSettings(config, options));
        // The source uses a 0..10 slider; convert to and from the -0.5..0.5 range (hue: 0..360).
        register("COLOR_SATURATION", ModuleType.COLOR_SATURATION, ColorSaturationModule.ColorSaturationSettings.class, (config, module, options) -> {
            // The source slider is 0..10 and the stored range is -0.5..0.5. The fallback converts
            // the stored value back to slider units: 0.2 becomes 0.2*10+5 = 7, which returns 0.2.
            // A source value of 3 gives (3-5)/10 = -0.2.
            config.saturation = (options.getClampedDouble("colorSaturationSaturation", config.saturation * 10 + 5, 0, 10) - 5) / 10;
            config.brightness = (options.getClampedDouble("colorSaturationBrightness", config.brightness * 10 + 5, 0, 10) - 5) / 10;
            config.contrast = (options.getClampedDouble("colorSaturationContrast", config.contrast * 10 + 5, 0, 10) - 5) / 10;
            // Hue uses a different scale: slider 0..10 times 36 gives 0..360, so 5 becomes 180.
            // The fallback divides by 36 to round-trip.
            config.hue = options.getClampedDouble("colorSaturationHue", config.hue / 36, 0, 10) * 36;
        });
        register("SHULKER_PREVIEW", ModuleType.SHULKER_TOOLTIPS, ShulkerTooltipModule.Settings.class);
        register("UHC_OVERLAY", ModuleType.UHC_OVERLAY, UhCoverlayModule.Settings.class);
        register("WAYPOINTS", ModuleType.WAYPOINTS, WaypointsConfig.class);
        register("SCROLLABLE_TOOLTIPS", ModuleType.TOOLTIPS, TooltipModule.TooltipSettings.class);
        register("AUTO_TEXT_HOTKEY", ModuleType.AUTO_TEXT, AutoTextModule.Settings.class);
        register("TEAM_VIEW", ModuleType.TEAM_TRACKER, TeamTrackerConfig.class);
        register("INVENTORY_MOD", ModuleType.INVENTORY, InventoryModule.InventorySettings.class, (config, module, options) ->
                applyInventorySettings(config, module));
        register("GUI_SCALE", ModuleType.UI_SCALING, UiScalingModule.UiScalingSettings.class, (config, module, options) -> {
            // containerScale is changed only when "inventoryScale" exists. In that case the
            // override flag is also turned on and the scale is clamped to 1..5.
            if (options.hasValue("inventoryScale")) {
                config.overrideContainerScale = true;
                config.containerScale = options.getClampedDouble("inventoryScale", config.containerScale, 1, 5);
            }
        });
        register("HURT_CAM", ModuleType.ANIMATIONS, AnimationsConfig.class, (config, module, options) -> {
            // "disableHurtCam" wins. Only when it is false or absent does a present
            // "hurtShakingIntensity" switch to CUSTOM with a multiplier clamped to 0..2. With
            // neither key, the mode stays at its default.
            if (options.getBoolean("disableHurtCam", false)) {
                config.hurtAnimationMode = HurtAnimationMode.OFF;
            } else if (options.hasValue("hurtShakingIntensity")) {
                config.hurtAnimationMode = HurtAnimationMode.CUSTOM;
                config.hurtMultiplier = options.getClampedDouble("hurtShakingIntensity", config.hurtMultiplier, 0, 2);
            }
        });
        // Tier tags, glint, hitbox, chat and F3 take only their enabled flag.
        register("TIER_TAGGER", ModuleType.TIER_TAGGER, TierTagger.TierTaggerSettings.class);
        register("GLINT_COLORIZER", ModuleType.GLINT, GlintModule.Settings.class);
        register("HITBOX", ModuleType.HITBOX, HitboxConfig.class);
        register("CHAT", ModuleType.CUSTOM_CHAT, CustomChatSettings.class);
        register("F3_DISPLAY", ModuleType.CUSTOM_F3, CustomF3Module.CustomF3Settings.class);
        // Must come after the INVENTORY_MOD registration, because it reads and extends that config
        // or creates one if INVENTORY_MOD was absent.
        registerItemTracker();
        // The same map instance held in configs.
        return configs;
    }

    private <C extends ModuleConfig> void register(String lunar, ModuleType type, Class<C> configClass) {
        // An empty mapping, so only the shared steps in the four-argument register run.
        register(lunar, type, configClass, (config, module, options) -> {});
    }

    private <C extends ModuleConfig> void register(String lunar, ModuleType type, Class<C> configClass, ConfigMapping<C> mapping) {
        // hasObject gates the whole module: a missing key, or one whose value is not an object,
        // creates no config and no map entry.
        if (!modules.hasObject(lunar)) {
            return;
        }

        JsonSettings module = modules.getSection(lunar);
        // A new default config each call. The mapping lambda edits this instance before it is
        // stored.
        C config = SettingFactory.INSTANCE.create(configClass, null, null).parse();
        // "enabled" takes priority over "enabledToggle", which in turn falls back to the factory
        // default. Example: only {"enabledToggle": true} gives true; {"enabled": false,
        // "enabledToggle": true} gives false.
        config.enabled = module.getBoolean("enabled", module.getBoolean("enabledToggle", config.enabled));
        // Lambdas receive both the module section, for child sections, and its "options"
        // subsection, for plain values.
        mapping.apply(config, module, module.getSection("options"));
        // Stored only after mapping, so a mapping that throws leaves no entry for this type.
        configs.put(type, config);
    }

    private static void applyCommonSettings(JsonSettings module, AnchoredPosition config) {
        // An empty section changes nothing, not even enabled. This matters for optional child
        // sections.
        if (module.getJson().entrySet().isEmpty()) {
            return;
        }

        // Unlike most reads, the fallback is true rather than the current value, so a non-empty
        // section without "enabled" turns the element on.
        config.enabled = module.getBoolean("enabled", true);
        // An absent "position" yields "", which parsePosition maps to the current anchor.
        config.anchor = parsePosition(module.getString("position", ""), config.anchor);
        // When "position" is present, a missing "x" or "y" resets that offset to 0 instead of
        // keeping the old value. Without "position", the old offsets are kept.
        config.relativeX = module.getDouble("x", module.hasValue("position") ? 0 : config.relativeX);
        config.relativeY = module.getDouble("y", module.hasValue("position") ? 0 : config.relativeY);

        JsonSettings options = module.getSection("options");
        // Scale is clamped to 0.1..10.0, so 0 becomes 0.1 and 25 becomes 10.0.
        config.scale = options.getClampedDouble("scale", config.scale, 0.1, 10.0);
        // The two instanceof tests are exclusive, so a config matching the first never reaches the
        // second branch. Other AnchoredPosition types get only enabled, anchor, offsets and scale.
        if (config instanceof HudBackgroundConfig simple) {
            if (options.hasValue("brackets") || options.hasValue("background")) {
                // Runs only when one of the keys exists, so the mode is left alone otherwise.
                // "brackets" true wins. Otherwise "background" decides, with the fallback keeping
                // BACKGROUND if it was already set; else JUST_TEXT. Example: {"background": false}
                // gives JUST_TEXT.
                simple.displayMode = options.getBoolean("brackets", false)
                        ? DisplayMode.BRACKETS
                        : options.getBoolean("background", simple.displayMode == DisplayMode.BACKGROUND)
                        ? DisplayMode.BACKGROUND
                        : DisplayMode.JUST_TEXT;
            }
            simple.backgroundColor = options.getColor("backgroundColor", simple.backgroundColor);
            if (options.hasValue("staticBackgroundWidth") || options.hasValue("staticBackgroundHeight")) {
                // STATIC when either flag is true; DYNAMIC only when both are false or absent.
                simple.backgroundType = !options.getBoolean("staticBackgroundWidth", false) && !options.getBoolean("staticBackgroundHeight", false)
                        ? PlacementMode.DYNAMIC
                        : PlacementMode.STATIC;
            }
            // Width is clamped to 40..70 and height to 10..25.
            simple.backgroundWidth = options.getInt("backgroundWidth", simple.backgroundWidth, 40, 70);
            simple.backgroundHeight = options.getInt("backgroundHeight", simple.backgroundHeight, 10, 25);
            simple.border = options.getBoolean("border", simple.border);
            simple.borderColor = options.getColor("borderColor", simple.borderColor);
            // The source stores half of the internal thickness. The fallback is halved and the
            // result doubled, so an absent key round-trips: 1.0 becomes 0.5 and back to 1.0. A
            // source value of 0.75 gives 1.5. The clamp to 0.1..2.0 applies after doubling.
            simple.borderThickness = MathUtils.clampDouble(options.getDouble("borderThickness", simple.borderThickness / 2.0) * 2.0, 0.1, 2.0);
            simple.textColor = options.getChromaColor("textColor", simple.textColor);
            simple.textShadow = options.getBoolean("textShadow", simple.textShadow);
        } else if (config instanceof BackgroundConfig styled) {
            styled.background = options.getBoolean("background", styled.background);
            styled.backgroundColor = options.getColor("backgroundColor", styled.backgroundColor);
            styled.border = options.getBoolean("border", styled.border);
            styled.borderColor = options.getColor("borderColor", styled.borderColor);
            styled.borderThickness = MathUtils.clampDouble(options.getDouble("borderThickness", styled.borderThickness / 2.0) * 2.0, 0.1, 2.0);
        }
    }

    private static Anchor parsePosition(String position, Anchor fallback) {
        // Underscores are removed and the text is lowercased, so "TOP_LEFT", "topLeft" and
        // "top_left" all become "topleft".
        return switch (position.replace("_", "").toLowerCase(Locale.ROOT)) {
            case "topleft" -> Anchor.TOP_LEFT;
            case "topcenter" -> Anchor.TOP_CENTER;
            case "topright" -> Anchor.TOP_RIGHT;
            case "middleleft", "centerleft" -> Anchor.CENTER_LEFT;
            case "middleright", "centerright" -> Anchor.CENTER_RIGHT;
            case "bottomleft" -> Anchor.BOTTOM_LEFT;
            // Several spellings collapse to BOTTOM_CENTER. Any unlisted text, such as "center" or
            // "", returns the fallback unchanged.
            case "bottomcenter", "bottomcenterr", "bottomcenterright", "bottomcenterleft" -> Anchor.BOTTOM_CENTER;
            case "bottomright" -> Anchor.BOTTOM_RIGHT;
            default -> fallback;
        };
    }

    private static void applyKeyStrokeSettings(KeystrokesConfig config, JsonSettings options) {
        if (options.hasValue("animate")) {
            // Runs before the fadeTime step because the chosen animType decides which key that
            // step reads.
            config.animType = options.getBoolean("animate", false) ? AnimType.FILL : AnimType.FADE;
        }
        // With FILL, "duration" is in seconds: it is multiplied by 1000 and clamped to 0..1000, so
        // 0.25 becomes 250. The fallback divides by 1000 to round-trip. Otherwise "keyFadeDelay"
        // is read as-is, in the same 0..1000 range.
        config.fadeTime = config.animType == AnimType.FILL
                ? MathUtils.clampDouble(options.getDouble("duration", config.fadeTime / 1000.0) * 1000.0, 0, 1000)
                : options.getClampedDouble("keyFadeDelay", config.fadeTime, 0, 1000);
        if (options.hasValue("keyStrokesMovement") || options.hasValue("useArrows")) {
            // "keyStrokesMovement" false gives NONE whatever "useArrows" says. Otherwise ARROWS
            // when "useArrows" is true and NAMES when not.
            config.keysDisplayMode = !options.getBoolean("keyStrokesMovement", true)
                    ? KeystrokesConfig.DisplayMode.NONE
                    : options.getBoolean("useArrows", false)
                    ? KeystrokesConfig.DisplayMode.ARROWS
                    : KeystrokesConfig.DisplayMode.NAMES;
        }
        if (options.hasValue("keyStrokesClicks")) {
            // Clicks have only two states: NAMES when shown, NONE when hidden.
            config.clicksDisplayMode = options.getBoolean("keyStrokesClicks", true) ? KeystrokesConfig.DisplayMode.NAMES : KeystrokesConfig.DisplayMode.NONE;
        }
        if (options.hasValue("keyStrokesSpacebar")) {
            // The spacebar row uses ARROWS as its shown state.
            config.jumpDisplayMode = options.getBoolean("keyStrokesSpacebar", true) ? KeystrokesConfig.DisplayMode.ARROWS : KeystrokesConfig.DisplayMode.NONE;
        }
        if (options.hasValue("leftCPS") || options.hasValue("rightCPS")) {
            // Either CPS flag turns on WITH_CLICKS. The left and right flags are not told apart.
            config.cpsDisplayMode = !options.getBoolean("leftCPS", false) && !options.getBoolean("rightCPS", false)
                    ? CPSDisplayMode.NONE
                    : CPSDisplayMode.WITH_CLICKS;
        }
        // The source's "innerBorder" maps onto the background style's border.
        config.backgroundStyle.border = options.getBoolean("innerBorder", config.backgroundStyle.border);
        config.textColor = options.getChromaColor("textColor", config.textColor);
        config.textActiveColor = options.getChromaColor("textPressedColor", config.textActiveColor);
        config.textShadow = options.getBoolean("textShadow", config.textShadow);
        config.backgroundActiveColor = options.getColor("backgroundPressedColor", config.backgroundActiveColor);
        // Needs both keys present. The background counts as on when either color has nonzero
        // alpha. backgroundColor here is the value set by the applyCommonSettings call that runs
        // before this method in the KEYSTROKES mapping.
        if (options.hasValue("backgroundColor") && options.hasValue("backgroundPressedColor")) {
            config.backgroundStyle.background = config.backgroundStyle.backgroundColor.getAlpha() != 0 || config.backgroundActiveColor.getAlpha() != 0;
        }
    }

    private static void applyArmorStatusSettings(ArmorStatusConfig config, JsonSettings module, JsonSettings options) {
        config.showItemDamage = options.getBoolean("itemDamage", config.showItemDamage);
        config.showMaxDamage = options.getBoolean("maxDamage", config.showMaxDamage);
        config.enableItemName = options.getBoolean("itemName", config.enableItemName);
        config.showDamageOverlay = options.getBoolean("damageOverlay", config.showDamageOverlay);
        // Inverted flag read with a negated fallback, so an absent key keeps dynamicColor.
        config.dynamicColor = !options.getBoolean("staticDamageColors", !config.dynamicColor);
        // Runs after "itemDamage" is read, so "none" overrides it and hides damage. Unknown or
        // absent strings leave every field untouched.
        switch (options.getString("damageDisplay", "")) {
            case "percent" -> config.damageDisplayType = DamageDisplayType.PERCENT;
            case "value" -> config.damageDisplayType = DamageDisplayType.VALUE;
            case "none" -> config.showItemDamage = false;
        }
        // Only "horizontal" and "vertical" change listMode; any other value keeps the default.
        switch (options.getString("listMode", "")) {
            case "horizontal" -> config.listMode = ListMode.HORIZONTAL;
            case "vertical" -> config.listMode = ListMode.VERTICAL;
        }
        switch (options.getString("durabilityPosition", "")) {
            case "left" -> config.textAlignment = TextAlignment.LEFT;
            case "right" -> config.textAlignment = TextAlignment.RIGHT;
            case "top" -> config.textAlignment = TextAlignment.TOP;
            case "bottom" -> config.textAlignment = TextAlignment.BOTTOM;
        }
        config.textColor = options.getChromaColor("textColor", config.textColor);
        config.background = options.getBoolean("background", config.background);
        config.backgroundColor = options.getColor("backgroundColor", config.backgroundColor);
        config.border = options.getBoolean("border", config.border);
        config.borderColor = options.getColor("borderColor", config.borderColor);
        // Same half-scale conversion and 0.1..2.0 clamp as the shared border thickness.
        config.borderThickness = MathUtils.clampDouble(options.getDouble("borderThickness", config.borderThickness / 2.0) * 2.0, 0.1, 2.0);
        // Defaults to false, so when the flag is absent every piece's separate position ends up
        // disabled.
        boolean split = options.getBoolean("moveArmorIndividually", false);
        applyChildSettings(module, "ARMORSTATUS_HELMET_CHILD", config.helmetSplit, split);
        applyChildSettings(module, "ARMORSTATUS_CHESTPLATE_CHILD", config.chestplateSplit, split);
        applyChildSettings(module, "ARMORSTATUS_LEGGINGS_CHILD", config.leggingsSplit, split);
        applyChildSettings(module, "ARMORSTATUS_BOOTS_CHILD", config.bootsSplit, split);
        applyChildSettings(module, "ARMORSTATUS_HELD_ITEM_CHILD", config.mainhandSplit, split);
        // The held-item child's "enabled" drives two things: whether the item is shown at all,
        // and, combined with split, whether its separate position is used.
        config.showEquippedItem = module.getSection("ARMORSTATUS_HELD_ITEM_CHILD").getBoolean("enabled", config.showEquippedItem);
        applyChildSettings(module, "ARMORSTATUS_OFF_HAND_HELD_ITEM_CHILD", config.offhandSplit, split);
        config.showOffhandItem = module.getSection("ARMORSTATUS_OFF_HAND_HELD_ITEM_CHILD").getBoolean("enabled", config.showOffhandItem);
    }

    private static void applyChildSettings(JsonSettings parent, String name, AnchoredPosition config, boolean split) {
        // A missing child leaves its position fully untouched, including enabled.
        if (!parent.hasObject(name)) {
            return;
        }
        applyCommonSettings(parent.getSection(name), config);
        // Overwrites the enabled value set by applyCommonSettings. It is true only when split is
        // on and the child is enabled (default true). Example: split false always gives false.
        config.enabled = split && parent.getSection(name).getBoolean("enabled", true);
    }

    private static void applyBlockOutlineSettings(BlockOutlineConfig config, JsonSettings options) {
        config.showOutline = options.getBoolean("blockOutline", config.showOutline);
        config.outlineColor = options.getChromaColor("blockOutlineColor", config.outlineColor);
        // The source width is one tenth of the internal thickness. 2.5 becomes 25. The result is
        // rounded and clamped to 5..100, and the fallback divides by 10 to round-trip.
        config.outlineThickness = (int) Math.round(MathUtils.clampDouble(options.getDouble("blockOutlineWidth", config.outlineThickness / 10.0) * 10.0, 5.0, 100.0));
        config.fill = options.getBoolean("blockOverlay", config.fill);
        config.fillColor = options.getChromaColor("blockOverlayColor", config.fillColor);
        config.showSide = options.getBoolean("blockOutlineSide", config.showSide);
        if (options.hasValue("blockOutlineAccurate") || options.hasValue("blockOverlayAccurate")) {
            // DYNAMIC when either "accurate" flag is true; BOUNDS only when both are false or
            // absent.
            config.shapeMode = !options.getBoolean("blockOutlineAccurate", false) && !options.getBoolean("blockOverlayAccurate", false)
                    ? ShapeMode.BOUNDS
                    : ShapeMode.DYNAMIC;
        }
    }

    private static void applyWeatherSettings(WeatherChangerModule.WeatherChangerSettings config, JsonSettings options) {
        switch (options.getString("weatherMode", "")) {
            case "natural" -> config.weatherMode = WeatherMode.DEFAULT;
            case "clear" -> config.weatherMode = WeatherMode.CLEAR;
            // "rain" becomes THUNDER when "thunderStorm" is true, otherwise RAIN. Unknown or empty
            // modes leave weatherMode unchanged.
            case "rain" -> config.weatherMode = options.getBoolean("thunderStorm", false)
                    ? WeatherMode.THUNDER
                    : WeatherMode.RAIN;
        }
        config.fallingColor = options.getColor("rainColor", config.fallingColor);
    }

    private static void applyCrosshairSettings(CrosshairModule.CrosshairSettings config, JsonSettings module, JsonSettings options) {
        // Read before the early returns, so the F5 setting applies even without a CROSSHAIR_NORMAL
        // section. The negated fallback keeps the current value when the key is absent.
        config.removeCrosshairInPerspective = !options.getBoolean("showInF5", !config.removeCrosshairInPerspective);
        if (!module.hasObject("CROSSHAIR_NORMAL")) {
            return;
        }

        JsonSettings normal = module.getSection("CROSSHAIR_NORMAL").getSection("options");
        // An empty options object leaves every remaining crosshair field at its default.
        if (normal.getJson().entrySet().isEmpty()) {
            return;
        }
        // Only the simple crosshair mode can be mapped; custom pixel crosshairs are skipped.
        if (module.getSection("CROSSHAIR_NORMAL").hasValue("customCrosshair")
                && !"crosshairModeSimple".equals(normal.getString("crosshairMode", ""))) {
            return;
        }
        // An absent "crosshairMode" counts as simple here. Combined with the check above, a
        // section carrying "customCrosshair" needs the mode stated explicitly as simple.
        if (!"crosshairModeSimple".equals(normal.getString("crosshairMode", "crosshairModeSimple"))) {
            return;
        }

        config.differentReachable = false;
        // Thickness is set first, clamped to 1..50. The gap fallback and the cross gap formula
        // below both use this new value.
        config.thickness = normal.getInt("crosshairThickness", config.thickness, 1, 50);
        // The fallback inverts the cross size formula: size = (width*2+6)/3, so width =
        // (size*3-6)/2. Size 4 gives width 3, which maps back to 4. Clamped to 0..16.
        double width = normal.getClampedDouble("crosshairWidth", (config.size * 3.0 - 6.0) / 2.0, 0, 16);
        // The fallback inverts the cross gap formula: gap = g*2+thickness. Gap 5 with thickness 1
        // gives 2, and 2*2+1 = 5. Clamped to 0..8.
        double gap = normal.getClampedDouble("crosshairGap", (config.gap - config.thickness) / 2.0, 0, 8);
        // An unrecognised shape leaves type, size and gap unchanged, while the color and outline
        // settings below still apply.
        switch (normal.getString("crosshairShape", "cross")) {
            case "circle" -> {
                config.crosshairType = CrosshairType.CIRCLE;
                config.gap = 3;
                // The circle gap is fixed at 3 and its size comes from the source gap. Gap 2 gives
                // (4*2+3)/3 ≈ 3.67, which rounds to 4.
                config.size = (int) Math.round((4.0 * (gap / 2.0 + 1.0) + 3.0) / 3.0);
            }
            case "dot" -> {
                config.crosshairType = CrosshairType.SQUARE;
                // The dot maps to SQUARE with size derived from width. Width 3 gives (12+3)/3 = 5.
                config.size = (int) Math.round((width * 4.0 + 3.0) / 3.0);
            }
            case "arrow" -> {
                config.crosshairType = CrosshairType.ARROW;
                config.gap = 0;
                // The arrow size scales width by √2. Width 3 gives (3*1.414*2+6)/3 ≈ 4.83, which
                // rounds to 5; gap is 0.
                config.size = (int) Math.round((width * Math.sqrt(2.0) * 2.0 + 6.0) / 3.0);
            }
            case "cross" -> {
                config.crosshairType = CrosshairType.CROSS;
                config.size = (int) Math.round((width * 2.0 + 6.0) / 3.0);
                // Cross gap example: source gap 2 with thickness 1 gives 2*2+1 = 5.
                config.gap = (int) Math.round(gap * 2.0 + config.thickness);
            }
        }
        config.dot = normal.getBoolean("crosshairDot", config.dot);
        config.color = normal.getChromaColor("color", config.color);
        config.invertColor = normal.getBoolean("crosshairColorVanilla", config.invertColor);
        // The dot takes the main color unless "customDotColor" is true. It runs after color is
        // set, so it picks up the new main color.
        config.dotColor = normal.getBoolean("customDotColor", false)
                ? normal.getChromaColor("dotColor", config.dotColor)
                : config.color;
        config.outline = normal.getBoolean("crosshairOutline", config.outline);
        config.outlineColor = normal.getChromaColor("outlineColor", config.outlineColor);
        // The source outline is a quarter of the internal value. 0.5 becomes 2. The result is
        // rounded and clamped to 1..50.
        config.outlineThickness = (int) Math.round(MathUtils.clampDouble(normal.getDouble("outlineThickness", config.outlineThickness / 4.0) * 4.0, 1.0, 50.0));
        config.ignoreGuiScale = normal.getBoolean("customScale", config.ignoreGuiScale);
        config.disableBowZoom = !normal.getBoolean("crosshairDynamicBow", !config.disableBowZoom);

        JsonSettings friendly = module.getSection("CROSSHAIR_FRIENDLY");
        JsonSettings enemy = module.getSection("CROSSHAIR_ENEMY");
        // Ally/enemy coloring is on when either child is enabled. Both colors are still read, so
        // they take effect if the feature is enabled later.
        config.colorAllyEnemy = friendly.getBoolean("enabled", false) || enemy.getBoolean("enabled", false);
        config.allyColor = friendly.getSection("options").getColor("color", config.allyColor);
        config.enemyColor = enemy.getSection("options").getColor("color", config.enemyColor);
    }

    private static void applyInventorySettings(InventoryModule.InventorySettings config, JsonSettings module) {
        // Without an "INVENTORY_HUD" child, nothing beyond the enabled flag is mapped.
        if (!module.hasObject("INVENTORY_HUD")) {
            return;
        }

        JsonSettings hud = module.getSection("INVENTORY_HUD");
        applyCommonSettings(hud, config.inventoryHud);
        JsonSettings options = hud.getSection("options");
        // Replaces the scale applyCommonSettings just set. The source scale is relative to 0.35,
        // so 0.7 becomes 2.0, clamped to 0.1..10. When absent, the fallback times 0.35 divided by
        // 0.35 keeps the current value.
        config.inventoryHud.scale = MathUtils.clampDouble(options.getDouble("scale", config.inventoryHud.scale * 0.35) / 0.35, 0.1, 10.0);
        config.inventoryHudBackground = options.getBoolean("background", config.inventoryHudBackground);
        // Here "backgroundColor" is a boolean gate. The actual color comes from the "color" key,
        // read only when the gate is true.
        if (options.getBoolean("backgroundColor", false)) {
            config.inventoryHudBackgroundColor = options.getColor("color", config.inventoryHudBackgroundColor);
        }
        config.inventoryHudSlotBorder = options.getBoolean("grid", config.inventoryHudSlotBorder);
        config.inventoryHudSlotBorderColor = options.getColor("gridColor", config.inventoryHudSlotBorderColor);
    }

    private void registerItemTracker() {
        if (!modules.hasObject("ITEM_TRACKER")) {
            return;
        }

        // Reuses the INVENTORY config from INVENTORY_MOD if present; otherwise a default one is
        // created and stored so the tracker still has a home.
        InventoryModule.InventorySettings config = (InventoryModule.InventorySettings) configs.get(ModuleType.INVENTORY);
        if (config == null) {
            config = SettingFactory.INSTANCE.create(InventoryModule.InventorySettings.class, null, null).parse();
            configs.put(ModuleType.INVENTORY, config);
        }
        JsonSettings module = modules.getSection("ITEM_TRACKER");
        boolean enabled = module.getBoolean("enabled", true);
        // OR-assignment: an enabled tracker turns the inventory module on, but a disabled one
        // never turns off a module INVENTORY_MOD enabled.
        config.enabled |= enabled;
        applyCommonSettings(module, config.itemPickup);
        // Set explicitly because applyCommonSettings returns early for an empty section. This way
        // the popup always follows the tracker's flag.
        config.itemPickup.enabled = enabled;
        // Popup duration in seconds, clamped to 0.1..30.0.
        config.itemPickupRemovalDelay = module.getSection("options").getClampedDouble("popupDurationSec", config.itemPickupRemovalDelay, 0.1, 30.0);
    }

    private static void applyItemCounterSettings(ItemCounterModule.ItemCounterSettings config, JsonSettings module, JsonSettings options) {
        JsonElement tracked = options.getJson().get("itemCounterCountedItems");
        // A missing or non-array list leaves existing counters untouched, because storeCounters is
        // never reached.
        if (tracked == null || !tracked.isJsonArray()) {
            return;
        }

        // Grouped is the default, so counters get their own positions only when
        // "itemCounterGrouped" is false.
        boolean split = !options.getBoolean("itemCounterGrouped", true);
        List<HudSettingsEntry> counters = new ArrayList<>();
        for (JsonElement entryJson : tracked.getAsJsonArray()) {
            // Non-string entries are skipped silently.
            if (!entryJson.isJsonPrimitive() || !entryJson.getAsJsonPrimitive().isString()) {
                continue;
            }

            String lunarSlug = entryJson.getAsString();
            String slug = toPotionKey(lunarSlug);
            // The child key drops "minecraft:" and is uppercased: "minecraft:golden_apple" gives
            // "ITEM_COUNTER_GOLDEN_APPLE_CHILD". The key uses the raw slug, not the converted
            // potion key.
            JsonSettings child = module.getSection("ITEM_COUNTER_" + lunarSlug.replace("minecraft:", "").toUpperCase(Locale.ROOT) + "_CHILD");
            // A child marked disabled drops that counter. An absent flag counts as enabled.
            if (!child.getBoolean("enabled", true)) {
                continue;
            }

            AnchoredPosition position = new AnchoredPosition();
            // Each counter starts from a copy of the module position, so editing it never changes
            // config.background.
            position.copyFrom(config.background);
            // Only split counters read their own child position. Grouped ones keep the copied
            // module position.
            if (split) {
                applyCommonSettings(child, position);
            }
            // Color lookup order: the child's "textColor", then the module options' "textColor",
            // then a white ColorSetting.
            ColorSetting textColor = child.getSection("options").getChromaColor("textColor", options.getChromaColor("textColor", new ColorSetting(false, Color.WHITE)));
            // The split flag is stored with each entry, next to its own position.
            counters.add(new HudSettingsEntry(new ColorEntry(slug, textColor, split), position));
        }
        // Replaces the counters with this list. The list can be empty when every entry was
        // skipped.
        ExternalProfileImporter.storeCounters(config, counters);
    }

    // Maps potion slugs such as "x_splash" or "long_x" to the potion item key with its effect; other ids pass through.
    private static String toPotionKey(String lunar) {
        // The splash and lingering checks come first, so "long_swiftness_splash" becomes a splash
        // key whose name keeps "long_swiftness".
        class_2960 id = Identifiers.fromPath(lunar);
        String path = id.method_12832();
        if (path.endsWith("_splash")) {
            // "swiftness_splash" becomes "minecraft:splash_potion$", then the value of
            // method_12836, ":" and "swiftness". The suffix is cut by its length.
            return "minecraft:splash_potion$" + id.method_12836() + ":" + path.substring(0, path.length() - "_splash".length());
        }
        if (path.endsWith("_lingering")) {
            return "minecraft:lingering_potion$" + id.method_12836() + ":" + path.substring(0, path.length() - "_lingering".length());
        }
        // replace removes "long_" and "strong_" anywhere in the path, not only at the start. The
        // whole id, unstripped, is appended after "minecraft:potion$".
        if (POTION_TYPES.contains(path.replace("long_", "").replace("strong_", ""))) {
            return "minecraft:potion$" + id;
        }
        // Anything that is not a potion returns the id's own string form.
        return id.toString();
    }

    /**
     * The per-module mapping that register runs. It receives the fresh config, the module section
     * and that section's "options" subsection. It has a single abstract method, so the lambdas and
     * method references in buildConfigs fit it.
     */
    interface ConfigMapping<C extends ModuleConfig> {
        void apply(C config, JsonSettings module, JsonSettings options);
    }
}
