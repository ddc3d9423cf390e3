package wish.client.ui.theme;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wish UI Theme Registry
 * Keeps track of all registered themes, providing lookup by ID and
 * a full collection of available preset themes.
 */
public class WishThemeRegistry {
    /**
     * LinkedHashMap keeps registration order for getAllThemes. Keys are lowercased ids.
     */
    private static final Map<String, WishTheme> THEMES = new LinkedHashMap<>();

    static {
        // Register preset themes
        register(WishThemeTokens.LIQUID_GLASS);
        // All three presets are one instance with the id "adaptive_obsidian_glass", so the map
        // holds a single entry.
        register(WishThemeTokens.DEFAULT_DARK);
        register(WishThemeTokens.MIDNIGHT_AMETHYST);
    }

    public static synchronized void register(WishTheme theme) {
        if (theme != null && theme.getId() != null) {
            // Registering an id again replaces the earlier theme.
            THEMES.put(theme.getId().toLowerCase(), theme);
        }
    }

    public static synchronized WishTheme get(String id) {
        if (id == null) return WishThemeTokens.LIQUID_GLASS;
        WishTheme theme = THEMES.get(id.toLowerCase());
        if (theme == null) {
            // Fall back to matching by name, or by id with spaces as underscores
            for (WishTheme t : THEMES.values()) {
                if (t.getName().equalsIgnoreCase(id) || t.getId().equalsIgnoreCase(id.replace(" ", "_"))) {
                    return t;
                }
            }
        }
        return theme != null ? theme : WishThemeTokens.LIQUID_GLASS;
    }

    public static synchronized Collection<WishTheme> getAllThemes() {
        // This is a read-only view of the live map, not a copy.
        return Collections.unmodifiableCollection(THEMES.values());
    }

    public static synchronized boolean contains(String id) {
        // This checks the id key only; unlike get(), it does not match names.
        return id != null && THEMES.containsKey(id.toLowerCase());
    }
}
