/*
 * Converts one imported JSON profile into a map from module type to module config. buildConfigs
 * runs one import step per module in a fixed order. Most steps go through parseModule: it skips
 * modules whose section object is missing, creates a default config, reads "enabled" and then runs
 * a per-module mapper. Mappers read values with the current config value as the fallback and share
 * the style helpers (resolveStyle, readColor, applyTextStyle, applyBackgroundStyle). Four grouped
 * steps at the end each merge several sections into one config. The result map is a field that
 * each build clears and refills.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The configs map is the only state that changes between calls.
 */
public final class ProfileModuleParser {

    /**
     * The whole profile is wrapped once. Module sections, the profile-wide default mode and the
     * shared style sections are all read from it.
     */
    private final JsonSettings profile;
    /**
     * EnumMap keeps entries in ModuleType declaration order, whatever order the imports ran in.
     * Each type gets at most one entry per build.
     */
    private final Map<ModuleType, ModuleConfig> configs = new EnumMap<>(ModuleType.class);

    public ProfileModuleParser(JsonObject profile) {
        // The profile object is only wrapped here. Nothing is parsed until buildConfigs runs.
        this.profile = JsonSettings.forBadlion(profile);
    }

    /**
     * Returns the configs field itself, not a copy. A later call clears and refills the same map,
     * so a map returned earlier changes too. Modules with no section in the profile get no entry.
     */
    public Map<ModuleType, ModuleConfig> buildConfigs() {
        // Without this clear, entries from an earlier build would stay for modules whose sections
        // have since been removed.
        configs.clear();

        parseModule("showFPS", ModuleType.FPS, FpsModule.FpsSettings.class, (target, source) -> {
            // The position holder takes the shared text and background style first. The module's
            // own keys below can then override single fields.
            applyTextStyle(source, target.position);
            target.reversed = source.getBoolean("reversed", target.reversed);
        });
        parseModule("showCPS", ModuleType.CPS, CpsModule.CpsSettings.class, (target, source) -> {
            applyTextStyle(source, target.display);
            // Any button other than "LMB" counts as the right button. A missing key falls back to
            // "LMB", so right becomes false.
            target.right = !"LMB".equals(source.getString("button", "LMB"));
            // The profile stores the inverse flag. So the fallback is inverted going in and the
            // result inverted coming out, which keeps the current value when the key is missing.
            target.showText = !source.getBoolean("removeCpsText", !target.showText);
            // Decimal display maps to one digit and no decimal to zero digits. The fallback is
            // false, not the current digit count.
            target.digits = source.getBoolean("showDecimal", false) ? 1 : 0;
            target.lineColor = source.getChromaColor("combinedSeparatorColor", target.lineColor);
        });
        parseModule("showTps", ModuleType.TPS, TpsModule.TpsSettings.class, (target, source) -> {
            applyTextStyle(source, target.textConfig);
            target.reversed = source.getBoolean("reversed", target.reversed);
            target.dynamicColor = source.getBoolean("colorOnLag", target.dynamicColor);
        });
        parseModule("showPing", ModuleType.PING, PingModule.PingSettings.class, (target, source) -> {
            applyTextStyle(source, target.hudEnabled);
            // Runs after applyTextStyle, so the module's own foregroundColor replaces the text
            // color chosen from the merged style.
            target.hudEnabled.textColor = source.getChromaColor("foregroundColor", target.hudEnabled.textColor);
        });
        parseModule("showDirection", ModuleType.DIRECTION, DirectionModule.DirectionSettings.class, (target, source) -> {
            target.directionColor = readColor(source, target.directionColor);
            target.shadow = resolveStyle(source).getBoolean("textShadow", target.shadow);
            target.backgroundColor = resolveStyle(source).getColor("backgroundColor", target.backgroundColor);
            // Must come after the background color read. When drawBackground is false, a fully
            // transparent color replaces whatever the style supplied. A missing key counts as true
            // and keeps it.
            if (!source.getBoolean("drawBackground", true)) target.backgroundColor = new Color(0, 0, 0, 0);
        });
        parseModule("coordinates", ModuleType.COORDINATES, CoordinatesModule.CoordinatesConfig.class, this::applyCoordinatesSettings);
        parseModule("armorStatus", ModuleType.ARMOR_STATUS, ArmorStatusModule.ArmorStatusConfig.class, this::applyArmorSettings);
        parseModule("keyStroke", ModuleType.KEYSTROKES, KeystrokesModule.KeystrokesConfig.class, this::applyKeystrokeSettings);
        parseModule("potionStatus", ModuleType.POTION_EFFECTS, PotionEffectsModule.PotionEffectsSettings.class, (target, source) -> {
            applyBackgroundStyle(source, target.featherHud);
            // getEnum maps the stored name onto CommonTermSource, keeping the current style as the
            // fallback.
            target.displayStyle = source.getEnum("potionStatusType", CommonTermSource.class, target.displayStyle);
            target.enableIconBlink = source.getBoolean("blinkingEnabled", target.enableIconBlink);
            // The blink start is taken as an int bounded to 1..60, with the current value as the
            // fallback.
            target.durationBlinkSeconds = source.getInt("startBlinkingAt", target.durationBlinkSeconds, 1, 60);
            target.durationShorthand = source.getBoolean("formattedDuration", target.durationShorthand);
            target.effectNameColor = source.getChromaColor("potionTextColor", target.effectNameColor);
            target.durationColor = source.getChromaColor("timeTextColor", target.durationColor);
            target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
        });
        parseModule("scoreboard", ModuleType.SCOREBOARD, ScoreboardModule.ScoreboardConfig.class, (target, source) -> {
            applyBackgroundStyle(source, target.background);
            target.showNumbers = source.getBoolean("showNumbers", target.showNumbers);
            target.titleBackgroundColor = source.getColor("topBackground", target.titleBackgroundColor);
            target.textColor = readColor(source, target.textColor);
            target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
            // roundedCorners is read from the merged style and stored inverted. A missing key
            // yields the current value unchanged.
            target.disableCornerRadius = !resolveStyle(source).getBoolean("roundedCorners", !target.disableCornerRadius);
        });
        parseModule("reachDisplay", ModuleType.REACH_DISPLAY, ReachDisplayModule.ReachDisplayConfig.class, (target, source) -> {
            applyTextStyle(source, target.anchor);
            target.renderNoHit = source.getBoolean("show0Blocks", target.renderNoHit);
            // The fallback here is true, not the current mode, so a module without "reversed"
            // always ends up with SUFFIX.
            target.labelMode = source.getBoolean("reversed", true) ? TermPosition.SUFFIX : TermPosition.PREFIX;
        });
        parseModule("comboCounter", ModuleType.COMBO_DISPLAY, ComboDisplayModule.ComboDisplaySettings.class, (target, source) -> applyTextStyle(source, target.anchor));
        parseModule("speedometer", ModuleType.SPEED_METER, SpeedMeterModule.SpeedMeterConfig.class, (target, source) -> applyTextStyle(source, target.anchor));
        parseModule("serverAddress", ModuleType.SERVER_ADDRESS, ServerAddressModule.ServerAddressSettings.class, (target, source) -> applyTextStyle(source, target.backgroundStyle));
        parseModule("uptime", ModuleType.PLAYTIME, PlaytimeModule.PlaytimeSettings.class, (target, source) -> {
            applyTextStyle(source, target.hudPosition);
            // Set unconditionally, whatever the profile holds, since no key is read for it.
            target.timeType = PlaytimeModule.TimeType.SINCE_LAUNCH;
        });
        parseModule("clock", ModuleType.TIME, TimeModule.Settings.class, (target, source) -> {
            applyBackgroundStyle(source, target.size);
            // A missing format24Hour key counts as false, so such profiles get the 12-hour format.
            target.timeFormat = source.getBoolean("format24Hour", false) ? TimeModule.Settings.TimeFormat.HOUR_24 : TimeModule.Settings.TimeFormat.HOUR_12;
            target.timeColor = readColor(source, target.timeColor);
            target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
        });
        parseModule("memoryDisplay", ModuleType.SYSTEM_RESOURCES, SystemResourcesModule.Config.class, (target, source) -> {
            applyBackgroundStyle(source, target.size);
            // These three flags are forced, whatever the profile holds. Only the RAM figure is
            // imported.
            target.showRam = true;
            target.showCpu = false;
            target.showGpu = false;
            // Any displayType other than "PERCENT" turns percent display off. A missing key counts
            // as "PERCENT".
            target.ramPercent = "PERCENT".equals(source.getString("displayType", "PERCENT"));
            target.keysColor = readColor(source, target.keysColor);
            target.valuesColor = readColor(source, target.valuesColor);
            target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
        });
        parseModule("resourcePackDisplay", ModuleType.PACK_DISPLAY, PackDisplayModule.PackDisplayConfig.class, (target, source) -> {
            applyBackgroundStyle(source, target.hudPosition);
            target.showIcon = source.getBoolean("showIcon", target.showIcon);
            target.showDescription = source.getBoolean("showDescription", target.showDescription);
            // Three-level fallback: the module's own titleFullReplaceColor first, then the text
            // color from the merged style, then the current value.
            target.titleColor = source.getChromaColor("titleFullReplaceColor", readColor(source, target.titleColor));
            target.descriptionColor = source.getChromaColor("descriptionFullReplaceColor", target.descriptionColor);
            // The module's top-level textShadow wins over the merged style's one. The description
            // shadow then copies whichever value was chosen.
            target.titleShadow = source.getBoolean("textShadow", resolveStyle(source).getBoolean("textShadow", target.titleShadow));
            target.descriptionShadow = target.titleShadow;
        });
        parseModule("stopwatch", ModuleType.STOPWATCH, StopwatchModule.StopwatchSettings.class, (target, source) -> applyTextStyle(source, target.position));
        parseModule("bossBar", ModuleType.BOSS_BAR, BossBarModule.BossBarSettings.class, (target, source) -> {
            target.textColor = readColor(source, target.textColor);
            target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
        });
        parseModule("blockInfo", ModuleType.BLOCK_INDICATOR, BlockIndicatorModule.BlockIndicatorSettings.class, (target, source) -> {
            applyBackgroundStyle(source, target.position);
            target.showBlockBreakingPercentage = source.getBoolean("showBreakTime", target.showBlockBreakingPercentage);
        });
        parseModule("itemCounter", ModuleType.ITEM_COUNTER, ItemCounterModule.ItemCounterSettings.class, this::applyItemCounterSettings);
        parseModule("itemTracker", ModuleType.INVENTORY, InventoryModule.InventorySettings.class, (target, source) -> {
            // The inventory overlay part is always switched off. Only item pickup logging comes
            // from the profile.
            target.inventoryHud.enabled = false;
            // This reads the same "enabled" key that parseModule already used for the module flag,
            // but with false as the fallback.
            target.itemPickup.enabled = source.getBoolean("enabled", false);
            // logPersist is bounded to 0.1..30 after reading.
            target.itemPickupRemovalDelay = source.getClampedDouble("logPersist", target.itemPickupRemovalDelay, 0.1, 30.0);
        });
        parseModule("playerList", ModuleType.TABLIST, TablistModule.TablistSettings.class, (target, source) -> {
            target.disableHeader = source.getBoolean("disableHeader", target.disableHeader);
            target.disableFooter = source.getBoolean("disableFooter", target.disableFooter);
            target.disablePlayerHeads = source.getBoolean("disablePlayerHeads", target.disablePlayerHeads);
            target.displayPingAsNumber = source.getBoolean("showPingNumbers", target.displayPingAsNumber);
            target.hoistSelf = source.getBoolean("moveSelfToTop", target.hoistSelf);
            // The profile names the opposite behaviour, so both the fallback and the result are
            // inverted.
            target.staticPingColor = !source.getBoolean("dynamicPingColor", !target.staticPingColor);
            target.backgroundColor = source.getColor("backgroundColor", target.backgroundColor);
            target.rowColor = source.getColor("rowColor", target.rowColor);
        });
        parseModule("nameTags", ModuleType.NAMETAGS, NametagsModule.NametagsSettings.class, (target, source) -> {
            target.alwaysNametag = source.getBoolean("showInF5", target.alwaysNametag);
            target.textShadow = source.getBoolean("textShadow", target.textShadow);
            target.backgroundColor = source.getColor("backgroundColor", target.backgroundColor);
            // Must follow the color read. The background is on exactly when that color is not
            // fully transparent, for example an alpha of 0 turns it off.
            target.background = target.backgroundColor.getAlpha() != 0;
            target.border = source.getBoolean("nameTagBorders", target.border);
            target.roundedCorners = source.getBoolean("roundedCorners", target.roundedCorners);
            // readKeyBinding returns an empty combo for the key names meaning none, and the
            // current binding when the code cannot be parsed.
            target.keyToggleNametags = readKeyBinding(source, "toggleNameTagsKeybind", target.keyToggleNametags);
        });
        parseModule("zoom", ModuleType.ZOOM, ZoomModule.ZoomSettings.class, (target, source) -> {
            target.smoothZoom = source.getBoolean("smoothZoom", target.smoothZoom);
            target.smoothMovement = source.getBoolean("smoothMoving", target.smoothMovement);
            target.scrollZoom = source.getBoolean("scrollToZoomIn", target.scrollZoom);
            // The scroll speed is bounded to 0.1..1.0.
            target.scrollSensitivity = source.getClampedDouble("scrollZoomInSpeed", target.scrollSensitivity, 0.1, 1.0);
            // The profile factor is converted by multiplying by 95/15, and the fallback is
            // converted the other way first. For example a stored 3 gives 19 and is raised to the
            // minimum of 20, while 15 gives exactly 95.
            target.startZoomLevel = MathUtils.clampDouble(source.getDouble("defaultZoomFactor", target.startZoomLevel * 15.0 / 95.0) * 95.0 / 15.0, 20.0, 95.0);
            // A missing zoomKeybindToggle key means HOLD. A missing adaptiveSensitivity key on the
            // next line means DYNAMIC.
            target.zoomMode = source.getBoolean("zoomKeybindToggle", false) ? ZoomModule.ZoomSettings.ZoomMode.TOGGLE : ZoomModule.ZoomSettings.ZoomMode.HOLD;
            target.sensitivityMode = source.getBoolean("adaptiveSensitivity", true) ? ZoomModule.ZoomSettings.SensitivityMode.DYNAMIC : ZoomModule.ZoomSettings.SensitivityMode.STATIC;
            // The zoom settings keep their key as a KeyCombination, so the combo is copied across.
            KeyCombo zoomKey = readKeyBinding(source, "zoomKeybind", target.keyZoom == null ? null : new KeyCombo(target.keyZoom.getKeys()));
            // A null result keeps the zoom key null rather than building an empty combination.
            target.keyZoom = zoomKey == null ? null : new KeyCombination(zoomKey.getKeys());
        });
        parseModule("fullbright", ModuleType.BRIGHTNESS, BrightnessModule.BrightnessSettings.class, (target, source) -> {
            // Brightness is bounded to 0..100 first. The mode is chosen only after that bound is
            // applied.
            target.brightnessValue = source.getClampedDouble("brightness", target.brightnessValue, 0.0, 100.0);
            // Only the exact bounded value 100.0 selects FULLBRIGHT. For example 99.5 stays
            // CUSTOMBRIGHTNESS.
            target.brightType = target.brightnessValue == 100.0 ? BrightnessModule.BrightnessSettings.BrightType.FULLBRIGHT : BrightnessModule.BrightnessSettings.BrightType.CUSTOMBRIGHTNESS;
            target.nightVisionKey = readKeyBinding(source, "toggleKeybinding", target.nightVisionKey);
        });
        // blurS is scaled by 100 and bounded to 0..100, with the fallback divided by 100 first.
        // For example 0.35 becomes 35 and 1.5 becomes 100.
        parseModule("motionBlur", ModuleType.MOTION_BLUR, MotionBlurModule.Settings.class, (target, source) -> target.blurAmount = MathUtils.clampDouble(source.getDouble("blurS", target.blurAmount / 100.0) * 100.0, 0.0, 100.0));
        // grayScale forces -1 and skips the saturation key. Otherwise the stored value is shifted
        // down by one and bounded to -1..1, so 1.0 becomes 0.0 and 2.5 becomes 1.0.
        parseModule("colorSaturation", ModuleType.COLOR_SATURATION, ColorSaturationModule.ColorSaturationSettings.class, (target, source) -> target.saturation = source.getBoolean("grayScale", false)
                ? -1.0
                : MathUtils.clampDouble(source.getDouble("saturation", target.saturation + 1.0) - 1.0, -1.0, 1.0));
        parseModule("blockOverlay", ModuleType.BLOCK_OVERLAY, BlockOutlineConfig.class, (target, source) -> {
            target.showOutline = source.getBoolean("outline", target.showOutline);
            target.fill = source.getBoolean("fill", target.fill);
            target.showSide = source.getBoolean("oneSideOnly", target.showSide);
            target.outlineColor = source.getChromaColor("outlineColor", target.outlineColor);
            target.fillColor = source.getChromaColor("fillColor", target.fillColor);
            // thickness is scaled by 10, bounded to 5..100 and then rounded. For example 2.35
            // gives 23.5 and rounds to 24, while 0.3 gives 3 and is raised to 5.
            target.outlineThickness = (int) Math.round(MathUtils.clampDouble(source.getDouble("thickness", target.outlineThickness / 10.0) * 10.0, 5.0, 100.0));
            // A missing useBlockModels key counts as true, which selects DYNAMIC shapes.
            target.shapeMode = source.getBoolean("useBlockModels", true)
                    ? BlockOutlineConfig.ShapeMode.DYNAMIC
                    : BlockOutlineConfig.ShapeMode.BOUNDS;
        });
        parseModule("nickHider", ModuleType.NICK_HIDER, NickHiderModule.NickHiderSettings.class, (target, source) -> {
            target.hideNick = source.getBoolean("hideNames", target.hideNick);
            target.hideOwnName = source.getBoolean("hideOwnName", target.hideOwnName);
            target.hideOtherNames = source.getBoolean("hideOtherNames", target.hideOtherNames);
            target.selfFakeNick = source.getString("selfName", target.selfFakeNick);
            target.hideSkin = source.getBoolean("hideSkins", target.hideSkin);
            target.hideOtherSkins = source.getBoolean("hideOtherSkins", target.hideOtherSkins);
            target.showRealSkin = source.getBoolean("useRealSkinForSelf", target.showRealSkin);
        });
        parseModule("hitboxes", ModuleType.HITBOX, HitboxModule.HitboxConfig.class, (target, source) -> {
            target.otherHitboxColor = source.getChromaColor("mainHitboxColor", target.otherHitboxColor);
            target.playerHitboxes = source.getBoolean("playerHitboxesEnabled", target.playerHitboxes);
            target.playerHitboxColor = source.getChromaColor("playerHitboxColor", target.playerHitboxColor);
            target.animalHitboxes = source.getBoolean("animalHitBoxesEnabled", target.animalHitboxes);
            target.animalHitboxColor = source.getChromaColor("animalHitboxColor", target.animalHitboxColor);
            target.monsterHitboxes = source.getBoolean("monsterHitboxesEnabled", target.monsterHitboxes);
            target.monsterHitboxColor = source.getChromaColor("monsterHitboxColor", target.monsterHitboxColor);
            target.projectileHitboxes = source.getBoolean("projectileHitboxesEnabled", target.projectileHitboxes);
            target.projectileHitboxColor = source.getChromaColor("projectileHitboxColor", target.projectileHitboxColor);
            target.itemDropHitboxes = source.getBoolean("itemDropHitboxesEnabled", target.itemDropHitboxes);
            target.itemDropHitboxColor = source.getChromaColor("itemDropHitboxColor", target.itemDropHitboxColor);
        });
        parseModule("tntTime", ModuleType.TNT_TIMER, TntTimerModule.TntTimerSettings.class, (target, source) -> {
            target.timeColor = source.getChromaColor("tagTextColor", target.timeColor);
            // dynamicMode is the inverse of staticColor, so it is read with an inverted fallback
            // and inverted back.
            target.staticColor = !source.getBoolean("dynamicMode", !target.staticColor);
        });
        parseModule("saturation", ModuleType.SATURATION, SaturationHud.SaturationConfig.class, (target, source) -> {
            applyTextStyle(source, target.saturationHud);
            // Applied after applyTextStyle, so the module's own textColor replaces the style
            // color.
            target.saturationHud.textColor = source.getChromaColor("textColor", target.saturationHud.textColor);
            target.colorSaturationColor = source.getChromaColor("hungerBarOverlayColor", target.colorSaturationColor);
            // Item tooltips default to ALWAYS when itemHoverStat is missing.
            target.tooltipFoodValues = source.getBoolean("itemHoverStat", true)
                    ? SaturationHud.SaturationConfig.TooltipMode.ALWAYS
                    : SaturationHud.SaturationConfig.TooltipMode.NEVER;
        });
        parseModule("itemPhysic", ModuleType.ITEM_PHYSIC, ItemPhysicModule.ItemPhysicSettings.class,
                (target, source) -> target.rotateSpeed = (int) Math.round(MathUtils.clampDouble(source.getDouble("rotateSpeed", target.rotateSpeed / 10.0) * 10.0, 0.0, 100.0)));
        parseModule("perspective", ModuleType.SNAPLOOK, SnapLookModule.SnapLookSettings.class, (target, source) -> {
            // togglePerspective is the inverse of holdKey, read with an inverted fallback.
            target.holdKey = !source.getBoolean("togglePerspective", !target.holdKey);
            // The inner call runs first and supplies the fallback for the outer one. A
            // toggleKeybind entry wins, then a keyBind entry, then the current binding.
            target.keyBind = readKeyBinding(source, "toggleKeybind", readKeyBinding(source, "keyBind", target.keyBind));
            // Any start value other than "BACK" or "FRONT", including a missing key, leaves the
            // view mode as it was.
            if ("BACK".equals(source.getString("start", ""))) target.viewMode = SnapLookModule.SnapLookSettings.ViewMode.THIRD;
            else if ("FRONT".equals(source.getString("start", ""))) target.viewMode = SnapLookModule.SnapLookSettings.ViewMode.FORWARD;
        });
        parseModule("crosshair", ModuleType.CROSSHAIR, CrosshairModule.CrosshairSettings.class, ProfileModuleParser::applyCrosshairSettings);
        // The grouped steps below each combine several sections. They run after every
        // single-section module, and each writes its own module type.
        parseToggleSprint();
        parseAnimations();
        parseHypixel();
        parseEnchantGlint();
        return configs;
    }

