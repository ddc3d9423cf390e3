/*
 * Base for elements holding layered property values, kept per property in PrioritySlots inside a
 * PropertyFrameStack: a local value, an animation value and values from applied ValueFrames. Reads
 * go through getOptional, which checks the thread, caches results per property id until the
 * store's version changes, and falls back to the parent for inherited properties and then to the
 * metadata default, applying the metadata coerce function. Writes update the store and then run
 * onPropertyChanged, which dispatches handlers, calls the subclass hooks, refreshes inherited
 * values and pushes new values to RxJava subjects created lazily by observe. Subclasses supply the
 * scene, the parent and the hooks.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.Subject;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Element2 implements DisposableRegistrar {
    private final PropertyFrameStack valueStore = new PropertyFrameStack(
        this::updateFrames,
        this::onPropertyChanged,
        this::onPropertyIdChanged
    );

    private final PropertyMetadataCache metadata = PropertyMetadataCache.forClass(getClass());
    /**
     * One subject per observed property id, created on the first observe; change handling skips
     * recomputing values for ids with no subject.
     */
    private final Int2ObjectMap<SingleThreadSubject<?>> subjects = new Int2ObjectArrayMap<>();

    /**
     * Holds either an Optional or a DefaultBox per property id, and is valid only while
     * cacheVersion equals the store's version; a mismatch clears it wholesale on the next read.
     */
    private final Int2ObjectOpenHashMap<Object> cache = new Int2ObjectOpenHashMap<>(64);
    private int cacheVersion = -1;
    @Nullable
    private Int2ObjectMap<Object> pushedValues;
    /**
     * Shared by all instances; incremented by both onPropertyChanged and invalidate.
     */
    static long updateCount;

    public PropertyFrameStack getValueStore() {
        return this.valueStore;
    }

    private void checkThread() {
        RenderScene scene = getScene();
        // With a scene, only the scene's own render-thread check counts; without one, either the
        // render thread or the flow build thread is accepted.
        boolean valid = scene != null ? scene.isOnRenderThread() : RenderMatrices.isOnRenderThread() || FlowBuildThread.isBuildThread();
        if (!valid) {
            Assertions.fail("Property access from wrong thread. {}", Thread.currentThread().getName());
        }
    }

    @Nullable
    protected RenderScene getScene() {
        return null;
    }

    public <T> Optional<T> getOptional(PropertyKey<T> property) {
        this.checkThread();
        int version = this.valueStore.getVersion();
        if (this.cacheVersion != version) {
            this.cache.clear();
            this.cacheVersion = version;
        }

        Object cached = this.cache.get(property.getId());
        if (cached == null) {
            cached = this.computeCached(property);
            this.cache.put(property.getId(), cached);
        }

        // An inherited property with no own value is cached as a boxed default, so the parent is
        // asked on every read and the parent's later changes are seen; the chain climbs until an
        // element without a parent returns the boxed default.
        if (cached instanceof DefaultBox defaultBox) {
            return this.resolveWithParent(property, (Optional<T>) defaultBox.value);
        }

        return (Optional<T>) cached;
    }

    public float getFloat(PropertyKey<Float> property, float fallback) {
        Optional<Float> value = this.getOptional(property);
        return value.isPresent() ? value.get() : fallback;
    }

    public int getInt(PropertyKey<Integer> property, int fallback) {
        Optional<Integer> value = this.getOptional(property);
        return value.isPresent() ? value.get() : fallback;
    }

    public <T> void setValue(PropertyKey<T> property, @NotNull T value) {
        this.setValueWithPriority(property, value, CascadeOrigin.LOCAL_VALUE);
    }

    private <T> void setValueWithPriority(PropertyKey<T> property, @NotNull T value, CascadeOrigin priority) {
        this.checkThread();
        // Frame-based priorities are only written through ValueFrame; the return keeps the store
        // untouched even when Assertions.fail does not throw.
        if (priority.isFrameBased()) {
            Assertions.fail("Cannot use setValue for frame-based priority %s. Use ValueFrame instead.".formatted(priority));
            return;
        }

        // The annotation is not enforced at runtime, so a null value is rejected here with the
        // property's name.
        if (value == null) {
            throw new NullPointerException("Property value must not be null. Property: " + property.getName());
        }

        // A null validator accepts every value; a rejected value is reported and never stored.
        if (property.getValidator() != null && !property.getValidator().test(value)) {
            Assertions.fail("Invalid value for {}: {}", property.getName(), value);
            return;
        }

        // The slot is written before onPropertyChanged runs, so handlers and subjects that read
        // back see the new value.
        PrioritySlots<T> entry = this.valueStore.getOrCreateValue(property);
        entry.set(priority, Optional.of(value));
        this.valueStore.markChanged(property.getId());
        this.onPropertyChanged(property.getId());
    }

    public <T> void resetValue(PropertyKey<T> property) {
        this.resetValueWithPriority(property, CascadeOrigin.LOCAL_VALUE);
    }

    private <T> void resetValueWithPriority(PropertyKey<T> property, CascadeOrigin priority) {
        this.checkThread();
        if (priority.isFrameBased()) {
            Assertions.fail("Cannot use resetValue for frame-based priority %s. Use ValueFrame instead.".formatted(priority));
            return;
        }

        PrioritySlots<T> entry = this.valueStore.getOrCreateValue(property);
        // An empty Optional is stored at the priority rather than removed, as clearValue does, so
        // the property resolves to empty instead of falling through to frames, parent or default.
        entry.set(priority, Optional.empty());
        this.valueStore.markChanged(property.getId());
        this.onPropertyChanged(property.getId());
    }

    public <T> void clearValue(PropertyKey<T> property) {
        this.clearValueWithPriority(property, CascadeOrigin.LOCAL_VALUE);
    }

    private <T> void clearValueWithPriority(PropertyKey<T> property, CascadeOrigin priority) {
        this.checkThread();
        if (priority.isFrameBased()) {
            Assertions.fail("Cannot use clearValue for frame-based priority %s. Use ValueFrame instead.".formatted(priority));
            return;
        }

        // Nothing happens, and no one is notified, when the property has no entry yet.
        this.valueStore.getOptional(property).ifPresent(entry -> {
            entry.clear(priority);
            this.valueStore.markChanged(property.getId());
            this.onPropertyChanged(property.getId());
        });
    }

    public <T> void setCoercedValue(PropertyKey<T> property, Optional<T> coercedValue) {
        this.checkThread();
        PrioritySlots<T> entry = this.valueStore.get(property);
        if (entry == null) {
            entry = this.valueStore.getOrCreateValue(property);
        } else if (entry.get(CascadeOrigin.ANIMATION) == coercedValue) {
            return;
        }

        // Checked before the write: if the cache was current, it is patched with the new value and
        // re-stamped with the store's version afterwards, so other cached properties stay usable
        // instead of being rebuilt on the next read.
        boolean cacheValid = this.cacheVersion == this.valueStore.getVersion();
        entry.set(CascadeOrigin.ANIMATION, coercedValue);
        this.valueStore.markChanged(property.getId());
        if (cacheValid) {
            this.cache.put(property.getId(), coercedValue);
            this.cacheVersion = this.valueStore.getVersion();
        }

        // This path skips onPropertyChanged: onValueUpdating is not called, and subscribers
        // receive coercedValue itself rather than a recomputed effective value.
        if (property.hasHandlers() && this.usesAnimationFrames()) {
            PropertyHandlers.dispatch(property, this);
        }

        this.notifySubject(property.getId(), coercedValue);
        if (property.isInherited()) {
            this.refreshValue(property);
        }
    }

    public void clearAnimation(PropertyKey<?> property) {
        this.clearValueWithPriority(property, CascadeOrigin.ANIMATION);
    }

    public boolean hasAnimation(PropertyKey<?> property) {
        PrioritySlots<?> entry = this.valueStore.get(property);
        return entry != null && entry.isSet(CascadeOrigin.ANIMATION);
    }

    public <T> Optional<T> getOwnValue(PropertyKey<T> property) {
        this.checkThread();
        // Resolves without the animation slot, but still falls back to the parent and the default.
        return this.resolveValue(property, false);
    }

    public <T> Optional<T> coerce(PropertyKey<T> property, Optional<T> value) {
        return this.applyConverter(property, value);
    }

    public void applyFrame(ValueFrame frame) {
        this.checkThread();
        this.valueStore.addFrame(frame);
    }

    public void removeFrame(ValueFrame frame) {
        this.checkThread();
        this.valueStore.removeFrame(frame);
    }

    /**
     * A null frame re-announces every property of every applied frame; otherwise only the frame's
     * own property ids are announced.
     */
    private void updateFrames(@Nullable ValueFrame frame) {
        if (frame == null) {
            this.updateAllFrames();
            return;
        }

        if (frame.size() == 1) {
            int propertyId = frame.getPropertyIds().intIterator().nextInt();
            this.onPropertyChanged(propertyId);
            return;
        }

        for (int propertyId : frame.getPropertyIds()) {
            this.onPropertyChanged(propertyId);
        }
    }

    public <T> Observable<Optional<T>> observe(PropertyKey<T> property) {
        this.checkThread();
        // Consecutive equal Optionals are dropped, so repeated writes of one value emit once.
        return this.getSubject(property).distinctUntilChanged();
    }

    private <T> SingleThreadSubject<Optional<T>> getSubject(PropertyKey<T> property) {
        return (SingleThreadSubject<Optional<T>>) this.subjects.computeIfAbsent(
            property.getId(),
            k -> SingleThreadSubject.of(this.getOptional(property))
        );
    }

    private void notifySubject(int propertyId, Optional<?> newValue) {
        SingleThreadSubject<Optional<?>> subject = (SingleThreadSubject<Optional<?>>) this.subjects.get(propertyId);
        if (subject != null) {
            subject.onNext(newValue);
        }
    }

    public <T> Disposable bindObservable(Observable<T> source, PropertyKey<T> property) {
        return this.bindObservable(source, property, CascadeOrigin.LOCAL_VALUE);
    }

    public <T> Disposable bindObservable(Observable<T> source, PropertyKey<T> property, CascadeOrigin priority) {
        // Each emission goes through setValueWithPriority; disposing the handle both unsubscribes
        // and clears the slot at that priority.
        Disposable handle = source.subscribe(value -> this.setValueWithPriority(property, value, priority));
        return Disposable.fromAction(() -> {
            handle.dispose();
            this.clearValueWithPriority(property, priority);
        });
    }

    public <T> Disposable bindSubject(Subject<T> source, PropertyKey<T> property) {
        return this.bindSubject(source, property, CascadeOrigin.LOCAL_VALUE);
    }

    /**
     * Two-way binding: source values are written to the property, and present property values are
     * sent back to the source; empty values are not forwarded.
     */
    public <T> Disposable bindSubject(Subject<T> source, PropertyKey<T> property, CascadeOrigin priority) {
        DisposableGroup disposables = new DisposableGroup();
        disposables.add(source.subscribe(value -> this.setValueWithPriority(property, value, priority)));
        disposables.add(
            this.observe(property)
                .filter(given0 -> ((Optional<?>) given0).isPresent())
                .map(given0 -> ((Optional<?>) given0).get())
                .subscribe(((Observer) source)::onNext)
        );

        return Disposable.fromAction(() -> {
            disposables.dispose();
            this.clearValueWithPriority(property, priority);
        });
    }

    private <T> Optional<T> getEffectiveValue(PropertyKey<T> property) {
        return this.resolveValue(property, true);
    }

    /**
     * Order: animation value (if requested), local value, frame value, then parent for inherited
     * properties, then the metadata default.
     */
    private <T> Optional<T> resolveValue(PropertyKey<T> property, boolean includeAnimation) {
        Optional<T> own = this.getLocalValue(property, includeAnimation);
        if (own != null) {
            return own;
        }

        if (property.isInherited()) {
            Optional<? extends Element2> parent = this.getParent();
            if (parent.isPresent()) {
                return parent.get().getOptional(property);
            }
        }

        return this.getDefaultValue(property);
    }

    /**
     * Returns null for "no value here" so callers keep searching, whereas an empty Optional is a
     * real value that ends the lookup.
     */
    @Nullable
    private <T> Optional<T> getLocalValue(PropertyKey<T> property, boolean includeAnimation) {
        PrioritySlots<T> entry = this.valueStore.get(property);
        if (entry != null) {
            if (includeAnimation) {
                // Animation values are returned without the converter because setCoercedValue
                // stores them already coerced.
                Optional<T> animation = entry.get(CascadeOrigin.ANIMATION);
                if (animation != null) {
                    return animation;
                }
            }

            OptionalState<T> local = entry.getResult(CascadeOrigin.LOCAL_VALUE);
            if (local.isSet()) {
                return this.applyConverter(property, local.getValue());
            }
        }

        OptionalState<T> frameValue = this.valueStore.resolveValue(property);
        if (frameValue.isSet()) {
            return this.applyConverter(property, frameValue.getValue());
        }

        return null;
    }

    private <T> Optional<T> getDefaultValue(PropertyKey<T> property) {
        StyledPropertyMetadata<T> meta = this.metadata.metadataFor(property);
        return this.applyConverter(property, meta.getDefaultValue());
    }

    /**
     * Mirrors resolveValue, but for inherited properties defers the parent lookup through
     * DefaultBox so the cache never holds a parent's value.
     */
    private <T> Object computeCached(PropertyKey<T> property) {
        Optional<T> own = this.getLocalValue(property, true);
        if (own != null) {
            return own;
        }

        Optional<T> defaultValue = this.getDefaultValue(property);
        return property.isInherited() ? new DefaultBox<>(defaultValue) : defaultValue;
    }

    private <T> Optional<T> resolveWithParent(PropertyKey<T> property, Optional<T> defaultValue) {
        Optional<? extends Element2> parent = this.getParent();
        if (parent.isPresent()) {
            return parent.get().getOptional(property);
        }

        return defaultValue;
    }

    private void onPropertyChanged(int propertyId) {
        updateCount++;

        PropertyKey<?> property = PropertyRegistry.getInstance().get(propertyId);
        // Ids unknown to the registry are ignored without a hook call.
        if (property == null) {
            return;
        }

        if (property.hasHandlers() && this.usesAnimationFrames()) {
            PropertyHandlers.dispatch(property, this);
        }

        this.onValueUpdating(property);
        if (property.isInherited()) {
            this.refreshValue(property);
        }

        // The effective value is only computed when someone observes this property.
        if (!this.subjects.containsKey(propertyId)) {
            return;
        }

        Optional<?> newValue = this.getEffectiveValue(property);
        this.notifySubject(propertyId, newValue);
    }

    protected void refreshValue(PropertyKey<?> property) {
        this.refresh(property);
    }

    /**
     * The hook fires only when the value differs from the last one pushed: pushing A then A calls
     * onChanged once, then B calls it again; the very first push always fires, since the previous
     * entry is null.
     */
    public void refresh(PropertyKey<?> property) {
        Optional<?> value = this.getEffectiveValue(property);
        Int2ObjectMap<Object> pushed = this.pushedValues;
        if (pushed == null) {
            pushed = new Int2ObjectArrayMap<>();
            this.pushedValues = pushed;
        }

        Object previous = pushed.put(property.getId(), value);
        if (value.equals(previous)) {
            return;
        }

        this.onChanged(property);
    }

    protected void invalidate(PropertyKey<?> property) {
        updateCount++;
        if (!this.shouldUpdate()) {
            return;
        }

        // An own value makes the parent or default irrelevant to this element, so nothing is
        // notified.
        if (this.getLocalValue(property, true) != null) {
            return;
        }

        int propertyId = property.getId();
        if (property.hasHandlers() && this.usesAnimationFrames()) {
            PropertyHandlers.dispatch(property, this);
        }

        if (this.subjects.containsKey(propertyId)) {
            this.notifySubject(propertyId, this.getEffectiveValue(property));
        }

        this.onPropertyUpdated(property);
        // Unlike refresh, onChanged is called without comparing against the last pushed value.
        this.onChanged(property);
    }

    protected boolean shouldUpdate() {
        return true;
    }

    protected void clearCache() {
        // Dropping the pushed values makes the next refresh of every property call onChanged
        // again.
        this.pushedValues = null;
        if (this.subjects.isEmpty()) {
            return;
        }

        PropertyRegistry registry = PropertyRegistry.getInstance();
        // Keys are copied to an array before each observed property is re-announced with its
        // current effective value.
        for (int propertyId : this.subjects.keySet().toIntArray()) {
            PropertyKey<?> property = registry.get(propertyId);
            if (property == null) {
                continue;
            }

            this.notifySubject(propertyId, this.getEffectiveValue(property));
        }
    }

    protected void onPropertyUpdated(PropertyKey<?> property) {
        this.onPropertyIdChanged(property.getId());
    }

    protected void onChanged(PropertyKey<?> property) {
    }

    protected void onValueUpdating(PropertyKey<?> property) {
    }

    protected boolean usesAnimationFrames() {
        return false;
    }

    private void updateAllFrames() {
        List<ValueFrame> frames = this.valueStore.getFrames();
        if (frames.isEmpty()) {
            return;
        }

        // A property present in several frames is announced once: frames with ids {1,2} and {2,3}
        // announce 1, 2 and 3.
        IntOpenHashSet done = new IntOpenHashSet(16);
        for (int ind = 0; ind < frames.size(); ind++) {
            for (int propertyId : frames.get(ind).getPropertyIds()) {
                if (done.add(propertyId)) {
                    this.onPropertyChanged(propertyId);
                }
            }
        }
    }

    private <T> Optional<T> applyConverter(PropertyKey<T> property, Optional<T> value) {
        StyledPropertyMetadata<T> meta = this.metadata.metadataFor(property);
        // Coercion applies only to present values; an empty Optional passes through unchanged.
        if (meta.getCoerce() != null && value.isPresent()) {
            return Optional.of(meta.getCoerce().apply(this, value.get()));
        }

        return value;
    }

    protected Optional<? extends Element2> getParent() {
        return Optional.empty();
    }

    protected void onPropertyIdChanged(int propertyId) {
    }

    /**
     * Marks a cached default for an inherited property, telling getOptional to ask the parent
     * before using the value.
     */
    static final class DefaultBox<T> {
        final Optional<T> value;

        DefaultBox(Optional<T> defaultValue) {
            this.value = defaultValue;
        }
    }
}
