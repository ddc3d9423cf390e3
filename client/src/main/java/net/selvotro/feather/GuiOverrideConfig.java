/*
 * Stores two flags that choose whether the original title screen and the original pause screen are
 * shown. The flags are read once from gui_override.json in the injected misc directory when the
 * singleton is built. Each setter changes one flag and then rewrites the whole file.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class GuiOverrideConfig {

    private final Path configFile;
    private final Settings settings;

    @Inject
    GuiOverrideConfig(@FeatherPathModule.MiscDir final Path modDir) {
        this.configFile = modDir.resolve("gui_override.json");

        // Falls back to a new Settings with both flags false when the file is missing, when
        // reading throws, or when the read yields null.
        Settings localSettings = null;
        try {
            if (this.configFile.toFile().exists()) {
                localSettings = Sources.fromPath(configFile).read(Settings.class);
            }
        } catch (final Exception e) {
        }

        this.settings = localSettings != null ? localSettings : new Settings();
    }

    /**
     * Writes every field of settings, not only the one that changed, and writes even when the new
     * value equals the old one.
     */
    private void save() {
        Sources.fromPath(this.configFile).writeJson(this.settings);
    }

    public void enableOriginalTitleScreen() {
        this.settings.originalTitleScreen = true;
        this.save();
    }

    public void disableOriginalTitleScreen() {
        this.settings.originalTitleScreen = false;
        this.save();
    }

    public void enableOriginalPauseScreen() {
        this.settings.originalPauseScreen = true;
        this.save();
    }

    public void disableOriginalPauseScreen() {
        this.settings.originalPauseScreen = false;
        this.save();
    }

    public boolean isOriginalTitleScreen() {
        return this.settings.originalTitleScreen;
    }

    public boolean isOriginalPauseScreen() {
        return this.settings.originalPauseScreen;
    }

    public static class Settings {
        /**
         * The explicit JSON keys match the field names, so renaming a field does not change the
         * stored key.
         */
        @SerializedName("originalTitleScreen")
        boolean originalTitleScreen = false;
        @SerializedName("originalPauseScreen")
        boolean originalPauseScreen = false;

        Settings() {
        }
    }

}