    private <C extends ModuleConfig> void parseModule(String name, ModuleType type, Class<C> configClass, BiConsumer<C, JsonSettings> mapper) {
        // A section that is absent or not an object leaves the module out of the result entirely.
        // This is what keeps the returned map limited to configured modules.
        if (!profile.hasObject(name)) return;
        JsonSettings source = profile.getSection(name);
        // The values the new config starts with act as the fallbacks for every key the mapper does
        // not find.
        C target = createConfig(configClass);
        // Read before the mapper runs, so a mapper can still change the flag afterwards.
        target.enabled = source.getBoolean("enabled", target.enabled);
        mapper.accept(target, source);
        configs.put(type, target);
    }

    private static <C extends ModuleConfig> C createConfig(Class<C> type) {
        // Both extra arguments are passed as null. Only the config object of the created result is
        // kept.
        return SettingFactory.INSTANCE.create(type, null, null).getConfig();
    }

    private boolean isTextMode(JsonSettings source) {
        // A module's own modMode wins. Without one, the profile-wide defaultModMode is used, and
        // without that the mode is graphics, so only an explicit "TEXT" selects text mode.
        return "TEXT".equals(source.getString("modMode", profile.getString("defaultModMode", "GRAPHICS")));
    }

    // Profile-wide style settings, overridden by the module's own entries unless they are marked as not set
    private JsonSettings resolveStyle(JsonSettings source) {
        // The section name follows the module's display mode, so text and graphics modules draw on
        // different shared style sets.
        String sectionName = isTextMode(source) ? "textModeSettings" : "graphicModeSettings";
        JsonObject merged = new JsonObject();
        // The profile-wide entries are copied first so the module's entries, added afterwards,
        // replace them key by key.
        for (Map.Entry<String, JsonElement> entry : profile.getSection(sectionName).getJson().entrySet()) merged.add(entry.getKey(), entry.getValue());
        for (Map.Entry<String, JsonElement> entry : source.getSection(sectionName).getJson().entrySet()) {
            JsonElement value = entry.getValue();
            // An override object whose "set" flag is false is skipped, which leaves the
            // profile-wide value in place. Objects without the flag, and non-object values, always
            // override.
            if (value.isJsonObject() && !JsonSettings.forBadlion(value.getAsJsonObject()).getBoolean("set", true)) continue;
            merged.add(entry.getKey(), value);
        }
        // A new merged object is built on every call. Nothing is cached, so each caller sees the
        // profile state at that moment.
        return JsonSettings.forBadlion(merged);
    }

