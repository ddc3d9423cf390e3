package wish.client.ui.theme;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import wish.client.config.WishClientConfig;

/**
 * Wish UI Theme Manager
 * Singleton class that stores the current active theme, initializes from config
 * saved data, and dispatches change notifications to registered listeners.
 */
public class WishThemeManager {
    /**
     * The instance is created lazily under getInstance's lock. currentTheme is volatile so readers
     * outside the lock see the latest value.
     */
    private static WishThemeManager instance;
    private final List<ThemeChangeListener> listeners = new CopyOnWriteArrayList<ThemeChangeListener>();
    private volatile WishTheme currentTheme;

    /**
     * A config error or a null theme id falls back to "liquid_glass". WishThemeRegistry.get never
     * returns null, so the log line has a theme to name.
     */
    private WishThemeManager() {
        String themeId = "liquid_glass"; // Default fallback
        try {
            WishClientConfig config = WishClientConfig.getInstance();
            if (config != null && config.getCurrentTheme() != null) {
                themeId = config.getCurrentTheme();
            }
        } catch (Throwable ignored) {
        }
        currentTheme = WishThemeRegistry.get(themeId);
        System.out.println("[WishThemeManager] Initialized with theme: " + currentTheme.getName() + " (" + currentTheme.getId() + ")");
    }

    public static synchronized WishThemeManager getInstance() {
        if (instance == null) {
            instance = new WishThemeManager();
        }
        return instance;
    }

    /**
     * Get the currently active WishTheme instance.
     */
    public WishTheme getCurrentTheme() {
        return currentTheme != null ? currentTheme : WishThemeTokens.LIQUID_GLASS;
    }

    /**
     * Set the active theme by its ID.
     * @param themeId The string identifier (e.g. "liquid_glass")
     * @return false if themeId is null, true otherwise.
     */
    public boolean setTheme(String themeId) {
        // Unknown ids resolve to the registry default instead of failing, so any non-null id
        // returns true.
        if (themeId == null) return false;
        WishTheme targetTheme = WishThemeRegistry.get(themeId);
        return setTheme(targetTheme);
    }

    /**
     * Set the active theme directly by instance.
     * @param newTheme The theme to activate
     * @return false if newTheme is null, true if it is now (or already was) active
     */
    public synchronized boolean setTheme(WishTheme newTheme) {
        if (newTheme == null) return false;
        WishTheme oldTheme = currentTheme;
        // Themes are compared by id, not by reference. A matching id neither replaces the instance
        // nor notifies listeners.
        if (oldTheme != null && oldTheme.getId().equals(newTheme.getId())) {
            return true; // Already active
        }

        this.currentTheme = newTheme;
        System.out.println("[WishThemeManager] Switched theme to: " + newTheme.getName() + " (" + newTheme.getId() + ")");

        // Notify listeners
        for (ThemeChangeListener listener : listeners) {
            try {
                listener.onThemeChanged(oldTheme, newTheme);
            } catch (Throwable t) {
                System.err.println("[WishThemeManager] Error in theme change listener: " + t);
            }
        }
        return true;
    }

    public void addListener(ThemeChangeListener listener) {
        // Null listeners and listeners already registered (by equals()) are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public interface ThemeChangeListener {
        void onThemeChanged(WishTheme oldTheme, WishTheme newTheme);
    }
}
