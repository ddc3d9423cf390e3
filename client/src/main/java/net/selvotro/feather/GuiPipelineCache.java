package net.selvotro.feather;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.platform.DestFactor;
import com.mojang.blaze3d.platform.SourceFactor;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Objects;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_10799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

import org.jetbrains.annotations.Nullable;

/**
* Builds GUI {@link RenderPipeline}s from a layer's blend state, depth state
* and color mask, using a textured or a plain base pipeline depending on
* whether a texture is given. Pipelines returned by
* {@link #getPipeline} are cached per layer and texture.
*/
@Singleton
public class GuiPipelineCache {

    /**
     * Both builders are reused for every pipeline. buildPipeline sets blend, depth test, depth
     * write and color write on each call, so none of these carries over from an earlier layer.
     */
    private final RenderPipeline.Builder texturedBuilder;
    private final RenderPipeline.Builder plainBuilder;
    /**
     * Keys come from hashKey, so entries depend on RenderLayer's hashCode staying stable while it is
     * used as a key.
     */
    private final Long2ObjectMap<RenderPipeline> pipelineCache;

    @Inject
    public GuiPipelineCache() {
        this.pipelineCache = new Long2ObjectOpenHashMap<>();

        this.texturedBuilder = RenderPipeline.builder(class_10799.field_56864)
                .withLocation("feather/pipeline/guitextured");

        this.plainBuilder = RenderPipeline.builder(class_10799.field_56863)
                .withLocation("feather/pipeline/gui");
    }

    /**
     * Returns the cached (or newly built) {@link RenderPipeline} for the supplied
     * layer descriptor and optional texture.
     *
     * @param layer layer descriptor
     * @param texture texture to bind, or {@code null} to indicate the plain pipeline
     */
    public RenderPipeline getPipeline(RenderLayer layer, @Nullable class_2960 texture) {
        long key = hashKey(layer, texture);

        // The pipeline is built only on the first request for a key. Later calls with the same key
        // return that same instance.
        return this.pipelineCache.computeIfAbsent(key, k -> selectBuilder(layer, texture));
    }

    private long hashKey(RenderLayer layer, @Nullable class_2960 texture) {
        // Objects.hash accepts a null texture, which adds 0. For example, with a layer hash of 5
        // and no texture the result is 31 * (31 * 1 + 5) + 0 = 1116, widened to long.
        return Objects.hash(layer, texture);
    }

    /**
     * Returns a {@link class_1921} tuned to the supplied layer and texture.
     *
     * @param layer layer descriptor
     * @param texture texture to bind, or {@code null} to indicate the plain pipeline
     */
    public class_1921 getRenderType(RenderLayer layer, @Nullable class_2960 texture) {
        // This path does not go through the cache, so every call builds a new pipeline from the
        // shared builder.
        RenderPipeline pipeline = selectBuilder(layer, texture);

        if (texture != null) {
            return createRenderType(pipeline, texture);
        }

        return createDefaultRenderType(pipeline);
    }

    private RenderPipeline selectBuilder(RenderLayer layer, @Nullable class_2960 texture) {
        if (texture != null) {
            return buildPipeline(this.texturedBuilder, layer);
        }

        return buildPipeline(this.plainBuilder, layer);
    }

    private class_1921 createRenderType(RenderPipeline pipeline, class_2960 texture) {
        var textureState = new class_4668.class_4683(texture, false);
        var setup = class_1921.class_4688.method_23598().method_34577(textureState).method_23617(false);

        // The render type takes its name from the pipeline's location. Every render type built
        // from the same base builder therefore has the same name.
        return class_1921.method_24048(pipeline.getLocation().toString(), 1024, pipeline, setup);
    }

    private class_1921 createDefaultRenderType(RenderPipeline pipeline) {
        // This differs from the textured setup only in having no texture state.
        var setup = class_1921.class_4688.method_23598().method_23617(false);

        return class_1921.method_24048(pipeline.getLocation().toString(), 1024, pipeline, setup);
    }

    private void initialize() {
    }

    private RenderPipeline buildPipeline(RenderPipeline.Builder builder, RenderLayer layer) {
        // Blending and depth settings are mapped from what the layer has.
        if (layer.category == null) {
            builder.withoutBlend();
        } else {
            builder.withBlend(toBlendFunction(layer.category));
        }

        // A null depth function turns the depth test off. This is the same result as a layer
        // asking for ALWAYS.
        if (layer.kind.depthCompareOp == null) {
            builder.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST);
        } else {
            builder.withDepthTestFunction(toDepthTestFunction(layer.kind.depthCompareOp));
        }