    private ColorSetting readColor(JsonSettings source, ColorSetting fallback) {
        // The color key depends on the mode: valueColor in text mode and textColor in graphics
        // mode. Both are read from the merged style.
        return resolveStyle(source).getChromaColor(isTextMode(source) ? "valueColor" : "textColor", fallback);
    }

    private void applyBackgroundStyle(JsonSettings source, BackgroundConfig target) {
        JsonSettings style = resolveStyle(source);
        // In text mode the background and border are switched off and the method returns early.
        // Colors and border width then keep their current values.
        if (isTextMode(source)) {
            target.background = false;
            target.border = false;
            return;
        }
        target.backgroundColor = style.getColor("backgroundColor", target.backgroundColor);
        // The color and its enabled flag live under the same key. The color is read as a value,
        // while the flag comes from the nested object.
        target.background = style.getSection("backgroundColor").getBoolean("enabled", target.background);
        target.borderColor = style.getColor("backgroundBorderColor", target.borderColor);
        target.border = style.getSection("backgroundBorderColor").getBoolean("enabled", target.border);
        // The border width is bounded to 0.1..2.0.
        target.borderThickness = style.getClampedDouble("borderWidth", target.borderThickness, 0.1, 2.0);
    }

    private void applyTextStyle(JsonSettings source, HudBackgroundConfig target) {
        JsonSettings style = resolveStyle(source);
        if (isTextMode(source)) {
            // In text mode only the bracket flag matters. Without it, or with it false, the mode
            // becomes JUST_TEXT.
            target.displayMode = style.getSection("textBracketsColor").getBoolean("enabled", false) ? DisplayMode.BRACKETS : DisplayMode.JUST_TEXT;
        } else {
            target.backgroundColor = style.getColor("backgroundColor", target.backgroundColor);
            // The display mode changes only when the merged style actually has a background color.
            // Otherwise the mode already in the config stays.
            if (style.hasValue("backgroundColor")) {
                // Any alpha above 0 selects BACKGROUND. A fully transparent color falls through to
                // the brackets flag, so alpha 0 with brackets disabled gives JUST_TEXT.
                target.displayMode = target.backgroundColor.getAlpha() != 0
                        ? DisplayMode.BACKGROUND
                        : (style.getSection("brackets").getBoolean("enabled", false) ? DisplayMode.BRACKETS : DisplayMode.JUST_TEXT);
            }
            target.borderColor = style.getColor("backgroundBorderColor", target.borderColor);
            target.border = style.getSection("backgroundBorderColor").getBoolean("enabled", target.border);
            target.borderThickness = style.getClampedDouble("borderWidth", target.borderThickness, 0.1, 2.0);
        }
        // Text color and shadow are applied in both modes, after the mode-specific branch.
        target.textColor = readColor(source, target.textColor);
        target.textShadow = style.getBoolean("textShadow", target.textShadow);
    }

