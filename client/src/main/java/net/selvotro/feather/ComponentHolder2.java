package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one instance per component class for a frame executor and render phase. Lookups use the
 * exact class as the key, so a subtype registered under its own class is not found by its
 * supertype.
 */
public class ComponentHolder2 {

    private static final FeatherAssert logger = Assertions.forName("FPhaseContext");

    protected final FrameExecutor executor;
    protected final RenderPhase renderPhase;
    protected final MatrixTransform globalUniformData;
    protected final Map<Class<?>, Object> components = new Object2ObjectArrayMap<>();

    public ComponentHolder2(FrameExecutor executor, RenderPhase renderPhase, MatrixTransform globalUniformData) {
        this.executor = executor;
        this.renderPhase = renderPhase;
        this.globalUniformData = globalUniformData;
    }

    public <T> void register(Class<T> clazz, Supplier<T> factory) {
        // If the reporter returns instead of stopping here, the factory still runs and its result
        // overwrites the existing instance.
        logger.that(!this.components.containsKey(clazz), "Component is already created");
        T instance = factory.get();
        this.components.put(clazz, instance);
    }

    /**
     * The factory receives the current instance, or null if it is missing, and its result stays
     * active until the returned scope is closed. Close scopes in reverse order when nesting them.
     */
    public <T> ComponentScope<T> replace(Class<T> clazz, Function<T, T> factory) {
        T previous = this.get(clazz);
        T instance = factory.apply(previous);
        this.components.put(clazz, instance);
        return new ComponentScope<>(clazz, previous);
    }

    /**
     * Be aware that in the case of <b>Component Replacement</b>, the returned instance may not be what you expect. Use
     * {@link ComponentHolder2#replace(Class, Function)} to create a scope where it can be safely accessed.
     *
     * @param clazz The class to get
     * @return The active instance of that type
     * @param <T> The type of that class
     */
    public @Nullable <T> T get(Class<T> clazz) {
        Object result = this.components.get(clazz);
        if (result == null) {
            logger.fail("{} component is missing", clazz.getName());
            return null;
        }
        return (T) result;
    }

    public FrameExecutor getExecutor() {
        return this.executor;
    }

    public RenderPhase getRenderPhase() {
        return this.renderPhase;
    }

    public MatrixTransform getGlobalUniformData() {
        return this.globalUniformData;
    }

    public class ComponentScope<T> implements AutoCloseable {

        private final Class<T> clazz;
        private final T previous;

        public ComponentScope(Class<T> clazz, T previous) {
            this.clazz = clazz;
            this.previous = previous;
        }

        @Override
        public void close() {
            // Puts back the instance captured at replace time, or removes the entry if there was none,
            // even if another replace happened in between.
            if (this.previous == null) {
                ComponentHolder2.this.components.remove(this.clazz);
            } else {
                ComponentHolder2.this.components.put(this.clazz, this.previous);
            }
        }
    }
}
