package wish.client.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.minecraft.class_310;

/**
 * Client-wide settings of Wish Client, kept in config/wish_client.properties under the game run
 * directory. A setter writes the file at once, so a choice lasts across sessions.
 */
public final class WishClientConfig {

    private static WishClientConfig instance;

    private final Properties values = new Properties();
    private File storageFile;

    private WishClientConfig() {
        load();
    }

    public static synchronized WishClientConfig getInstance() {
        if (instance == null) {
            instance = new WishClientConfig();
        }
        return instance;
    }

    public String getClientName() {
        return values.getProperty("clientName", "Wish Client");
    }

    public String getCurrentTheme() {
        return values.getProperty("theme", "liquid_glass");
    }

    public String getPrimaryAccentColor() {
        return values.getProperty("primaryAccentColor", "#10B981");
    }

    /**
     * True when the player turned the Wish menus off and keeps the vanilla ones.
     */
    public boolean isVanillaTheme() {
        return Boolean.parseBoolean(values.getProperty("vanillaTheme", "false"));
    }

    public void setVanillaTheme(boolean vanillaTheme) {
        set("vanillaTheme", String.valueOf(vanillaTheme));
    }

    public boolean isVanillaPauseScreen() {
        return Boolean.parseBoolean(values.getProperty("vanillaPauseScreen", "false"));
    }

    public void setVanillaPauseScreen(boolean vanillaPauseScreen) {
        set("vanillaPauseScreen", String.valueOf(vanillaPauseScreen));
    }

    private synchronized void set(String key, String value) {
        values.setProperty(key, value);
        save();
    }

    /**
     * A missing or unreadable file leaves every setting at its default.
     */
    private synchronized void load() {
        try {
            class_310 client = class_310.method_1551();
            File runDir = client != null && client.field_1697 != null ? client.field_1697 : new File(".");
            storageFile = new File(new File(runDir, "config"), "wish_client.properties");
            if (storageFile.isFile()) {
                try (InputStream in = new FileInputStream(storageFile)) {
                    values.load(in);
                }
            }
        } catch (Throwable t) {
            System.err.println("[WishClientConfig] Could not read settings: " + t);
        }
    }

    private synchronized void save() {
        if (storageFile == null) {
            return;
        }
        try {
            storageFile.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(storageFile)) {
                values.store(out, "Wish Client settings");
            }
        } catch (Throwable t) {
            System.err.println("[WishClientConfig] Could not save settings: " + t);
        }
    }
}