    private void applyCoordinatesSettings(CoordinatesModule.CoordinatesConfig target, JsonSettings source) {
        applyBackgroundStyle(source, target.background);
        target.orientation = source.getEnum("modOrientation", CoordinatesModule.CoordinatesConfig.Orientation.class, target.orientation);
        // Stored inverted in the profile, so both the fallback and the result are negated. The
        // same applies to hideXYZ on the next line.
        target.showCoordDecimals = !source.getBoolean("roundLocation", !target.showCoordDecimals);
        target.showCoordPrefix = !source.getBoolean("hideXYZ", !target.showCoordPrefix);
        target.showBiome = source.getBoolean("biomeEnabled", target.showBiome);
        target.showDirection = source.getBoolean("directionEnabled", target.showDirection);
        target.showChunkCoordinates = source.getBoolean("chunksEnabled", target.showChunkCoordinates);
        // The module's primaryColor and secondaryColor win over the style's text color, which in
        // turn wins over the current value.
        target.keysColor = source.getChromaColor("primaryColor", readColor(source, target.keysColor));
        target.valuesColor = source.getChromaColor("secondaryColor", readColor(source, target.valuesColor));
        target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
        // Text mode has its own keys. They are read after the graphics ones, so they replace
        // orientation and visibility values already set above.
        if (isTextMode(source)) {
            // A missing textModOneLine key counts as false, giving a vertical layout in text mode.
            target.orientation = source.getBoolean("textModOneLine", false)
                    ? CoordinatesModule.CoordinatesConfig.Orientation.HORIZONTAL
                    : CoordinatesModule.CoordinatesConfig.Orientation.VERTICAL;
            // Decimals show only when textModDecimal is above 0, so a missing key turns them off.
            // The count itself is clamped to 1..5 on the next line.
            target.showCoordDecimals = source.getDouble("textModDecimal", 0.0) > 0.0;
            target.decimalPlaces = source.getInt("textModDecimal", target.decimalPlaces, 1, 5);
            target.showXZCoordinates = source.getBoolean("textModShowXZ", target.showXZCoordinates);
            target.showYCoordinate = source.getBoolean("textModShowY", target.showYCoordinate);
            target.showBiome = source.getBoolean("textModShowBiome", target.showBiome);
            target.showDirection = source.getBoolean("textModShowDirection", target.showDirection);
            target.showChunkCoordinates = source.getBoolean("textModShowChunks", target.showChunkCoordinates);
        }
    }

