/*
 * Per-phase context that carries the frame executor, the render phase and the uniform scope, plus
 * a small map of components looked up by class. registerComponent adds a component once,
 * getComponent reads it, and replaceComponent swaps it for a while. The ComponentScope that
 * replaceComponent returns puts the earlier value back when it is closed.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class RenderStageContext {

    private static final NamedPreconditions LOG = Assertions.assertThat("FPhaseContext");

    protected final FrameExecutor resources;
    protected final RenderPhase phase;
    protected final UniformDataBuilder scope;
    /**
     * Keyed by class; Object2ObjectArrayMap searches linearly, which suits a handful of entries.
     */
    protected final Map<Class<?>, Object> components = new Object2ObjectArrayMap<>();

    public RenderStageContext(FrameExecutor resources, RenderPhase phase, UniformDataBuilder scope) {
        this.resources = resources;
        this.phase = phase;
        this.scope = scope;
    }

    public <T> void registerComponent(Supplier<T> supplier) {
        // The supplier runs before the duplicate check, so the object is created even when its
        // class is already registered.
        T t = supplier.get();

        LOG.checkArgument(!this.components.containsKey(t.getClass()), "Component is already created");

        // Stored under the object's runtime class, so only that exact class finds it, not a
        // supertype or an interface.
        this.components.put(t.getClass(), t);
    }

    /**
     * The new value is stored under clazz, and closing the returned scope puts the old
     * value back under clazz. Use try-with-resources so the swap is undone. If nothing is
     * registered, the function receives null.
     */
    public <T> ComponentScope<T> replaceComponent(Class<T> clazz, Function<T, T> function) {
        T current = getComponent(clazz);
        T next = function.apply(current);

        this.components.put(clazz, next);

        // Nested replacements restore correctly only when closed in reverse order, as
        // try-with-resources closes them.
        return new ComponentScope<>(clazz, current);
    }

    @SuppressWarnings("unchecked")
    public @Nullable <T> T getComponent(Class<T> clazz) {
        Object object = this.components.get(clazz);

        // A key mapped to null, as left by closing a scope over a missing component, is reported
        // the same way as a missing key.
        if (object == null) {
            LOG.logFormat("{} component is missing", clazz.getName());
            return null;
        }

        // Unchecked cast; registerComponent stores each object under its own class, so values
        // stored that way match the requested type.
        return (T) object;
    }

    public FrameExecutor getResources() {
        return this.resources;
    }

    public RenderPhase getPhase() {
        return this.phase;
    }

    public UniformDataBuilder getScope() {
        return this.scope;
    }

    /**
     * Inner class bound to its enclosing context, whose map close writes into.
     */
    public class ComponentScope<T> implements AutoCloseable {
        private final Class<T> componentType;
        private final T componentValue;

        public ComponentScope(Class<T> componentType, T componentValue) {
            this.componentType = componentType;
            this.componentValue = componentValue;
        }

        @Override
        public void close() {
            RenderStageContext.this.components.put(this.componentType, this.componentValue);
        }

    }

}
