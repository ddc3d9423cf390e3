/*
 * Keeps the latest deep copy of a source collection in a BehaviorSubject that starts out as an
 * empty list. get loads synchronously on first use. observe schedules the first load on tasks and
 * returns the subject at once. After the first load, every emission of changes schedules a reload.
 */
package net.selvotro.feather;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * Cached, immutable list of defensive copies created through Gson.
 */
public final class ReactiveCopyList<T> {
    private final BehaviorSubject<List<T>> cache;
    private final Supplier<? extends Collection<T>> source;
    private final Type elementListType;
    private final Gson gson;
    private final FlowDataTasks tasks;
    private volatile boolean loaded;

    public ReactiveCopyList(
        Observable<SharedHolder> changes,
        Supplier<? extends Collection<T>> source,
        Type elementListType,
        Gson gson,
        FlowDataTasks tasks
    ) {
        this.cache = BehaviorSubject.createDefault(Collections.emptyList());
        this.source = source;
        this.elementListType = elementListType;
        this.gson = gson;
        this.tasks = tasks;
        // Changes are ignored until something has loaded the list, so nothing is copied before it
        // is asked for.
        changes.subscribe(ignored -> {
            if (this.loaded) {
                tasks.submit(this::load);
            }
        });
    }

    public List<T> get() {
        if (!this.loaded) {
            this.load();
        }
        return this.cache.getValue();
    }

    public Observable<List<T>> observe() {
        if (!this.loaded) {
            this.tasks.submit(this::load);
        }
        return this.cache;
    }

    private void load() {
        // loaded is set before copying, so a change arriving during the copy still schedules a
        // fresh load.
        this.loaded = true;
        // The source is snapshotted into an ArrayList and round-tripped through a JSON tree using
        // elementListType, yielding new element objects; a null result becomes an empty list.
        List<T> copies = this.gson.fromJson(
            this.gson.toJsonTree(new ArrayList<>(this.source.get()), this.elementListType),
            this.elementListType
        );
        this.cache.onNext(Collections.unmodifiableList(copies == null ? new ArrayList<>() : copies));
    }
}