    private void applyArmorSettings(ArmorStatusModule.ArmorStatusConfig target, JsonSettings source) {
        // The merged style is built once here and reused for every background read below.
        JsonSettings style = resolveStyle(source);
        // Orientation and text position are parsed as enum names, keeping the current value as the
        // fallback.
        target.listMode = source.getEnum("armorOrientation", ArmorStatusModule.ArmorStatusConfig.ListMode.class, target.listMode);
        target.textAlignment = source.getEnum("durabilityTextPosition", ArmorStatusModule.ArmorStatusConfig.TextAlignment.class, target.textAlignment);
        target.showMaxDamage = source.getBoolean("showMaxDurability", target.showMaxDamage);
        target.enableItemName = source.getBoolean("showItemName", target.enableItemName);
        // Without showPercentage, damage is shown as a value, not as the current setting.
        target.damageDisplayType = source.getBoolean("showPercentage", false)
                ? ArmorStatusModule.ArmorStatusConfig.DamageDisplayType.PERCENT
                : ArmorStatusModule.ArmorStatusConfig.DamageDisplayType.VALUE;
        target.textColor = source.getChromaColor("colorItemName", target.textColor);
        // The background fields are read straight from the merged style in both modes. Unlike
        // applyBackgroundStyle, text mode does not switch them off here.
        target.backgroundColor = style.getColor("backgroundColor", target.backgroundColor);
        target.background = style.getSection("backgroundColor").getBoolean("enabled", target.background);
        target.borderColor = style.getColor("backgroundBorderColor", target.borderColor);
        target.border = style.getSection("backgroundBorderColor").getBoolean("enabled", target.border);
        target.borderThickness = style.getClampedDouble("borderWidth", target.borderThickness, 0.1, 2.0);
    }

