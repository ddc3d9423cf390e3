/*
 * Looks up a type's renderer in a renderer map and, for types implementing RendererMemory, stores
 * the result on the type itself so later lookups with the same map skip the get; forgetRenderers
 * clears those stored results.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import gg.telvavio.profiling.agent.api.profiling.ProfileDisable;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

@ProfileDisable
public final class RendererCache {
    private RendererCache() {
    }

    @Nullable
    public static Object getRenderer(Map<?, ?> renderers, @Nullable Object type) {
        if (type instanceof RendererMemory memory) {
            RememberedRenderer remembered = memory.dawn$rememberedRenderer();

            // The map is compared by identity, so a stored result applies only to the exact map
            // instance it came from; a stored null renderer is returned as null as well.
            if (
                    remembered != null
                            && remembered.renderers() == renderers
            ) {
                return remembered.renderer();
            }

            Object renderer = renderers.get(type);

            // Only an ImmutableMap is remembered, because its contents cannot change under the
            // stored result.
            if (renderers instanceof ImmutableMap) {
                memory.dawn$rememberRenderer(new RememberedRenderer(
                        renderers,
                        renderer
                ));
            }

            return renderer;
        }

        return renderers.get(type);
    }

    public static void forgetRenderers(Iterable<?> types) {
        for (Object type : types) {
            if (type instanceof RendererMemory memory) {
                memory.dawn$rememberRenderer(null);
            }
        }
    }

    public record RememberedRenderer(
            Map<?, ?> renderers,
            @Nullable Object renderer
    ) {
    }
}
