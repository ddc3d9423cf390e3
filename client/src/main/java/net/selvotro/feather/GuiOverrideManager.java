/*
 * Saves two flags that choose the original title and pause screens, stored in gui_override.json.
 * The file is read once in the constructor. Each enable or disable method sets one flag and writes
 * the whole config at once.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GuiOverrideManager {

    private final Path configFile;
    private final GuiOverrideSettings config;

    @Inject
    GuiOverrideManager(@FeatherPathModule.MiscDir Path path) {
        this.configFile = path.resolve("gui_override.json");

        GuiOverrideSettings config = null;
        try {
            if (this.configFile.toFile().exists()) {
                // Any read failure is swallowed, and the line below falls back to the default
                // settings.
                config = ResourceSources.ofPath(this.configFile).readAs(GuiOverrideSettings.class);
            }
        } catch (Exception e) {
        }

        this.config = config != null ? config : new GuiOverrideSettings();
    }

    private void saveConfig() {
        // The whole settings object is written each time, even when the flag already had that
        // value.
        ResourceSources.ofPath(this.configFile).writer().writeJson(this.config);
    }

    public void enableOriginalTitleScreen() {
        this.config.originalTitleScreen = true;
        this.saveConfig();
    }

    public void disableOriginalTitleScreen() {
        this.config.originalTitleScreen = false;
        this.saveConfig();
    }

    public void enableOriginalPauseScreen() {
        this.config.originalPauseScreen = true;
        this.saveConfig();
    }

    public void disableOriginalPauseScreen() {
        this.config.originalPauseScreen = false;
        this.saveConfig();
    }

    public boolean isOriginalTitleScreen() {
        return this.config.originalTitleScreen;
    }

    public boolean isOriginalPauseScreen() {
        return this.config.originalPauseScreen;
    }

    /**
     * The constructor's false values are the defaults used when no file loads. The SerializedName
     * keys set the JSON field names.
     */
    public static class GuiOverrideSettings {

        @SerializedName("originalTitleScreen")
        boolean originalTitleScreen;
        @SerializedName("originalPauseScreen")
        boolean originalPauseScreen;

        GuiOverrideSettings() {
            this.originalTitleScreen = false;
            this.originalPauseScreen = false;
        }
    }
}
