/*
 * Defines a fixed set of UI destinations, each with an id, a surface, a hub page type and an
 * overlay flag. Each one is registered by id in an insertion-ordered static map when it is
 * constructed. withPageType and asOverlay build a new instance with the same id, which replaces
 * the earlier map entry, so the registry ends up holding the last-built variant of each id.
 * parseEnabled turns a comma-separated flag into the enabled set.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * A UI destination that can be served by one of three {@link Surface2 surfaces}:
 * <ul>
 *   <li>{@link Surface2#NATIVE} - a native screen/overlay,</li>
 *   <li>{@link Surface2#WEB} - a web page,</li>
 *   <li>{@link Surface2#BROWSER} - an external URL opened in the system browser.</li>
 * </ul>
 */
public final class WishUiDestination<A> {

    // Insertion-ordered so destinations are listed in a stable order.
    private static final Map<String, WishUiDestination<?>> REGISTRY = new LinkedHashMap<>();

    /**
     * withPageType builds a second instance that overwrites the plain nativePage entry under
     * "title". Both TITLE and the registry therefore hold that second instance.
     */
    public static final WishUiDestination<Void> TITLE =
            nativePage("title").withPageType(HubPage.HOMEPAGE);
    /**
     * typed only recasts the same instance, so it adds no registry entry.
     */
    public static final WishUiDestination<net.minecraft.class_433> PAUSE =
            nativePage("pause").typed();
    public static final WishUiDestination<Void> MODS =
            nativePage("mods").withPageType(HubPage.MODS);
    public static final WishUiDestination<net.selvotro.feather.ModuleType> MOD_SETTINGS =
            nativePage("mod_settings").withPageType(HubPage.MODS).typed();
    public static final WishUiDestination<Void> HUD_EDITOR =
            nativePage("hud_editor").withPageType(HubPage.HUD_SELECTION);
    public static final WishUiDestination<Void> WARDROBE = nativePage("wardrobe");
    /** An external URL opened in the system browser. */
    public static final WishUiDestination<Void> STORE = browserPage("store");
    public static final WishUiDestination<Void> SOCIAL = nativePage("social");
    public static final WishUiDestination<Void> SCREENSHOTS = nativePage("screenshots");
    public static final WishUiDestination<Void> PARTNER_SERVERS = nativePage("partner_servers");
    public static final WishUiDestination<Void> OPEN_WORLD = nativePage("open_world");
    public static final WishUiDestination<net.selvotro.feather.WishModulePresetScreen.Request> MODULE_PRESETS =
            nativePage("module_presets").typed();

    public static final WishUiDestination<Void> RESOURCE_PACKS = nativePage("resource_packs");
    public static final WishUiDestination<Void> SHADERS = nativePage("shaders");
    public static final WishUiDestination<Void> AUTOTEXT = nativePage("autotext");
    public static final WishUiDestination<Boolean> WAYPOINTS = nativePage("waypoints").typed();
    public static final WishUiDestination<Void> CHAT_TABS = nativePage("chat_tabs");

    public static final WishUiDestination<Boolean> CROSSHAIR = nativePage("crosshair").typed();

    public static final WishUiDestination<Void> THEMES = nativePage("themes");

    /**
     * A web destination, so parseEnabled leaves it off unless a token or "all" enables it.
     */
    public static final WishUiDestination<Void> SERVER_OVERLAY =
            webPage("server_overlay").asOverlay();

    /**
     * asOverlay replaces the webPage entry under "aternos". typed then recasts that overlay
     * instance so it carries a String argument.
     */
    public static final WishUiDestination<String> ATERNOS =
            webPage("aternos").asOverlay().typed();

    public static final String STORE_URL = "https://client.example/store";

    private final String id;
    private final Surface2 surface;
    private final HubPage pageType;
    private final boolean overlay;

    /**
     * Registration happens in the constructor, so every instance, including the intermediate ones
     * from the builders, passes through REGISTRY. A repeated id keeps its original LinkedHashMap
     * position but now points at the newest instance.
     */
    private WishUiDestination(String id, Surface2 surface, HubPage pageType, boolean overlay) {
        this.id = id;
        this.surface = surface;
        this.pageType = pageType;
        this.overlay = overlay;
        REGISTRY.put(id, this);
    }

    private static WishUiDestination<Void> nativePage(String id) {
        return new WishUiDestination<>(id, Surface2.NATIVE, HubPage.UNKNOWN, false);
    }

    private static WishUiDestination<Void> webPage(String id) {
        return new WishUiDestination<>(id, Surface2.WEB, HubPage.UNKNOWN, false);
    }

    private static WishUiDestination<Void> browserPage(String id) {
        return new WishUiDestination<>(id, Surface2.BROWSER, HubPage.UNKNOWN, false);
    }

