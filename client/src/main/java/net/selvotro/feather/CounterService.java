/*
 * Exposes item-counter state from the ItemCounterModule held in ModuleRegistry2. Reads come from a
 * lazily built ReactiveCopyList of each counter's settings. Add, reset, update and reorder
 * requests each run as a task on FlowDataTasks and return a CompletableFuture. The cache and the
 * module-name list are built on first use under the instance lock, so every later call shares the
 * same objects.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class CounterService {
    private final ModuleRegistry2 moduleHolder;
    private final FlowDataTasks tasks;
    private final Gson gson;

    @Nullable
    private ReactiveCopyList<ColorEntry> counterCache;
    @Nullable
    private List<SlugName> modules;

    @Inject
    CounterService(ModuleRegistry2 moduleHolder, FlowDataTasks tasks, @FeatherModule.GsonQualifier Gson gson) {
        this.moduleHolder = moduleHolder;
        this.tasks = tasks;
        this.gson = gson;
    }

    public List<ColorEntry> getCounters() {
        return getCounterCache().get();
    }

    public Observable<List<ColorEntry>> observeCounters() {
        return getCounterCache().observe();
    }

    /**
     * The first call copies the module's slug names into a new list and wraps it unmodifiable.
     * Later calls return that cached list, so later changes in the module are not seen here.
     */
    public synchronized List<SlugName> getModules() {
        if (modules == null) {
            modules = Collections.unmodifiableList(new ArrayList<SlugName>(getCounterModule().collectSlugNames()));
        }
        return modules;
    }

    public CompletableFuture<ColorEntry> fetchCounter(String slug) {
        return tasks.submit(() -> getCounterModule().addCounter(slug));
    }

    public CompletableFuture<Void> resetCounter(String slug) {
        return tasks.submit(() -> {
            getCounterModule().removeCounter(slug);
        });
    }

    public CompletableFuture<Void> updateCounter(String slug, ColorSetting color, boolean split) {
        return tasks.submit(() -> {
            // The module signals a missing slug by returning false. That result is turned into an
            // IllegalArgumentException inside the submitted task.
            if (!getCounterModule().updateCounter(slug, color, split)) {
                throw new IllegalArgumentException("Counter not found!");
            }
        });
    }

    public CompletableFuture<Void> removeCounters(List<String> slugs) {
        return tasks.submit(() -> {
            // The whole slug list is handed to the module's reorderCounters inside the task.
            getCounterModule().reorderCounters(slugs);
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one cache.
     */
    private synchronized ReactiveCopyList<ColorEntry> getCounterCache() {
        if (counterCache == null) {
            final ItemCounterModule module = getCounterModule();
            // The cache receives the module's state observable and a supplier that copies each
            // counter's settings into a fresh list. It also gets the List<ColorEntry> type for
            // gson and the task executor.
            counterCache = new ReactiveCopyList<>(module.observeState(), () -> {
                        List<ColorEntry> settings = new ArrayList<>();
                        for (HudSettingsEntry counter : module.getCounters()) {
                            settings.add(counter.settings);
                        }
                        return settings;
                    }, new TypeToken<List<ColorEntry>>() {
            }.getType(), gson, tasks);
        }

        return counterCache;
    }

    private ItemCounterModule getCounterModule() {
        return moduleHolder.getInstance(ItemCounterModule.class);
    }
}