    private void applyKeystrokeSettings(KeystrokesModule.KeystrokesConfig target, JsonSettings source) {
        // The shared background style runs first so the keystroke-specific colors and outline
        // below replace its background color and border.
        applyBackgroundStyle(source, target.backgroundStyle);
        target.backgroundStyle.backgroundColor = source.getColor("keystrokeBackgroundColor", target.backgroundStyle.backgroundColor);
        target.backgroundActiveColor = source.getColor("keystrokeColorClicked", target.backgroundActiveColor);
        target.textColor = source.getChromaColor("fontColor", target.textColor);
        target.textActiveColor = source.getChromaColor("fontColorClicked", target.textActiveColor);
        target.backgroundStyle.borderColor = source.getColor("outlineColor", target.backgroundStyle.borderColor);
        // The outline object's enabled flag decides the border, with the border state already set
        // by the shared style as the fallback.
        target.backgroundStyle.border = source.getSection("outlineColor").getBoolean("enabled", target.backgroundStyle.border);
        // The fade time is bounded to 0..1500.
        target.fadeTime = source.getClampedDouble("fadeTime", target.fadeTime, 0.0, 1500.0);
        // Only "ARROWS" selects arrow labels. Any other value, including the default "WASD", gives
        // key names.
        target.keysDisplayMode = "ARROWS".equals(source.getString("selectedDirectionIndicator", "WASD"))
                ? KeystrokesModule.KeystrokesConfig.DisplayMode.ARROWS
                : KeystrokesModule.KeystrokesConfig.DisplayMode.NAMES;
        // Only "NONE" or a missing key hides CPS. Any other stored value selects WITH_CLICKS.
        target.cpsDisplayMode = "NONE".equals(source.getString("selectedCPSMode", "NONE"))
                ? KeystrokesModule.KeystrokesConfig.CPSDisplayMode.NONE
                : KeystrokesModule.KeystrokesConfig.CPSDisplayMode.WITH_CLICKS;
        target.textShadow = resolveStyle(source).getBoolean("textShadow", target.textShadow);
    }

