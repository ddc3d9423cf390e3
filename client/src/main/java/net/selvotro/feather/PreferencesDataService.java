/*
 * Builds value snapshots of the client's UI preferences from the preferences holder, the core
 * module's settings and the launched version label, and saves edits back. createPreferences
 * assembles one snapshot; observePreferences rebuilds it at subscription and again whenever the
 * holder or the core module's state changes. Every rebuild and every save is submitted to the same
 * task executor, and rebuilds run one after another rather than overlapping.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;
import lombok.Value;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@Singleton
public class PreferencesDataService {

    private final ClientPreferencesHandler handler;
    private final ModuleRegistry2 moduleHolder;
    /**
     * A Provider, so ModuleManager is resolved by get() each time observePreferences is called,
     * not at construction.
     */
    private final Provider<ModuleManager> modsData;
    private final class_310 minecraft;
    private final FlowDataTasks tasks;
    private final Gson gson;
    /**
     * Appears as the last part of the version label.
     */
    private final String gitHash;

    @Inject
    PreferencesDataService(
            ClientPreferencesHandler handler,
            ModuleRegistry2 moduleHolder,
            Provider<ModuleManager> modsData,
            class_310 minecraft,
            FlowDataTasks tasks,
            @FeatherModule.GsonQualifier Gson gson,
            @FeatherPathModule.AssetVersion String gitHash
    ) {
        this.handler = handler;
        this.moduleHolder = moduleHolder;
        this.modsData = modsData;
        this.minecraft = minecraft;
        this.tasks = tasks;
        this.gson = gson;
        this.gitHash = gitHash;
    }

    public Preferences createPreferences() {
        ClientPreferences holder = this.handler.getPreferencesHolder();

        // Read on every call, so each snapshot carries the core settings as they are at build
        // time.
        CoreModule.CoreSettings core = moduleHolder.getInstance(CoreModule.class).getConfig();

        // The Gson round trip builds new ModSettings2 and ProfileHistory objects from the
        // holder's preferences.
        return new Preferences(
                gson.fromJson(gson.toJsonTree(holder.getModMenuPreferences()), ModSettings2.class),
                gson.fromJson(gson.toJsonTree(holder.getColorPickerPreferences()), ProfileHistory.class),
                core.militaryTime,
                core.hideServerEvents,
                core.modMenuRedesign,
                core.modMenuRedesignCompact,
                getVersionLabel()
        );
    }

    /**
     * skip(1) drops the first core-state emission; the initial snapshot comes from startWithItem
     * instead.
     */
    public Observable<Preferences> observePreferences() {
        // Both sources only act as triggers; the values they emit are ignored and either one
        // causes a rebuild.
        Observable<Object> triggers = Observable.merge(
                this.handler.observeChanges(),
                modsData.get().observeModuleState(ModuleType.CORE).skip(1)
        );

        // startWithItem gives subscribers a first snapshot without waiting for a change;
        // concatMapSingle waits for each rebuild to finish before starting the next, and a failed
        // rebuild ends the stream with that error.
        return triggers
                .startWithItem(SharedHolder.getInstance())
                .concatMapSingle(o -> Single.fromCompletionStage(this.tasks.submit(this::createPreferences)));
    }

    /**
     * Either argument may be null and is passed to update unchanged.
     */
    public CompletableFuture<Void> savePreferences(@Nullable ModSettings2 modMenu, @Nullable ProfileHistory colorPicker) {
        // The future completes once the handler's update has run on the task executor.
        return this.tasks.submit(() -> this.handler.update(modMenu, colorPicker));
    }

    public String getVersionLabel() {
        // Removes both suffixes, e.g. "1.0-feather" becomes "1.0" and the label reads "Wish 1.0
        // (token/rhi/hash)".
        String launchedVersion = this.minecraft.method_1515().replace("-feather", "").replace("-dawn", "");
        return "Wish %s (%s/rhi/%s)".formatted(
                launchedVersion,
                BuildInfo.buildType.getToken(),
                this.gitHash
        );
    }

    /**
     * Lombok makes every field private and final and generates getters, equals and hashCode.
     */
    @Value
    @AllArgsConstructor
    public static class Preferences {
        ModSettings2 modMenu;
        ProfileHistory colorPicker;
        boolean militaryTime;
        boolean hideServerEvents;
        boolean modMenuRedesign;
        boolean modMenuRedesignCompact;
        /**
         * Fixed when the snapshot is built, since createPreferences calls getVersionLabel each
         * time.
         */
        String versionLabel;
    }

}