        // Depth write comes from the layer kind. withColorWrite gets the shared RGB flag from
        // checkColorWrite and the mask's alpha flag from getDepthWrite.
        return builder
                .withDepthWrite(layer.kind.depthWriteEnable)
                .withColorWrite(checkColorWrite(layer.mode), getDepthWrite(layer.mode))
                .build();
    }

    /**
     * This throws UnsupportedOperationException when red, green and blue are not all equal, and
     * otherwise returns their shared value. For example, red, green and blue all true passes and
     * returns true.
     */
    private boolean checkColorWrite(ColorMaskState mask) {
        // Only some red/green/blue combinations can be expressed by the
        // pipeline's single color write flag; the others are rejected.
        if (mask.red != mask.green || mask.green != mask.blue) {
            throw new UnsupportedOperationException();
        }

        return mask.red;
    }

    private boolean getDepthWrite(ColorMaskState mask) {
        return mask.alpha;
    }

    private BlendFunction toBlendFunction(BlendState state) {
        return new BlendFunction(
                toSourceFactor(state.srcColorFactor),
                toDestFactor(state.dstColorFactor),
                toSourceFactor(state.srcAlphaFactor),
                toDestFactor(state.dstAlphaFactor)
        );
    }

    private DestFactor toDestFactor(BlendFactor factor) {
        // SRC_ALPHA_SATURATE and any constant not listed throw UnsupportedOperationException. Any
        // layer using one fails to build.
        DestFactor dstfactor = switch (factor) {
            case ZERO -> DestFactor.ZERO;
            case ONE -> DestFactor.ONE;
            case SRC_COLOR -> DestFactor.SRC_COLOR;
            case ONE_MINUS_SRC_COLOR -> DestFactor.ONE_MINUS_SRC_COLOR;
            case DST_COLOR -> DestFactor.DST_COLOR;
            case ONE_MINUS_DST_COLOR -> DestFactor.ONE_MINUS_DST_COLOR;
            case SRC_ALPHA -> DestFactor.SRC_ALPHA;
            case ONE_MINUS_SRC_ALPHA -> DestFactor.ONE_MINUS_SRC_ALPHA;
            case DST_ALPHA -> DestFactor.DST_ALPHA;
            case ONE_MINUS_DST_ALPHA -> DestFactor.ONE_MINUS_DST_ALPHA;
            case CONSTANT_COLOR -> DestFactor.CONSTANT_COLOR;
            case ONE_MINUS_CONSTANT_COLOR -> DestFactor.ONE_MINUS_CONSTANT_COLOR;
            case CONSTANT_ALPHA -> DestFactor.CONSTANT_ALPHA;
            case ONE_MINUS_CONSTANT_ALPHA -> DestFactor.ONE_MINUS_CONSTANT_ALPHA;
            case SRC_ALPHA_SATURATE -> throw new UnsupportedOperationException();
            default -> throw new UnsupportedOperationException();
        };

        return dstfactor;
    }

    private SourceFactor toSourceFactor(BlendFactor factor) {
        // This mirrors toDestFactor constant for constant, including the same rejected cases.
        SourceFactor srcFactor = switch (factor) {
            case ZERO -> SourceFactor.ZERO;
            case ONE -> SourceFactor.ONE;
            case SRC_COLOR -> SourceFactor.SRC_COLOR;
            case ONE_MINUS_SRC_COLOR -> SourceFactor.ONE_MINUS_SRC_COLOR;
            case DST_COLOR -> SourceFactor.DST_COLOR;
            case ONE_MINUS_DST_COLOR -> SourceFactor.ONE_MINUS_DST_COLOR;
            case SRC_ALPHA -> SourceFactor.SRC_ALPHA;
            case ONE_MINUS_SRC_ALPHA -> SourceFactor.ONE_MINUS_SRC_ALPHA;
            case DST_ALPHA -> SourceFactor.DST_ALPHA;
            case ONE_MINUS_DST_ALPHA -> SourceFactor.ONE_MINUS_DST_ALPHA;
            case CONSTANT_COLOR -> SourceFactor.CONSTANT_COLOR;
            case ONE_MINUS_CONSTANT_COLOR -> SourceFactor.ONE_MINUS_CONSTANT_COLOR;
            case CONSTANT_ALPHA -> SourceFactor.CONSTANT_ALPHA;
            case ONE_MINUS_CONSTANT_ALPHA -> SourceFactor.ONE_MINUS_CONSTANT_ALPHA;
            case SRC_ALPHA_SATURATE -> throw new UnsupportedOperationException();
            default -> throw new UnsupportedOperationException();
        };

        return srcFactor;
    }

    private DepthTestFunction toDepthTestFunction(DepthFunction func) {
        // NEVER, NOT_EQUAL and GREATER_OR_EQUAL have no match here and throw. ALWAYS maps to no
        // depth test at all.
        DepthTestFunction depthFunc = switch (func) {
            case NEVER -> throw new UnsupportedOperationException();
            case LESS -> DepthTestFunction.LESS_DEPTH_TEST;
            case EQUAL -> DepthTestFunction.EQUAL_DEPTH_TEST;
            case LESS_OR_EQUAL -> DepthTestFunction.LEQUAL_DEPTH_TEST;
            case GREATER -> DepthTestFunction.GREATER_DEPTH_TEST;
            case NOT_EQUAL -> throw new UnsupportedOperationException();
            case GREATER_OR_EQUAL -> throw new UnsupportedOperationException();
            case ALWAYS -> DepthTestFunction.NO_DEPTH_TEST;
            default -> throw new UnsupportedOperationException();
        };

        return depthFunc;
    }
}