    private void applyItemCounterSettings(ItemCounterModule.ItemCounterSettings target, JsonSettings source) {
        applyBackgroundStyle(source, target.background);
        // Without a childMods array, only the background style is applied and no counters are
        // stored.
        if (!source.hasValue("childMods") || !source.getJson().get("childMods").isJsonArray()) return;
        List<HudSettingsEntry> counters = new ArrayList<>();
        // A missing locked key counts as locked, so split is false unless the profile stores
        // locked as false.
        boolean split = !source.getBoolean("locked", true);
        for (JsonElement element : source.getJson().getAsJsonArray("childMods")) {
            // Non-object array elements are skipped without breaking the loop.
            if (!element.isJsonObject()) continue;
            JsonSettings child = JsonSettings.forBadlion(element.getAsJsonObject());
            String itemName = child.getString("itemName", "");
            // Only enabled entries with a valid item identifier are imported
            if (!child.getBoolean("enabled", true) || !itemName.matches("(?:[a-z0-9_.-]+:)?[a-z0-9_/.-]+")) continue;
            AnchoredPosition position = new AnchoredPosition();
            // Each counter starts at the module's own background position and style.
            position.copyFrom(target.background);
            // A name without a namespace gets the "minecraft:" prefix. For example "diamond"
            // becomes "minecraft:diamond", while "mod:gem" is kept as is.
            String itemId = itemName.contains(":") ? itemName : "minecraft:" + itemName;
            // The color is read through the child's own mode and style sections, with white as the
            // fallback.
            counters.add(new HudSettingsEntry(new ColorEntry(itemId, readColor(child, new ColorSetting(false, Color.WHITE)), split), position));
        }
        // The list is handed over even when it is empty, which happens when every child entry was
        // filtered out.
        ExternalProfileImporter.storeCounters(target, counters);
    }

    private void parseToggleSprint() {
        // Either section alone is enough to build the combined config.
        if (!profile.hasObject("toggleSprint") && !profile.hasObject("toggleSneak")) return;
        ToggleSprintModule.Settings target = createConfig(ToggleSprintModule.Settings.class);
        JsonSettings sprint = profile.getSection("toggleSprint");
        JsonSettings sneak = profile.getSection("toggleSneak");
        // Both flags fall back to false, not to the config's own values. The module is enabled
        // when at least one of them is true.
        target.toggleSprint = sprint.getBoolean("enabled", false);
        target.toggleSneak = sneak.getBoolean("enabled", false);
        target.enabled = target.toggleSprint || target.toggleSneak;
        // The sprint section supplies the HUD style when sprint is enabled. Otherwise the sneak
        // section's style is used, even when sneak is disabled too.
        JsonSettings source = target.toggleSprint ? sprint : sneak;
        applyTextStyle(source, target.hudSettings);
        // indicator is the inverse of hideText, read with an inverted fallback.
        target.hideText = !source.getBoolean("indicator", !target.hideText);
        // The fly modifier comes only from the sprint section and is bounded to 1..8.
        target.flyBoostAmount = sprint.getInt("flyModifier", target.flyBoostAmount, 1, 8);
        // The keybind and sneak text come only from the sneak section. The sprint and flying texts
        // come from the sprint section.
        target.toggleSneakKey = readKeyBinding(sneak, "toggleKeybind", target.toggleSneakKey);
        target.sprintingToggledText = sprint.getString("sprintingText", target.sprintingToggledText);
        target.sneakingToggledText = sneak.getString("sneakingText", target.sneakingToggledText);
        target.flyingText = sprint.getString("flyingText", target.flyingText);
        configs.put(ModuleType.TOGGLE_SPRINT, target);
    }

    private void parseAnimations() {
        // Any of the three sections is enough. Sections that are absent simply contribute their
        // fallbacks.
        if (!profile.hasObject("animations") && !profile.hasObject("hitColor") && !profile.hasObject("damageTint")) return;
        AnimationsModule.AnimationsConfig target = createConfig(AnimationsModule.AnimationsConfig.class);
        JsonSettings animation = profile.getSection("animations");
        JsonSettings hitColor = profile.getSection("hitColor");
        JsonSettings damageTint = profile.getSection("damageTint");
        boolean animationEnabled = animation.getBoolean("enabled", false);
        target.customDamageColor = hitColor.getBoolean("enabled", false);
        target.damageVignette = damageTint.getBoolean("enabled", false);
        // The combined module is on if any of the three parts is enabled.
        target.enabled = animationEnabled || target.customDamageColor || target.damageVignette;
        if (animationEnabled) {
            // Hurt settings are imported only when the animations section is enabled.
            // shakeIntensity is divided by 100 and bounded to 0..2.5, so 150 becomes 1.5 and 400
            // becomes 2.5.
            target.hurtMultiplier = MathUtils.clampDouble(animation.getDouble("shakeIntensity", target.hurtMultiplier * 100.0) / 100.0, 0.0, 2.5);
            target.hurtAnimationMode = animation.getBoolean("noShake", false)
                    ? AnimationsModule.AnimationsConfig.HurtAnimationMode.OFF
                    : AnimationsModule.AnimationsConfig.HurtAnimationMode.CUSTOM;
        }
        // The color, intensity and threshold reads run whether or not their sections are enabled.
        target.damageColor = hitColor.getChromaColor("damageColor", target.damageColor);
        target.intensity = damageTint.getClampedDouble("intensity", target.intensity, 0.0, 2.0);
        // threshold is divided by 10 and bounded to 0.5..10, with the fallback multiplied by 10
        // first. For example 40 becomes 4.0 and 2 becomes 0.5.
        target.startingHealth = MathUtils.clampDouble(damageTint.getDouble("threshold", target.startingHealth * 10.0) / 10.0, 0.5, 10.0);
        configs.put(ModuleType.ANIMATIONS, target);
    }

