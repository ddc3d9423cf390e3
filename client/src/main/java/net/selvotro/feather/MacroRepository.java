/*
 * Reads and edits the auto-text module's macros, converting between the module's AutoTextMacro
 * entries and Macro values. Edits run as tasks on FlowDataTasks, and each one emits on the changes
 * subject. A ReactiveCopyList, built lazily on first read, is given that subject and the load
 * method, so getMacros and observeMacros reflect the module's list after each edit.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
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
    /** Fires after each save or removal, so the cached copies reload. */
    private final PublishSubject<SharedHolder> changes = PublishSubject.create();

    /**
     * Null until the first getMacros or observeMacros call; set only inside the synchronized
     * getOrCreateStore.
     */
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
        return this.tasks.submit(() -> this.save(existingName, payload));
    }

    /**
     * Completes normally when a macro with this exact name exists; otherwise the task throws
     * IllegalArgumentException. Nothing is changed and no change is emitted.
     */
    public CompletableFuture<Void> requireMacro(String name) {
        return this.tasks.submit(() -> {
            if (this.exists(name)) {
                return;
            }

            throw new IllegalArgumentException("Macro not found");
        });
    }

    public CompletableFuture<Void> deleteMacro(String name) {
        // Removes the macro with that name on the task runner; the module saves its file.
        return this.tasks.submit(() -> {
            AutoTextModule module = this.getModule();
            // Walks a copy of the list so removing entries cannot disturb the loop; every macro
            // with a matching name is removed, not just the first.
            for (AutoTextMacro macro : new ArrayList<>(module.getMacros())) {
                if (macro.getName().equals(name)) {
                    module.removeMacro(macro);
                }
            }
            this.changes.onNext(SharedHolder.getInstance());
        });
    }

    /**
     * Synchronized so two first callers on different threads cannot build two stores.
     */
    private synchronized ReactiveCopyList<Macro> getOrCreateStore() {
        if (this.cachedMacros == null) {
            this.cachedMacros = new ReactiveCopyList<>(
                    this.changes,
                    this::load,
                    new TypeToken<List<Macro>>() {
                    }.getType(),
                    this.gson,
                    this.tasks
            );
        }
        return this.cachedMacros;
    }

    private AutoTextModule getModule() {
        return this.moduleHolder.getInstance(AutoTextModule.class);
    }

    /**
     * The module's macros as Macro values, in the module's order.
     */
    private List<Macro> load() {
        List<Macro> macros = new ArrayList<>();
        for (AutoTextMacro macro : this.getModule().getMacros()) {
            macros.add(new Macro(macro.getName(), macro.getCommand(), new KeyCombo(macro.getKey().getKeys())));
        }
        return macros;
    }

    /**
     * Names are compared exactly and case-sensitively, stopping at the first match.
     */
    private boolean exists(String name) {
        for (AutoTextMacro macro : this.getModule().getMacros()) {
            if (macro.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the macro named existingName (or the payload's own name) with the payload; the
     * module saves its file.
     */
    private void save(@Nullable String existingName, Macro payload) {
        AutoTextModule module = this.getModule();
        // Old entries are removed only on a rename. Saving payload "b" with existingName "a"
        // removes every macro named "a" and then adds "b". A null existingName, or one equal to
        // "b", skips removal and goes straight to addMacro.
        if (existingName != null && !existingName.equals(payload.getName())) {
            for (AutoTextMacro macro : new ArrayList<>(module.getMacros())) {
                if (macro.getName().equals(existingName)) {
                    module.removeMacro(macro);
                }
            }
        }
        module.addMacro(new AutoTextMacro(payload.getName(), payload.getCommand(),
                new KeyCombination(payload.getKey().getKeys())));
        this.changes.onNext(SharedHolder.getInstance());
    }
}
