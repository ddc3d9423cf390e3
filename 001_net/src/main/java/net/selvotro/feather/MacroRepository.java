package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class MacroRepository {

    private final ModuleRegistry2 moduleHolder;
    private final FlowDataTasks tasks;
    private final Gson gson;

    @Nullable
    private ReactiveCopyList<Macro> cachedMacros;

    @Inject
    MacroRepository(
            ModuleRegistry2 moduleHolder,
            FlowDataTasks tasks,
            @FeatherModule.GsonQualifier Gson gson
    ) {
        this.moduleHolder = moduleHolder;
        this.tasks = tasks;
        this.gson = gson;
    }

    public List<Macro> getMacros() {
        return this.getOrCreateStore().get();
    }

    public Observable<List<Macro>> observeMacros() {
        return this.getOrCreateStore().observe();
    }

    public CompletableFuture<Void> saveMacro(@Nullable String existingName, Macro payload) {
        // existingName may be null. The save runs on the task runner, not on the caller's thread.
        return this.tasks.submit(() -> this.getModule().save(existingName, payload));
    }

    public CompletableFuture<Void> requireMacro(String name) {
        return this.tasks.submit(() -> {
            if (this.getModule().exists(name)) {
                return;
            }

            // A missing macro ends the task by throwing.
            throw new IllegalArgumentException("Macro not found");
        });
    }

    /**
     * This is synchronized so that concurrent first callers build only one store. After that, the
     * same store is returned every time.
     */
    private synchronized ReactiveCopyList<Macro> getOrCreateStore() {
        if (this.cachedMacros == null) {
            AutoText module = this.getModule();

            // The anonymous TypeToken subclass keeps the generic List<Macro> type for Gson.
            this.cachedMacros = new ReactiveCopyList<>(
                    module.getStore(),
                    module::load,
                    new TypeToken<List<Macro>>() {
                    }.getType(),
                    this.gson,
                    this.tasks
            );
        }
        return this.cachedMacros;
    }

    private AutoText getModule() {
        return this.moduleHolder.getInstance3(AutoText.class);
    }
}
