/*
 * Keeps one in-memory copy of the client preferences, loaded from client_preferences.json in the
 * injected directory at construction and written back by save. The constructor creates the file if
 * it is absent. It falls back to createDefaultHolder when reading fails or yields null, then lets
 * applyDefaults fill null mod-menu fields. update merges non-null fields into that copy and calls
 * save, which writes it and notifies observeChanges subscribers.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class ClientPreferencesHandler {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ClientPreferencesHandler");

    @NotNull
    private final ClientPreferences preferencesHolder;
    @NotNull
    private final File preferencesFile;
    @NotNull
    private final Gson gson;

    /**
     * PublishSubject reaches only current subscribers, so one added after a save misses that
     * event; toSerialized serializes onNext calls arriving from different threads.
     */
    private final Subject<SharedHolder> changes = PublishSubject.<SharedHolder>create().toSerialized();

    @Inject
    ClientPreferencesHandler(@FeatherPathModule.FeatherDir Path featherDir, @FeatherModule.GsonQualifier @NotNull Gson gson) {
        this.preferencesFile = featherDir.resolve("client_preferences.json").toFile();

        try {
            if (!this.preferencesFile.exists()) {
                this.preferencesFile.getParentFile().mkdirs();
                this.preferencesFile.createNewFile();
            }
        } catch (IOException e) {
            LOGGER.error("Error while trying to create preferences file", e);
        }

        ClientPreferences deserializedHolder;
        // Any exception, including malformed JSON, falls back to defaults, so a corrupt file never
        // stops construction; the file stays as it is until the next save overwrites it.
        try {
            deserializedHolder = Sources.fromFile(this.preferencesFile).read(gson, ClientPreferences.class);
        } catch (Exception e) {
            LOGGER.error("Error while trying to read preferences file", e);
            deserializedHolder = this.createDefaultHolder();
        }

        // Gson returns null for empty input, which is what a freshly created file holds, so that
        // case also gets the full defaults. A file with only the colour-picker section keeps that
        // section and gets the default mod-menu section.
        if (deserializedHolder == null) {
            deserializedHolder = this.createDefaultHolder();
        } else if (deserializedHolder.getModMenuPreferences() == null) {
            deserializedHolder = new ClientPreferences(
                    this.createDefaultHolder().getModMenuPreferences(),
                    deserializedHolder.getColorPickerPreferences()
            );
        }

        // Runs on every path, so later readers never see null favourite or render lists or null
        // preview fields.
        this.applyDefaults(deserializedHolder);

        this.gson = gson;
        this.preferencesHolder = deserializedHolder;
    }

    private void applyDefaults(ClientPreferences deserializedHolder) {
        ModSettings2 modMenuPreferences = deserializedHolder.getModMenuPreferences();
        if (modMenuPreferences.getFavoriteMods() == null) {
            modMenuPreferences.setFavoriteMods(new ArrayList<>());
        }
        if (modMenuPreferences.getRenderMods() == null) {
            modMenuPreferences.setRenderMods(new ArrayList<>());
        }
        if (modMenuPreferences.getModPreview() == null) {
            modMenuPreferences.setModPreview(false);
        }
        if (modMenuPreferences.getModPreviewImage() == null) {
            modMenuPreferences.setModPreviewImage("http://127.0.0.1:3001/assets/game/modpreview/background1.webp");
        }
    }

    /**
     * Writes the whole holder, not just the changed fields, then emits. The event carries
     * SharedHolder.getInstance(), not the preferences, so a subscriber that needs the values must
     * fetch them itself.
     */
    public void save() {
        Sources.fromFile(this.preferencesFile).writeJson(this.gson, this.preferencesHolder);
        this.changes.onNext(SharedHolder.getInstance());
    }

    public Observable<SharedHolder> observeChanges() {
        return this.changes;
    }

    /**
     * Each argument is a partial patch: a null argument or a null field leaves the stored value
     * unchanged. For example, a modMenu with only compact set changes compact alone. favoriteMods
     * and renderMods are never merged here.
     */
    public void update(@Nullable ModSettings2 modMenu, @Nullable ProfileHistory colorPicker) {
        if (modMenu != null) {
            ModSettings2 preferences = this.preferencesHolder.getModMenuPreferences();

            if (modMenu.getCompact() != null) {
                preferences.setCompact(modMenu.getCompact());
            }
            if (modMenu.getFavorites() != null) {
                preferences.setFavorites(modMenu.getFavorites());
            }
            if (modMenu.getModPreview() != null) {
                preferences.setModPreview(modMenu.getModPreview());
            }
            if (modMenu.getModPreviewImage() != null) {
                preferences.setModPreviewImage(modMenu.getModPreviewImage());
            }
        }

        if (colorPicker != null) {
            ProfileHistory preferences = this.preferencesHolder.getColorPickerPreferences();

            if (colorPicker.getLastUsed() != null) {
                preferences.setLastUsed(colorPicker.getLastUsed());
            }
            if (colorPicker.getFavorites() != null) {
                preferences.setFavorites(colorPicker.getFavorites());
            }
        }

        // Runs even when both arguments are null, so an empty update still rewrites the file and
        // emits a change.
        this.save();
    }

    @NotNull
    private ClientPreferences createDefaultHolder() {
        ModSettings2 defaultModMenuPreferences = new ModSettings2(
                false,
                false,
                new ArrayList<>(),
                new ArrayList<>(),
                true,
                "http://127.0.0.1:3001/assets/game/modpreview/background1.webp"
        );
        ProfileHistory defaultColorPickerPreferences = new ProfileHistory(
                new ArrayList<>(),
                new ArrayList<>()
        );
        return new ClientPreferences(
                defaultModMenuPreferences,
                defaultColorPickerPreferences
        );
    }

    /**
     * Returns the live holder, not a copy; edits made through it reach the file only on the next
     * save.
     */
    @NotNull
    public ClientPreferences getPreferencesHolder() {
        return this.preferencesHolder;
    }
}