    /**
     * The fields are final, so this returns a copy rather than mutating. The copy re-registers
     * under the same id and replaces this instance in the registry.
     */
    private WishUiDestination<A> withPageType(HubPage pageType) {
        return new WishUiDestination<>(id, surface, pageType, overlay);
    }

    private WishUiDestination<A> asOverlay() {
        return new WishUiDestination<>(id, surface, pageType, true);
    }

    /**
     * An unchecked cast that changes only the type parameter. A appears in no field, so nothing
     * here checks it.
     */
    @SuppressWarnings("unchecked")
    private <B> WishUiDestination<B> typed() {
        return (WishUiDestination<B>) this;
    }

    /**
     * A read-only view of the live registry values, ordered by when each id was first registered.
     */
    public static Collection<WishUiDestination<?>> all() {
        return Collections.unmodifiableCollection(REGISTRY.values());
    }

    public boolean isNative() {
        return surface == Surface2.NATIVE;
    }

    /**
     * Returns null for unregistered ids. The lookup is case-sensitive; parseEnabled lower-cases
     * its tokens before calling it.
     */
    @Nullable
    public static WishUiDestination<?> byId(String id) {
        return REGISTRY.get(id);
    }

    /**
     * Parses a comma-separated flag into the set of enabled destinations.
     *
     * <ul>
     *   <li>every native destination starts enabled,</li>
     *   <li>{@code all} enables every destination, {@code none} clears the set,</li>
     *   <li>a token with a leading {@code -} disables that destination,
     *       otherwise enables it.</li>
     * </ul>
     * Unknown tokens are passed to {@code onUnknown} and otherwise ignored.
     * Browser destinations are never part of the result.
     */
    static Set<WishUiDestination<?>> parseEnabled(String flag, Consumer<String> onUnknown) {
        // Only native destinations start enabled, so web ones need an explicit token or "all".
        Set<WishUiDestination<?>> enabled = new HashSet<>();
        for (WishUiDestination<?> destination : all()) {
            if (destination.isNative()) {
                enabled.add(destination);
            }
        }
        // Tokens apply left to right, so later ones override earlier ones. For example,
        // "none,mods" leaves only MODS, while "mods,none" leaves nothing.
        for (String rawToken : flag.split(",")) {
            String token = rawToken.trim().toLowerCase(Locale.ROOT);
            // Empty tokens, such as those from "a,,b" or an empty flag, are skipped, so an empty
            // flag yields just the native set.
            if (token.isEmpty()) {
                continue;
            }
            if (token.equals("all")) {
                enabled.addAll(all());
            } else if (token.equals("none")) {
                enabled.clear();
            } else {
                // The leading "-" is stripped before the lookup. "-all" and "-none" are therefore
                // looked up as ids, are not found, and are reported as unknown.
                boolean disable = token.startsWith("-");
                WishUiDestination<?> destination = byId(disable ? token.substring(1) : token);
                if (destination == null) {
                    // Reports the trimmed original token, keeping its case and any leading "-".
                    onUnknown.accept(rawToken.trim());
                } else if (disable) {
                    enabled.remove(destination);
                } else {
                    enabled.add(destination);
                }
            }
        }
        // Applied last, so neither "all" nor an explicit "store" token can enable a browser
        // destination.
        for (WishUiDestination<?> destination : all()) {
            if (destination.surface == Surface2.BROWSER) {
                enabled.remove(destination);
            }
        }
        return enabled;
    }

    public String getId() {
        return id;
    }

    public Surface2 getSurface() {
        return surface;
    }

    public HubPage getPageType() {
        return pageType;
    }

    public boolean isOverlay() {
        return overlay;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Compares all four fields, so two instances with the same id, for example one before and
        // one after asOverlay, are not equal.
        if (!(o instanceof WishUiDestination<?> other)) return false;
        return isOverlay() == other.isOverlay()
                && Objects.equals(getId(), other.getId())
                && Objects.equals(getSurface(), other.getSurface())
                && Objects.equals(getPageType(), other.getPageType());
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals, using multiplier 59. The overlay flag becomes 79
        // or 97, and 43 is used for a null field.
        int result = 1;
        result = result * 59 + (isOverlay() ? 79 : 97);
        result = result * 59 + (getId() == null ? 43 : getId().hashCode());
        result = result * 59 + (getSurface() == null ? 43 : getSurface().hashCode());
        result = result * 59 + (getPageType() == null ? 43 : getPageType().hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "WishUiDestination(id=" + getId() + ", surface=" + getSurface() + ", pageType=" + getPageType()
                + ", overlay=" + isOverlay() + ")";
    }

    /**
     * In parseEnabled, NATIVE destinations start enabled, WEB ones start disabled, and BROWSER
     * ones are always removed.
     */
    public enum Surface2 {
        /** A native screen. */
        NATIVE,
        /** A web page. */
        WEB,
        /** Always opens in the system browser. */
        BROWSER
    }
}
