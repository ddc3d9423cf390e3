/*
 * Defines the fixed menu entries, each pairing a display label (a translation key or literal
 * text), a slug and an optional icon resource path, exposed through ProjectInfo. Entries built
 * with the text-bridge flag resolve their label on every getName call through TextUtils.translate
 * and then WishDrawHelper.cleanBrand, while the rest return the stored label unchanged. Entries
 * that also set the cache flag keep their last non-empty resolved label in mutable per-constant
 * state and fall back to it when resolution comes back empty. withName derives a separate
 * RenamedMenuItem with a new label but the same icon and slug.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import wish.client.ui.WishDrawHelper;

public enum MainSelection implements ProjectInfo {
    SINGLEPLAYER("wish.selection.singleplayer", "singleplayer", "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg", true),
    MULTIPLAYER("wish.selection.multiplayer", "multiplayer", "resource:/assets/wishclient/textures/gui/icon/homepageicons/multiplayer.svg", true),
    PARTNER_SERVERS("wish.selection.partnerServers", "partnerServers", "resource:/assets/wishclient/textures/gui/icon/homepageicons/partnerservers.svg", true),
    STORE("wish.selection.store", "store", "resource:/assets/wishclient/textures/gui/icon/homepageicons/store.svg", true),
    SCREENSHOTS("wish.selection.screenshots", "screenshots", "resource:/assets/wishclient/textures/gui/icon/homepageicons/screenshot.svg", true),
    COSMETICS("wish.selection.cosmetics", "cosmetics", "resource:/assets/wishclient/textures/gui/icon/homepageicons/cosmetics.svg", true),
    QUIT_GAME("menu.quit", "quitGame", "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg", true),
    OPTIONS("menu.options", "options", "resource:/assets/wishclient/textures/gui/icon/pausescreenicons/options.svg", true),
    MINECRAFT_FOLDER("wish.selection.minecraftFolder", "minecraftFolder", "resource:/assets/wishclient/textures/gui/icon/pausescreenicons/folder.svg", true),
    OPEN_WORLD("wish.selection.openWorld", "openWorld", "resource:/assets/wishclient/textures/gui/icon/homepageicons/settings.svg", true),
    WISH_SETTINGS("wish.selection.editWishMods", "wishSettings", "resource:/assets/wishclient/textures/gui/icon/homepageicons/settings.svg", true),
    /**
     * DISCONNECT, SAVE_AND_QUIT and BACK_TO_GAME are the only entries built with the cache flag
     * set, so only they fall back to a previously resolved label.
     */
    DISCONNECT("menu.disconnect", "disconnect", "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg", true, true),
    SAVE_AND_QUIT("menu.returnToMenu", "saveAndQuitToTitle", "resource:/assets/wishclient/textures/gui/icon/pausescreenicons/save.svg", true, true),
    ADVANCEMENTS("gui.advancements", "advancements", "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg", true),
    STATISTICS("gui.stats", "statistics", "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg", true),
    SERVER_LINKS("menu.server_links", "serverLinks", "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg", true),
    PLAYER_REPORTING("menu.playerReporting", "playerReporting", "resource:/assets/wishclient/textures/gui/icon/homepageicons/quit.svg", true),
    BACK_TO_GAME("menu.returnToGame", "backToGame", "resource:/assets/wishclient/textures/gui/icon/pausescreenicons/backtogame.svg", true, true),
    /**
     * These last four use constructors without the text-bridge flag, so getName returns the
     * literal text given here; of them, only MOD_MENU has an icon.
     */
    OPEN_TO_LAN("Open to Lan", "openToLan"),
    GIVE_FEEDBACK("Give Feedback", "giveFeedback"),
    REPORT_BUGS("Report Bugs", "reportBugs"),
    MOD_MENU("Mod Menu", "modMenu", "resource:/assets/wishclient/textures/gui/icon/homepageicons/modmenu.svg");

    /**
     * Only name, slug and icon carry Gson serialized names; Gson skips the transient fields below,
     * so the flags and the cached label never appear in serialized output.
     */
    @SerializedName("name")
    @NotNull
    private final String name;

    @SerializedName("slug")
    @NotNull
    private final String slug;

    @SerializedName("icon")
    @Nullable
    private final String icon;

    private final transient boolean textBridge;

    /** Whether a successful resolution should be kept as the label's last-known value. */
    private final transient boolean cache;

    /** Last successfully resolved label for a {@link #cache}d entry; null until the text bridge first resolves one. */
    private transient String cacheValue;

    //Normal
    MainSelection(@NotNull String name, @NotNull String slug) {
        // Leaves icon null and both flags false, so getName returns name verbatim.
        this.name = name;
        this.slug = slug;
        this.icon = null;
        this.textBridge = false;
        this.cache = false;
    }

    //Normal with Icon
    MainSelection(@NotNull String name, @NotNull String slug, @Nullable String icon) {
        this.name = name;
        this.slug = slug;
        this.icon = icon;
        this.textBridge = false;
        this.cache = false;
    }

    // Text bridge
    MainSelection(@NotNull String name, @NotNull String slug, boolean textBridge) {
        this.name = name;
        this.slug = slug;
        this.icon = null;
        this.textBridge = textBridge;
        this.cache = false;
    }

    // With Icon
    MainSelection(@NotNull String name, @NotNull String slug, @Nullable String icon, boolean textBridge) {
        this.name = name;
        this.slug = slug;
        this.icon = icon;
        this.textBridge = textBridge;
        this.cache = false;
    }

    // With Cache
    MainSelection(@NotNull String name, @NotNull String slug, boolean textBridge, boolean cache) {
        this.name = name;
        this.slug = slug;
        this.icon = null;
        this.textBridge = textBridge;
        this.cache = cache;
    }

    // With Icon and Cache
    MainSelection(@NotNull String name, @NotNull String slug, @Nullable String icon, boolean textBridge, boolean cache) {
        this.name = name;
        this.slug = slug;
        this.icon = icon;
        this.textBridge = textBridge;
        this.cache = cache;
    }

    @Override
    @NotNull
    public String getName() {
        // Without the text bridge the stored name is the label itself, and no translation or
        // cleaning happens.
        if (!textBridge) return this.name;

        // Resolve the label through the text bridge, then clean it.
        String text = TextUtils.translate(this.name);
        text = trimName(text);
        if (!cache) {
            // Uncached entries show the placeholder ??? whenever translation plus cleaning leaves
            // an empty string.
            return text.length() == 0 ? "???" : text;
        }
        // Remember the last non-empty label and fall back to it while resolution yields nothing
        if (text.length() != 0) {
            // Each non-empty result overwrites the cached value. For example, if one call resolves
            // to Disconnect and a later call yields empty text, the later call returns Disconnect,
            // while an entry that has never resolved a label returns ???.
            this.cacheValue = text;
            return text;
        }
        return (cacheValue == null || cacheValue.length() == 0) ? "???" : cacheValue;
    }

    @Override
    @Nullable
    public String getIcon() {
        return this.icon;
    }

    @Override
    @NotNull
    public String getSlug() {
        return this.slug;
    }

    /**
     * The enum constant itself is not changed; a name that is empty after cleaning gets the same
     * ??? placeholder that getName uses.
     */
    public ProjectInfo withName(String name) {
        name = trimName(name);
        if (name.length() == 0) name = "???";
        return new RenamedMenuItem(name, this.icon, this.slug);
    }

    // Applies WishDrawHelper's cleanBrand to the label.
    private static String trimName(String text) {
        return WishDrawHelper.cleanBrand(text);
    }
}