    private void parseHypixel() {
        // Any one of the four sections is enough to build the shared config.
        if (!profile.hasObject("autoGG") && !profile.hasObject("autotip") && !profile.hasObject("autoFriend") && !profile.hasObject("levelHead")) return;
        HypixelModule.HypixelConfig target = createConfig(HypixelModule.HypixelConfig.class);
        JsonSettings autoGG = profile.getSection("autoGG");
        JsonSettings autoTip = profile.getSection("autotip");
        JsonSettings autoFriend = profile.getSection("autoFriend");
        JsonSettings levelHead = profile.getSection("levelHead");
        target.autoGGEnabled = autoGG.getBoolean("enabled", false);
        target.autoTipEnabled = autoTip.getBoolean("enabled", false);
        target.autoFriendEnabled = autoFriend.getBoolean("enabled", false);
        target.levelHeadEnabled = levelHead.getBoolean("enabled", false);
        // The config is enabled when at least one of the four features is.
        target.enabled = target.autoGGEnabled || target.autoTipEnabled || target.autoFriendEnabled || target.levelHeadEnabled;
        // delayS is multiplied by 20, bounded to 1..100 and rounded. For example 2.5 becomes 50,
        // while 0.01 becomes 0.2 and is raised to 1.
        target.autoGGDelay = (int) Math.round(MathUtils.clampDouble(autoGG.getDouble("delayS", target.autoGGDelay / 20.0) * 20.0, 1.0, 100.0));
        target.levelHeadShowSelf = levelHead.getBoolean("showSelf", target.levelHeadShowSelf);
        target.levelHeadPrefixColor = levelHead.getChromaColor("prefixModColor", target.levelHeadPrefixColor);
        target.levelHeadLevelColor = levelHead.getChromaColor("suffixModColor", target.levelHeadLevelColor);
        configs.put(ModuleType.HYPIXEL, target);
    }

    private void parseEnchantGlint() {
        if (!profile.hasObject("enchantGlint") && !profile.hasObject("shinypots")) return;
        GlintModule.Settings target = createConfig(GlintModule.Settings.class);
        JsonSettings glint = profile.getSection("enchantGlint");
        target.shinyPots = profile.getSection("shinypots").getBoolean("enabled", false);
        // The module is on when either the glint section or the shinypots section is enabled.
        target.enabled = glint.getBoolean("enabled", false) || target.shinyPots;
        // Glint colors and modes are imported only when the glint section is enabled. Otherwise
        // they keep the config's values.
        if (glint.getBoolean("enabled", false)) {
            // The current item color, wrapped as a setting, is the fallback. The one chosen color
            // then goes to both items and armor.
            ColorSetting color = glint.getChromaColor("glintColor", new ColorSetting(false, target.itemColor));
            target.itemColor = color.getColor();
            target.armorColor = color.getColor();
            target.itemMode = color.isChroma() ? GlintModule.Settings.GlintMode.CHROMA : GlintModule.Settings.GlintMode.CUSTOM_COLOR;
            // enableAllGlints set to false overrides the color-based mode with OFF. armorMode then
            // copies the final item mode.
            if (!glint.getBoolean("enableAllGlints", true)) target.itemMode = GlintModule.Settings.GlintMode.OFF;
            target.armorMode = target.itemMode;
        }
        configs.put(ModuleType.GLINT, target);
    }

    private static void applyCrosshairSettings(CrosshairModule.CrosshairSettings target, JsonSettings source) {
        // Both profile flags are the inverse of the config fields, so each is read with an
        // inverted fallback and negated back.
        target.removeCrosshairInPerspective = !source.getBoolean("visibleThirdPerson", !target.removeCrosshairInPerspective);
        target.disableBowZoom = !source.getBoolean("dynamicBow", !target.disableBowZoom);
        // Any mode other than "CUSTOM" stops here, leaving the shape and colors at their current
        // values. A missing mode counts as "CUSTOM".
        if (!"CUSTOM".equals(source.getString("mode", "CUSTOM"))) return;
        target.crosshairType = source.getEnum("selected", CrosshairModule.CrosshairSettings.CrosshairType.class, target.crosshairType);
        target.color = source.getChromaColor("crosshairColor", target.color);
        target.outline = source.getBoolean("outline", target.outline);
        target.outlineColor = source.getChromaColor("outlineColor", target.outlineColor);
        target.dot = source.getBoolean("dot", target.dot);
        target.dotColor = source.getChromaColor("dotColor", target.dotColor);
        target.invertColor = source.getBoolean("vanillaBlendering", target.invertColor);
        // Always cleared when a custom crosshair is imported. No profile key is read for it.
        target.differentReachable = false;
    }

    private static KeyCombo readKeyBinding(JsonSettings source, String path, KeyCombo fallback) {
        JsonSettings binding = source.getSection(path);
        // A binding may be an object with a keyCode field or a plain string at the same path. The
        // object field wins, the string is the fallback, and a missing entry gives an empty
        // string.
        String keyCode = binding.getString("keyCode", source.getString(path, ""));
        // These two names clear the binding with an empty combo. That differs from an unparseable
        // code, which keeps the fallback.
        if ("KEY_UNKNOWN".equals(keyCode) || "KEY_NONE".equals(keyCode)) return new KeyCombo(new int[0]);
        KeyCombo base = KeyNameParser.parseKey(keyCode, null);
        // Empty or unknown codes that the parser rejects return the fallback unchanged, without
        // adding any modifiers.
        if (base == null) return fallback;
        // Modifiers are appended after the base key in the order Ctrl, Alt, Shift.
        IntArrayList keys = new IntArrayList(base.getKeys());
        // Common key codes of Ctrl (17), Alt (18) and Shift (16)
        addModifierKey(keys, binding.getBoolean("ctrlDown", false), 17);
        addModifierKey(keys, binding.getBoolean("altDown", false), 18);
        addModifierKey(keys, binding.getBoolean("shiftDown", false), 16);
        return new KeyCombo(keys.toIntArray());
    }

    private static void addModifierKey(IntArrayList keys, boolean enabled, int commonKey) {
        if (!enabled) return;
        // The common code is converted to the key form KeyCombo uses by taking the first key of a
        // one-key combo.
        int nativeKey = KeyCombo.ofKey(commonKey).getKeys()[0];
        // A modifier that is already in the combo, for example a base key of Shift with shiftDown
        // set, is not added a second time.
        if (!keys.contains(nativeKey)) keys.add(nativeKey);
    }
}
