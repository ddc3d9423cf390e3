/*
 * Holds fixed, read-only sets of lowercase module identifiers grouped into eight categories:
 * performance, cosmetic, graphics, social, new, HUD, Hypixel and PvP. One identifier can sit in
 * several sets; for example "clearwater" is in both the cosmetic and graphics sets, and
 * "lootbeams" is in cosmetic, graphics and new. Each set is wrapped with
 * Collections.unmodifiableSet, so callers can read it but not add or remove entries.
 * WishModsHelper reads these sets to build its per-type category table and to filter modules by
 * the page's selected category. The fallback counts there (4, 16, 28 and 10) equal the sizes of
 * the performance, cosmetic, graphics and social sets, so editing a set here leaves those numbers
 * stale.
 */
package wish.client.mods;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Module Category Registry - Maps modules to categories
 */
public final class WishModCategories {

    /**
     * The private constructor keeps the class from being created; it only serves the static sets.
     */
    private WishModCategories() {}

    // Performance mods
    public static final Set<String> PERFORMANCE_MODS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("fps", "tps", "systemresources", "backups")));

    // Cosmetic mods
    public static final Set<String> COSMETIC_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "animations", "armorbar", "armorstatus", "bossbar", "clearwater", "colorsaturation", "customf3",
            "customfog", "darkmode", "elytras", "emotes", "glint", "hearts", "itemphysic", "lootbeams", "playermodel")));

    // Graphics mods
    public static final Set<String> GRAPHICS_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "blockindicator", "blockoverlay", "brightness", "camera", "clearwater", "colorsaturation",
            "customadvancementsscreen", "customf3", "customfog", "damageindicator", "darkmode", "fovchanger",
            "glint", "hitbox", "hitindicator", "itemdespawn", "lightleveloverlay", "lootbeams", "moboverlay",
            "motionblur", "nametags", "particles", "saturation", "timechanger", "titletweaker", "viewmodel",
            "visuals", "weatherchanger")));

    // Social mods
    public static final Set<String> SOCIAL_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "voice", "discordrp", "customchat", "autotext", "serveraddress", "ping",
            "hypixel", "teamtracker", "tiertagger", "reconnect")));

    // New Mods - Recently added or featured
    public static final Set<String> NEW_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "waypoints", "screenshot", "quickbench", "lootbeams", "itemphysic",
            "colorsaturation", "visuals")));

    // HUD Mods - All overlays, indicators, bars, displays
    public static final Set<String> HUD_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "fps", "cps", "ping", "armorbar", "armorstatus", "bossbar", "customf3",
            "keystrokes", "scoreboards", "combo", "reachcounter", "coordinates",
            "direction", "potionstatus", "crosshair", "speedometer", "clock",
            "memory", "packdisplay", "serveraddress", "autohidehud")));

    // Hypixel Mods - Game-specific utilities
    public static final Set<String> HYPIXEL_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "hypixel", "quickbench", "autogg", "autotext", "tiertagger",
            "teamtracker", "levelhead", "antispam")));

    // PvP Mods - Combat-focused utilities
    public static final Set<String> PVP_MODS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "animations", "armorstatus", "armorbar", "attackindicator", "autoperspective",
            "blockindicator", "blockoverlay", "brightness", "combo", "cps", "crosshair",
            "damageindicator", "customfog", "fovchanger", "glint", "hitbox", "hitindicator",
            "itemphysic", "keystrokes", "motionblur", "particles", "reachcounter",
            "saturation", "timechanger", "togglesprint", "zoom")));
}
