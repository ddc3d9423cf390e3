package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_10799;

import org.jetbrains.annotations.Nullable;

/**
 * Decides whether a pipeline blends the same way as one of the vanilla gui pipelines.
 */
public final class BlendCompatibility {

    /**
     * The verdict for each pipeline, keyed by identity.
     */
    private static final Map<RenderPipeline, Boolean> cache = new IdentityHashMap<>();

    /** The blend settings vanilla gui pipelines draw with. */
    @Nullable
    private static Object[] guiBlendStates;

    private BlendCompatibility() {
    }

    /**
     * Whether the pipeline's blend state equals that of a vanilla gui pipeline.
     */
    public static boolean isGuiCompatible(RenderPipeline pipeline) {
        // Keyed by identity. Each pipeline's verdict is computed once.
        Boolean known = cache.get(pipeline);

        if (known == null) {
            known = computeGuiCompatible(pipeline);
            cache.put(pipeline, known);
        }

        return known;
    }

    /** Compares the pipeline's blend state with every vanilla gui pipeline's. */
    private static boolean computeGuiCompatible(RenderPipeline pipeline) {
        // Built on first use, so the vanilla pipelines are read then, not when the class loads.
        Object[] gui = guiBlendStates;
        if (gui == null) {
            guiBlendStates = gui = new Object[] {
                blendState(class_10799.field_56879),
                blendState(class_10799.field_56883),
                blendState(class_10799.field_59968)
            };
        }

        // Unlike VanillaPipelines, alpha factors and both write flags all have to match here.
        Object blending = blendState(pipeline);
        for (Object candidate : gui) {
            // each is a blend function paired with its colour-write flags, compared by value
            if (Objects.equals(candidate, blending)) {
                return true;
            }
        }

        return false;
    }

    /** A pipeline's blend state as one comparable value; two equal values blend identically. */
    static Object blendState(RenderPipeline pipeline) {
        // Arrays.asList compares element by element, in order. A value looks like
        // [Optional[function], true, false], with the booleans boxed.
        return Arrays.asList(
            pipeline.getBlendFunction(),
            pipeline.isWriteColor(),
            pipeline.isWriteAlpha()
        );
    }
}
