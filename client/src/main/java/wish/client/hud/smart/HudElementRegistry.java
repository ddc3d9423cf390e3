/*
 * Holds element handles indexed three ways: by id, by native target identity, and in an ordered
 * list that backs a read-only view. The mutating methods are synchronized and increment
 * mutationVersion only when something actually changed, so callers can detect changes by comparing
 * versions.
 */
package wish.client.hud.smart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HudElementRegistry {

    private final Map<String, HudElementHandle> byId = new LinkedHashMap<>(64);

    /**
     * Identity map, so native targets are matched by reference, not by equals.
     */
    private final Map<Object, HudElementHandle> byNative = new IdentityHashMap<>(64);

    private final List<HudElementHandle> orderedHandles = new ArrayList<>(64);

    private final List<HudElementHandle> unmodifiableView = Collections.unmodifiableList(orderedHandles);

    private long mutationVersion = 0L;

    /**
     * Registering the same instance again does nothing. A different handle with the same id
     * replaces the old one and drops the old one's native mapping. The new handle is appended to
     * the list's end, while byId keeps the id's original insertion position.
     */
    public synchronized void register(HudElementHandle handle) {
        if (handle == null || handle.getId() == null) {
            return;
        }
        String id = handle.getId();
        HudElementHandle existing = byId.get(id);
        if (existing == handle) {
            return;
        }
        if (existing != null) {
            if (existing.getNativeTarget() != null) {
                byNative.remove(existing.getNativeTarget());
            }
            orderedHandles.remove(existing);
        }
        byId.put(id, handle);
        if (handle.getNativeTarget() != null) {
            byNative.put(handle.getNativeTarget(), handle);
        }
        orderedHandles.add(handle);
        mutationVersion++;
    }

    public synchronized boolean unregister(String id) {
        if (id == null) {
            return false;
        }
        HudElementHandle removed = byId.remove(id);
        if (removed == null) {
            return false;
        }
        if (removed.getNativeTarget() != null) {
            byNative.remove(removed.getNativeTarget());
        }
        orderedHandles.remove(removed);
        mutationVersion++;
        return true;
    }

    /**
     * Walks backwards so that removing by index does not skip the next handle. A null set leaves
     * the registry unchanged rather than clearing it.
     */
    public synchronized void retainByIds(Set<String> keep) {
        if (keep == null) {
            return;
        }
        boolean changed = false;
        for (int i = orderedHandles.size() - 1; i >= 0; i--) {
            HudElementHandle handle = orderedHandles.get(i);
            if (!keep.contains(handle.getId())) {
                byId.remove(handle.getId());
                if (handle.getNativeTarget() != null) {
                    byNative.remove(handle.getNativeTarget());
                }
                orderedHandles.remove(i);
                changed = true;
            }
        }
        if (changed) {
            mutationVersion++;
        }
    }

    /**
     * Clearing an already empty registry does not change the version.
     */
    public synchronized void clear() {
        if (orderedHandles.isEmpty()) {
            return;
        }
        byId.clear();
        byNative.clear();
        orderedHandles.clear();
        mutationVersion++;
    }

    public HudElementHandle getById(String id) {
        return id == null ? null : byId.get(id);
    }

    public HudElementHandle getByNativeTarget(Object target) {
        return target == null ? null : byNative.get(target);
    }

    /**
     * Live read-only view that reflects later registrations and removals.
     */
    public List<HudElementHandle> getHandles() {
        return unmodifiableView;
    }

    public int size() {
        return orderedHandles.size();
    }

    public long getMutationVersion() {
        return mutationVersion;
    }
}
