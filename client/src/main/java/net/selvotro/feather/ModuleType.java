package net.selvotro.feather;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The feature modules. A type's slug is its name in lower case without underscores (CUSTOM_F3 is
 * "customf3"), the form used by the settings files, the module translation keys and the mod
 * categories. Sidebar types (general, graphics, performance, cosmetic, social and chat settings)
 * are kept in the sidebar settings file rather than in the profile; they are also the core types,
 * which stay loaded on a reload and can't be disabled.
 */
public enum ModuleType {
    ANIMATIONS(false),
    ARMOR_BAR(false),
    ARMOR_STATUS(false),
    ATTACK_INDICATOR(false),
    AUTOHIDE_HUD(false),
    AUTO_PERSPECTIVE(false),
    AUTO_TEXT(false),
    BACKUPS(false),
    BLOCK_INDICATOR(false),
    BLOCK_OVERLAY(false),
    BOSS_BAR(false),
    BRIGHTNESS(false),
    CAMERA(false),
    CHAT_OPTIONS(true),
    COLOR_SATURATION(false),
    COMBO_DISPLAY(false),
    COORDINATES(false),
    CORE(true),
    COSMETIC_OPTIONS(true),
    CPS(false),
    CROSSHAIR(false),
    CULL_LOGS(false),
    CUSTOM_ADVANCEMENTS_SCREEN(false),
    CUSTOM_CHAT(false),
    CUSTOM_F3(false),
    CUSTOM_FOG(false),
    DAMAGE_INDICATOR(false),
    DARK_MODE(false),
    DEATH_INFO(false),
    DIRECTION(false),
    DISCORD(false),
    DROP_PREVENTION(false),
    ELYTRAS(false),
    EMOTES(false),
    FOV_CHANGER(false),
    FPS(false),
    GLINT(false),
    GRAPHICS_OPTIONS(true),
    HEARTS(false),
    HITBOX(false),
    HIT_INDICATOR(false),
    HORSES(false),
    HYPIXEL(false),
    INVENTORY(false),
    ITEM_COUNTER(false),
    ITEM_DESPAWN(false),
    ITEM_INFO(false),
    ITEM_PHYSIC(false),
    JUMP_RESET(false),
    KEYSTROKES(false),
    LIGHT_LEVEL_OVERLAY(false),
    LOOT_BEAMS(false),
    MOB_OVERLAY(false),
    MOTION_BLUR(false),
    MOUSE_STROKES(false),
    NAMETAGS(false),
    NICK_HIDER(false),
    PACK_DISPLAY(false),
    PACK_ORGANIZER(false),
    PERFORMANCE_OPTIONS(true),
    PERSPECTIVE(false),
    PING(false),
    PLAYER_MODEL(false),
    PLAYTIME(false),
    POTION_EFFECTS(false),
    REACH_DISPLAY(false),
    RECONNECT(false),
    SATURATION(false),
    SCOREBOARD(false),
    SCREENSHOT(false),
    SEARCH_KEYBIND(false),
    SERVER_ADDRESS(false),
    SHIELD_STATUS(false),
    SHULKER_TOOLTIPS(false),
    SNAPLOOK(false),
    SOCIAL(true),
    SOUND_FILTERS(false),
    SPEED_METER(false),
    STOPWATCH(false),
    SUBTITLES(false),
    SYSTEM_RESOURCES(false),
    TABLIST(false),
    TEAM_TRACKER(false),
    TIER_TAGGER(false),
    TIME(false),
    TIME_CHANGER(false),
    TITLE_TWEAKER(false),
    TNT_TIMER(false),
    TOAST_CONTROL(false),
    TOGGLE_SPRINT(false),
    TOOLTIPS(false),
    TOTEM(false),
    TPS(false),
    UHC_OVERLAY(false),
    UI_SCALING(false),
    VIEWMODEL(false),
    VOICE(false),
    WAYPOINTS(false),
    WEATHER_CHANGER(false),
    ZOOM(false);

    private static final Map<String, ModuleType> BY_SLUG = new HashMap<>();

    static {
        for (ModuleType type : values()) {
            BY_SLUG.put(type.slug, type);
        }
    }

    @NotNull
    private final String slug;
    private final boolean sidebar;

    ModuleType(boolean sidebar) {
        this.slug = this.name().toLowerCase(Locale.ROOT).replace("_", "");
        this.sidebar = sidebar;
    }

    /**
     * The type with this slug, or null when no type has it.
     */
    @Nullable
    public static ModuleType fromSlug(@Nullable String slug) {
        return slug == null ? null : BY_SLUG.get(slug);
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    public boolean isSidebar() {
        return this.sidebar;
    }

    public boolean isCore() {
        return this.sidebar;
    }
}
